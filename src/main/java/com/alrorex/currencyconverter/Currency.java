/*
 * Holds a currency code with the country code and name shown for it.
 */
package com.alrorex.currencyconverter;

public class Currency {
    String CURRENCY_CODE, COUNTRY_CODE, COUNTRY_NAME;
}
