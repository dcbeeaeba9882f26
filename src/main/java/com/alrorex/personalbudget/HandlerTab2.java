/*
 * Runs the search tab. Text typed into editTextSearch is matched as a prefix against the category,
 * item and payment columns of rows inside a date range, and the hits are listed with income,
 * expense and balance totals. The constructor binds the search views, sets the range to the
 * current month and attaches listeners. Each text change, or each changed date label, calls
 * listOfIndividuals, which queries through the activity's bdb, sums the costs and installs an
 * ExpenseResutAdapter. That adapter rereads the search box for every row it draws and shows the
 * matched prefix in bold.
 */
package com.alrorex.personalbudget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorex.banglacalendar.R;
import com.alrorex.helper.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class HandlerTab2
{
	protected ListView listExpenses;
	protected TextView totalIncome, totalExpense, totalBalance;
	protected TextView fromDate, toDate;
	protected Calendar fromCal, toCal;
	private PersonalBudgetActivity parent;
	private EditText editTextSearch;
	
	public HandlerTab2(PersonalBudgetActivity activity)
	{
		parent = activity;
		// init variables
		totalIncome = (TextView) parent.findViewById(R.id.totalIncomeSearch);
		totalExpense = (TextView) parent.findViewById(R.id.totalExpenseSearch);
		totalBalance = (TextView) parent.findViewById(R.id.totalBalanceSearch);
		fromDate = (TextView) parent.findViewById(R.id.fromDateSearch);
		toDate = (TextView) parent.findViewById(R.id.toDateSearch);
		listExpenses = (ListView) parent.findViewById(R.id.listExpensesSearch);

		// init values
		fromCal = Calendar.getInstance();
		// The range starts on day 1 of the current month at midnight and ends at 23:59:59 on its
		// last day.
		fromCal.set(fromCal.get(Calendar.YEAR), fromCal.get(Calendar.MONTH), 1, 0, 0, 0);
		toCal = Calendar.getInstance();
		toCal.set(toCal.get(Calendar.YEAR), toCal.get(Calendar.MONTH), toCal.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

		fromDate.setText(Util.getInstance().getFormattedDate(fromCal, "MMM dd") + ", " + fromCal.get(Calendar.YEAR));
		toDate.setText(Util.getInstance().getFormattedDate(toCal, "MMM dd") + ", " + toCal.get(Calendar.YEAR));
		
		editTextSearch = (EditText) parent.findViewById(R.id.editTextSearch);
		// Requeries after every edit, so typing or deleting a character refreshes the results at
		// once.
		editTextSearch.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable s) 
			{
				listOfIndividuals();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) 
			{}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) 
			{}
		});
		
		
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
											tmp = Util.getInstance().getFormattedDate(fromCal, "MMM dd") + ", " + fromCal.get(Calendar.YEAR);

											// Reloads only when the displayed date actually
											// changes.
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
											// The end bound covers the whole chosen day.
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
	 * With an empty search box no query runs: the list is cleared and all three totals show zero.
	 */
	protected void listOfIndividuals()
	{
		String term = editTextSearch.getText().toString().trim();
		ArrayList<ExpenseEntry> list = new ArrayList<ExpenseEntry>();
		String sql = "";

		double income = 0, expense = 0;
		
		if(term.length() > 0)
		{
			// Appending % makes a prefix match: the term "gro" gives 'gro%', which matches
			// Groceries. sqlEscapeString quotes the pattern. SQLite's LIKE ignores case for ASCII
			// letters, so "Gro" and "gro" return the same rows.
			String pattern = DatabaseUtils.sqlEscapeString(term + "%");
			// A row is kept when its date is in range and at least one of the three text columns
			// starts with the term.
			sql = "SELECT * FROM table_daily_expense  WHERE " + "expense_date>=" + fromCal.getTimeInMillis() + " AND "
					+ "expense_date<=" + toCal.getTimeInMillis() + " AND (" + "category LIKE " + pattern + " OR item LIKE "
					+ pattern + " OR pay_by LIKE " + pattern + ")  ORDER BY id";
			
			System.out.println(sql);
			try 
			{
				Cursor c = parent.bdb.selectQuery(sql);
				ExpenseEntry entry= null;

				if(c.moveToFirst())
				{		
					do 
					{	
						entry = new ExpenseEntry();
						// Columns are read by position: 0 id, 1 date in milliseconds, 2 category,
						// 3 item, 4 cost, 5 pay_by.
						entry.row_id = c.getInt(0);
						entry.date = Calendar.getInstance();
						entry.date.setTimeInMillis(c.getLong(1));
						entry.category = c.getString(2);
						entry.item = c.getString(3);
						entry.cost = c.getString(4);
						entry.payBy = c.getString(5);
						list.add(entry);

						try 
						{
							// Costs are stored as text, and an empty cost adds nothing to either
							// total.
							if(entry.cost.length() > 0)
							{
								
								// Only the exact category "Income" counts as income; every other
								// category counts as expense. Commas are stripped before parsing,
								// so Income "1,000" and Food "250" give income 1000, expense 250
								// and balance 750.
								if(entry.category.equals("Income"))
								{
									// income
									income += Double.parseDouble(entry.cost.replaceAll(",", ""));
								}
								else
								{
									// expense
									expense += Double.parseDouble(entry.cost.replaceAll(",", ""));
								}
							}									
						} catch (Exception e1){}
						
					}while(c.moveToNext());
				}
				c.close();
				parent.bdb.close();
			} 
			catch(Exception e){}
		}
		
		ExpenseResutAdapter adapter = new ExpenseResutAdapter(parent, 
				(LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
				R.layout.layout_expense_row, list);
		listExpenses.setAdapter(adapter);
		
		// Totals reach Util as Java double strings such as "1000.0".
		totalIncome.setText(": " + Util.getInstance().getFormattedCurrency(income + "", null));
		totalExpense.setText(": " + Util.getInstance().getFormattedCurrency(expense + "", null));
		totalBalance.setText(": " + Util.getInstance().getFormattedCurrency((income - expense) + "", null));
	}
	
	/**
	 * Read-only row adapter for search hits; it reuses row views through a ViewHolder stored in
	 * each view's tag.
	 */
	class ExpenseResutAdapter extends ArrayAdapter<ExpenseEntry>
	{
		private ArrayList<ExpenseEntry> listItems;
		private LayoutInflater inflater;
		private ViewHolder viewHolder;
		private PersonalBudgetActivity parent;
		
		public ExpenseResutAdapter(PersonalBudgetActivity parent, LayoutInflater inflater, int ImageViewResourceId, ArrayList<ExpenseEntry> list) 
		{
			super(parent, ImageViewResourceId, list);
			listItems = list;
			this.inflater = inflater;
			this.parent = parent;
		}
		
		@Override
		public View getView(int position, View currentView, ViewGroup parent) 
		{
			// A null currentView means no recycled row is available, so one is inflated and its
			// column views are looked up once and cached in the tag.
			if(currentView == null)
			{
				currentView = (View) this.inflater.inflate(R.layout.layout_expense_row, null);
				viewHolder = new ViewHolder();
				viewHolder.date = (TextView) currentView.findViewById(R.id.col0);
				viewHolder.category = (TextView) currentView.findViewById(R.id.col1);
				viewHolder.item = (TextView) currentView.findViewById(R.id.col2);
				viewHolder.cost = (TextView) currentView.findViewById(R.id.col3);
				viewHolder.payBy = (TextView) currentView.findViewById(R.id.col4);
				currentView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) currentView.getTag();
			}
			
			if(listItems.size() > 0 && listItems.get(position) != null)
			{
				try
				{
					// The term is read again at draw time, so the highlighting follows the current
					// text of the search box.
					String term = editTextSearch.getText().toString().trim();
					viewHolder.date.setText(getFormattedDate(listItems.get(position).date));
					viewHolder.category.setText(matchedString(listItems.get(position).category, term));
					viewHolder.item.setText(matchedString(listItems.get(position).item, term));
					viewHolder.cost.setText(Util.getInstance().getFormattedCurrency(listItems.get(position).cost, null));
					viewHolder.payBy.setText(matchedString(listItems.get(position).payBy, term));
				}
				catch(Exception e)
				{
					
				}
				
			}

			return currentView;
		}
		
		/**
		 * Bolds the leading part of str when str starts with pattern, ignoring case, then renders
		 * it as HTML. For example, str "Groceries" with pattern "gro" gives "<b>Gro</b>ceries";
		 * the stored casing is kept because the bold text is cut from str.
		 */
		private Spanned matchedString(String str, String pattern)
		{
			String result = str;
			if(result.toLowerCase().startsWith(pattern.toLowerCase()))
			{
				// match found, add bold
				result = "<b>" + str.substring(0, pattern.length())	+ "</b>" + str.substring(pattern.length());
			}
			return Html.fromHtml(result);
		}
		
		/**
		 * Renders the date as a two-digit day, a dash and the month abbreviation, then a space and
		 * the year.
		 */
		private String getFormattedDate(Calendar cal)
		{
			// A new SimpleDateFormat is built on each call, using the default locale.
			SimpleDateFormat sdf  = new SimpleDateFormat("dd-MMM");
			return (sdf.format(cal.getTime()) + " " + cal.get(Calendar.YEAR));
		}
		
		private class ViewHolder
		{
			TextView date, item, cost, category, payBy;
		}
	}
	
}
