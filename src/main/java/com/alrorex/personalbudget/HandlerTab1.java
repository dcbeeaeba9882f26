/*
 * Drives the date-range list tab of the budget screen. It binds the tab's views from the owning
 * activity, sets the range to the current month, and fills the category, item and payment-type
 * choice lists from built-in defaults plus values already stored in table_daily_expense.
 * listOfIndividuals reloads the rows whose expense_date falls inside fromCal..toCal into the list
 * view, with a trailing blank entry. It runs whenever a date picker changes the shown range and
 * whenever the activity selects this tab. Every query goes through the activity's bdb, so the
 * activity must create it before building this handler.
 */
package com.alrorex.personalbudget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorex.banglacalendar.R;
import com.alrorex.helper.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class HandlerTab1
{
	protected ListView listExpenses;
	protected TextView totalIncome, totalExpense, totalBalance;
	protected TextView fromDate, toDate;
	protected ArrayList<String> categoryNames = new ArrayList<String>();
	protected ArrayList<String> paymentTypes = new ArrayList<String>();
	/**
	 * Maps each entry of categoryNames to its item choices; initComboValues fills it once, using
	 * the same keys in the same order as categoryNames.
	 */
	protected HashMap<String, ArrayList<String>> itemNames = new HashMap<String, ArrayList<String>>();
	/**
	 * Inclusive query bounds, compared as epoch milliseconds; the fromDate and toDate labels show
	 * them, and the pickers change them in place.
	 */
	protected Calendar fromCal, toCal;
	private PersonalBudgetActivity parent;
	
	public HandlerTab1(PersonalBudgetActivity activity)
	{
		parent = activity;
		// init variables
		totalIncome = (TextView) parent.findViewById(R.id.totalIncome);
		totalExpense = (TextView) parent.findViewById(R.id.totalExpense);
		totalBalance = (TextView) parent.findViewById(R.id.totalBalance);
		fromDate = (TextView) parent.findViewById(R.id.fromDate);
		toDate = (TextView) parent.findViewById(R.id.toDate);
		listExpenses = (ListView) parent.findViewById(R.id.listExpenses);

		// init values
		fromCal = Calendar.getInstance();
		// Moves the start to day 1 of the current month at 00:00:00.
		fromCal.set(fromCal.get(Calendar.YEAR), fromCal.get(Calendar.MONTH), 1, 0, 0, 0);
		// set(year, month, day, hour, minute, second) keeps the millisecond taken from
		// getInstance, so without this the lower bound could sit up to 999 ms past midnight and
		// skip a row stamped exactly at midnight.
		fromCal.set(Calendar.MILLISECOND, 0);
		toCal = Calendar.getInstance();
		// getActualMaximum gives the length of the current month (28 to 31), so the end bound is
		// 23:59:59 on its last day and the whole month is covered.
		toCal.set(toCal.get(Calendar.YEAR), toCal.get(Calendar.MONTH), toCal.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

		// The label is the month abbreviation and two-digit day from Util, then a comma and the
		// year.
		fromDate.setText(Util.getInstance().getFormattedDate(fromCal, "MMM dd") + ", " + fromCal.get(Calendar.YEAR));
		toDate.setText(Util.getInstance().getFormattedDate(toCal, "MMM dd") + ", " + toCal.get(Calendar.YEAR));
		
		
		
		
		// init combo values
		initComboValues();
		
		
		// Opens a date picker preset to fromCal; choosing a day moves the start to midnight of
		// that day.
		fromDate.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				try
				{
					TextView v = (TextView) arg0;
					new DatePickerDialog(parent,
							new DatePickerDialog.OnDateSetListener() 
								{
									@Override
									public void onDateSet(DatePicker dp, int select_year, int select_month, int select_date) 
									{
										String tmp = "";
										try
										{
											fromCal.set(select_year, select_month, select_date, 0, 0, 0);
											fromCal.set(Calendar.MILLISECOND, 0);
											tmp = Util.getInstance().getFormattedDate(fromCal, "MMM dd") + ", " + fromCal.get(Calendar.YEAR);

											// Only a changed label triggers a reload, so picking
											// the day already shown does not query the list again.
											if(!tmp.equals(v.getText()))
											{
												v.setText(tmp);
												listOfIndividuals();
											}
										}
										catch(Exception e)
										{

										}
										
									}

								}, fromCal.get(Calendar.YEAR), fromCal.get(Calendar.MONTH), fromCal.get(Calendar.DATE)).show();
				}
				catch(Exception e)
				{
					
				}
				
			}
		
		});
		
		// Same flow for the end bound, which is set to 23:59:59 of the chosen day so that whole
		// day is included.
		toDate.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				try
				{
					TextView v = (TextView) arg0;
					new DatePickerDialog(parent,
							new DatePickerDialog.OnDateSetListener() 
								{
									public void onDateSet(DatePicker dp, int select_year, int select_month, int select_date) 
									{
										String tmp = "";
										try
										{
											toCal.set(select_year, select_month, select_date, 23, 59, 59);
											tmp = Util.getInstance().getFormattedDate(toCal, "MMM dd") + ", " + toCal.get(Calendar.YEAR);

											if(!tmp.equals(v.getText()))
											{
												v.setText(tmp);
												listOfIndividuals();
											}
										}
										catch(Exception e)
										{

										}
									}

								}, toCal.get(Calendar.YEAR), toCal.get(Calendar.MONTH), toCal.get(Calendar.DATE)).show();

				}
				catch(Exception e)
				{
					
				}
			}
		
		});
		
	}
	
	
	/**
	 * Builds the choice lists in three passes: categories, then one item list per category, then
	 * payment types. predefinedItems[k] holds the defaults for predefinedCategories[k], so both
	 * arrays must keep the same order and length when edited.
	 */
	private void initComboValues() {
		// category also has a subcategory and we have to pre define default categories
		String[] predefinedCategories = new String[]{"---", "Income", "Food", "Housing", "Personal", "Transport", "Health", "Regular"};
		String[][] predefinedItems = new String[][]{{"---"}, {"---", "Salary"}, {"---", "Groceries", "Restaurant"},
				{"---", "Rent", "Electric", "Water", "Gas", "Heating", "Telephone", "Cable TV", "Repairs"},
				{"---", "Clothing", "Shoes", "Laundry", "Recreation", "Travel"},
				{"---", "Gas", "Bus", "Taxi", "Train", "Parking"},
				{"---", "Insurance", "Doctor", "Medicine"},
				{"---", "Gifts", "Charity", "Savings"}};
		
		for(int i=0; i<predefinedCategories.length; i++){
			categoryNames.add(predefinedCategories[i]);
		}
		
		// fetch the previously used category names from database
		try
		{
			// Adds categories entered earlier by users; built-in names are dropped either by this
			// filter or by the contains check below.
			String sql = "SELECT DISTINCT category FROM table_daily_expense WHERE category NOT IN ('Income', 'Food', 'Housing', " +
					"'Regular', 'Personal', 'Transport', 'Other', '---')";
			Cursor c = parent.bdb.selectQuery(sql);

			if(c.moveToFirst())
			{
				do 
				{
					// Duplicates are checked on the trimmed value, but the string is added exactly
					// as read.
					if(!categoryNames.contains(c.getString(0).trim()))
					{
						categoryNames.add(c.getString(0));
					}
				}while(c.moveToNext());
			}
			c.close();
		}
		catch(Exception e){}
		
		// "Other" is appended after any stored categories, so it stays last.
		categoryNames.add("Other");
		String predefinedItem = "", sql = "";
		
		// Index i lines up with predefinedItems only for the built-in categories; categories
		// loaded from the database start with an empty default list and an unfiltered query.
		for(int i=0; i<categoryNames.size(); i++){
			ArrayList<String> list = new ArrayList<String>();
			predefinedItem = "";
			
			// first add default item into predefineditem list
			if(i < predefinedItems.length){
				for(int j=0; j<predefinedItems[i].length; j++){
					list.add(predefinedItems[i][j]);
					// Builds a comma-prefixed quoted list. For Income this is ",'---','Salary'",
					// and substring(1) drops the leading comma to give NOT IN ('---','Salary').
					predefinedItem += ",'" + predefinedItems[i][j] + "'";
				}
			}
			
			try
			{
				sql = "SELECT DISTINCT item FROM table_daily_expense  WHERE ";
				if(predefinedItem.length() > 0){
					sql += " item NOT IN (" + predefinedItem.substring(1) + ") AND ";
				}
				// Category names can come from stored rows, so sqlEscapeString quotes them before
				// they are placed in the query.
				sql += "category=" + DatabaseUtils.sqlEscapeString(categoryNames.get(i));
				
				Cursor c = parent.bdb.selectQuery(sql);

				if(c.moveToFirst())
				{
					do 
					{
						if(!list.contains(c.getString(0).trim()))
						{
							list.add(c.getString(0));
						}
					}while(c.moveToNext());
				}
				c.close();
			}
			catch(Exception e){}
			
			// Each category except the "---" placeholder at index 0 ends with an "Other" item.
			if(i > 0)
				list.add("Other");
			
			itemNames.put(categoryNames.get(i), list);
		}
		
		
		// set the combo values for payment types
		String[] predefinedPayment = new String[]{"---", "Bank", "Card", "Cash"};

		
		// first add default payment types into paymentTypes list
		for(int i=0; i<predefinedPayment.length; i++){
			paymentTypes.add(predefinedPayment[i]);
		}
		
		
		// fetch the previously used payment types from database
		try
		{
			// Same pattern for payment methods: defaults first, then stored values not among them,
			// then "Other" last.
			sql = "SELECT DISTINCT pay_by FROM table_daily_expense WHERE pay_by NOT IN ('Bank', 'Card', 'Cash', " +
					 " 'Other', '---')";
			Cursor c = parent.bdb.selectQuery(sql);

			if(c.moveToFirst())
			{
				do 
				{
					if(!paymentTypes.contains(c.getString(0).trim()))
					{
						paymentTypes.add(c.getString(0));
					}
				}while(c.moveToNext());
			}
			c.close();
		}
		catch(Exception e){}

		paymentTypes.add("Other");
		// Closes the activity's shared handle once all three lookups are done.
		parent.bdb.close();

	}


	/**
	 * Loads all rows with expense_date between fromCal and toCal inclusive, ordered by id, into
	 * the editable list.
	 */
	protected void listOfIndividuals()
	{
		ArrayList<ExpenseEntry> list = new ArrayList<ExpenseEntry>();
		String sql = "";


		sql = "SELECT * FROM table_daily_expense  WHERE expense_date>=" + fromCal.getTimeInMillis() + " AND "
				+ "expense_date<=" + toCal.getTimeInMillis() + " ORDER BY id";

		if(sql.length() > 0)
		{
			try 
			{
				Cursor c = parent.bdb.selectQuery(sql);
				ExpenseEntry entry= null;

				if(c.moveToFirst())
				{		
					do 
					{	
						entry = new ExpenseEntry();
						// Columns are read by position, so the table's column order must stay id,
						// date in milliseconds, category, item, cost, pay_by.
						entry.row_id = c.getInt(0);
						entry.date = Calendar.getInstance();
						entry.date.setTimeInMillis(c.getLong(1));
						entry.category = c.getString(2);
						entry.item = c.getString(3);
						entry.cost = c.getString(4);
						entry.payBy = c.getString(5);
						list.add(entry);

					}while(c.moveToNext());
				}
				c.close();
				parent.bdb.close();
			} 
			catch(Exception e){}

			// empty row for add entry
			list.add(new ExpenseEntry());
			
			// attach the adapter to listview
			ExpenseRowAdapter adapter = new ExpenseRowAdapter(parent,
					(LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
					R.layout.layout_expense_row_editable, list);
			// A new adapter is installed on each reload, so the list rebuilds from the fresh rows.
			listExpenses.setAdapter(adapter);
			
			// The scroll waits one second so the new adapter's rows are laid out before the list
			// moves to the end, where the blank entry row sits.
			listExpenses.postDelayed(new Runnable() 
			{

				@Override
				public void run() 
				{
					// Aiming past the last index simply asks for the bottom of the list.
					listExpenses.smoothScrollToPosition(listExpenses.getCount()+1);
				}
			}, 1000);
		}
	}
}
