package com.alrorex.personalbudget;

import java.util.Calendar;

/**
 * One row of table_daily_expense; a new instance with nothing set is the empty row for adding.
 */
public class ExpenseEntry
{
	int row_id;
	Calendar date;
	String category, item, cost, payBy;
}
