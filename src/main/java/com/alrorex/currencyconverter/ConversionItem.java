/*
 * Holds one currency pair with its rate, rate time, entered amount and key.
 */
package com.alrorex.currencyconverter;

import java.util.Calendar;

public class ConversionItem {
    Currency C1, C2;
    Calendar TIME;
    double FROM_VALUE = 1, RATE = 0;
    String KEY="";
}
