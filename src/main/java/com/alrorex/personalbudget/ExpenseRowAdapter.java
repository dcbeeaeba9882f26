/*
 * Binds each expense entry to a row with a date label, three spinners and a cost field, and writes
 * edits straight to the parent activity's database through save. The choice lists come from the
 * activity's HandlerTab1, and this adapter also adds to them when the user enters a new name.
 * Saving an entry that has a row_id updates it and refreshes the totals. Saving the blank row
 * inserts it and has HandlerTab1 rebuild the list.
 */
package com.alrorex.personalbudget;

import android.app.DatePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrorex.banglacalendar.R;
import com.alrorex.helper.CustomListener;
import com.alrorex.helper.DialogInput;
import com.alrorex.helper.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Editable rows of the entries tab. A saved row is written back on every change; the last, empty
 * row is added when the Done key is pressed in its cost field. "Other" asks for a new name
 * through DialogInput, which answers in onActionCompleted.
 */
public class ExpenseRowAdapter extends ArrayAdapter<ExpenseEntry> implements CustomListener
{
	private PersonalBudgetActivity parent;
	private LayoutInflater inflater;
	private int layoutId;
	private ArrayList<ExpenseEntry> listItems;
	/**
	 * The name dialog currently open, kept so that onActionCompleted can dismiss it on "ok".
	 */
	private DialogInput dialogInput;

	public ExpenseRowAdapter(PersonalBudgetActivity parent, LayoutInflater inflater, int layoutId, ArrayList<ExpenseEntry> list)
	{
		super(parent, layoutId, list);
		this.parent = parent;
		this.inflater = inflater;
		this.layoutId = layoutId;
		this.listItems = list;
		// Totals come from the list as it is passed in, so they show before any row is drawn.
		showTotals();
	}

	@Override
	public View getView(final int position, View view, ViewGroup group)
	{
		final ViewHolder holder;
		// A recycled row keeps its ViewHolder as its tag, so the view lookups run once per view.
		// Every listener below is set again on each bind, because a recycled view may have shown
		// another position.
		if(view == null)
		{
			view = inflater.inflate(layoutId, null);
			holder = new ViewHolder();
			holder.date = (TextView) view.findViewById(R.id.col0);
			holder.category = (Spinner) view.findViewById(R.id.col1);
			holder.item = (Spinner) view.findViewById(R.id.col2);
			holder.cost = (EditText) view.findViewById(R.id.col3);
			holder.payBy = (Spinner) view.findViewById(R.id.col4);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		final ExpenseEntry entry = listItems.get(position);
		final HandlerTab1 ht1 = parent.ht1;
		// A null date shows "Today". The entry only gets a real date when the user picks one or
		// when the blank row is first inserted.
		holder.date.setText(entry.date == null ? "Today" : Util.getInstance().getFormattedDate(entry.date, "dd-MMM yyyy"));
		holder.date.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The picker opens on the entry's date, or on now. On set, that Calendar is
				// changed in place and assigned to the entry before save runs.
				final Calendar cal = entry.date == null ? Calendar.getInstance() : entry.date;
				new DatePickerDialog(parent, new DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePicker dp, int year, int month, int day)
					{
						cal.set(year, month, day);
						entry.date = cal;
						holder.date.setText(Util.getInstance().getFormattedDate(cal, "dd-MMM yyyy"));
						save(entry);
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)).show();
			}
		});

		bindChoices(holder.category, ht1.categoryNames, entry.category, "category", position, holder);
		// The item list depends on the entry's category. A category with no list gets the fallback
		// from itemsOf.
		bindChoices(holder.item, itemsOf(entry.category), entry.item, "item", position, holder);
		bindChoices(holder.payBy, ht1.paymentTypes, entry.payBy, "payby", position, holder);

		holder.cost.setText(entry.cost == null ? "" : entry.cost);
		holder.cost.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event)
			{
				// Only the Done key commits the cost; typing alone stores nothing. Returning false
				// lets the editor still run its own Done handling.
				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					entry.cost = v.getText().toString().trim();
					save(entry);
				}
				return false;
			}
		});
		return view;
	}

	private ArrayList<String> itemsOf(String category)
	{
		ArrayList<String> items = parent.ht1.itemNames.get(category);
		// A category without a list gets a new one-element list of "---". That list is not put
		// into itemNames.
		return items != null ? items : new ArrayList<String>(Arrays.asList("---"));
	}

	/**
	 * Shows the choices with the entry's value selected. A pick that differs from it is stored, or
	 * for "Other" asks for a new name.
	 */
	private void bindChoices(Spinner spinner, final ArrayList<String> choices, String value, final String type,
			final int position, final ViewHolder holder)
	{
		final String current = value == null ? "---" : value;
		// The listener is removed while the adapter and selection change, so setting them here is
		// not handled as a user pick.
		spinner.setOnItemSelectedListener(null);
		spinner.setAdapter(new ArrayAdapter<String>(parent, R.layout.spinner_item, choices));
		// A value missing from the choices (indexOf gives -1) shows the first choice, index 0,
		// without storing it.
		spinner.setSelection(Math.max(0, choices.indexOf(current)), false);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id)
			{
				String chosen = choices.get(index);
				// The spinner can also report the selection it was given, or a repeat of it.
				// Comparing with current drops those, so only real changes go on.
				if(chosen.equals(current))
					return;
				// "Other" leaves the entry unchanged. The spinner stays on "Other" until
				// onActionCompleted calls notifyDataSetChanged and the row is bound again.
				if(chosen.equals("Other"))
				{
					String title = type.equals("category") ? "New category" : type.equals("item") ? "New item" : "New payment type";
					dialogInput = new DialogInput(parent, title, ExpenseRowAdapter.this, type, position);
					dialogInput.show();
					return;
				}
				ExpenseEntry entry = listItems.get(position);
				setField(entry, type, chosen);
				// setField resets the item to "---" for a new category, so the item spinner is
				// rebound with the new category's list.
				if(type.equals("category"))
					bindChoices(holder.item, itemsOf(chosen), entry.item, "item", position, holder);
				// Rebinding this spinner makes the new pick its current value, so picking the old
				// value again later counts as a change.
				bindChoices((Spinner) adapterView, choices, chosen, type, position, holder);
				save(entry);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		});
	}

	private void setField(ExpenseEntry entry, String type, String value)
	{
		if(type.equals("category"))
		{
			entry.category = value;
			// An item only belongs to its own category, so changing the category clears the item.
			entry.item = "---";
		}
		else if(type.equals("item"))
			entry.item = value;
		else
			entry.payBy = value;
	}

	/**
	 * DialogInput answers {"ok", type, position, name} ({"ok", "category", position, category,
	 * item} for a category) or {"cancelled", type, position}.
	 */
	@Override
	public void onActionCompleted(Object result)
	{
		// data[2] is the row position as a decimal string, parsed back to find the entry.
		String[] data = (String[]) result;
		if(data[0].equals("ok"))
		{
			dialogInput.dismiss();
			ExpenseEntry entry = listItems.get(Integer.parseInt(data[2]));
			HandlerTab1 ht1 = parent.ht1;
			if(data[1].equals("category"))
			{
				addChoice(ht1.categoryNames, data[3]);
				if(!ht1.itemNames.containsKey(data[3]))
					ht1.itemNames.put(data[3], new ArrayList<String>(Arrays.asList("---", "Other")));
				// A new category's item list starts as "---" then "Other". Example: category
				// "Rent" with item "Flat" gives ["---", "Flat", "Other"].
				addChoice(ht1.itemNames.get(data[3]), data[4]);
				entry.category = data[3];
				entry.item = data[4];
			}
			else if(data[1].equals("item"))
			{
				addChoice(itemsOf(entry.category), data[3]);
				entry.item = data[3];
			}
			else
			{
				addChoice(ht1.paymentTypes, data[3]);
				entry.payBy = data[3];
			}
			save(entry);
		}
		// This also runs on "cancelled", so a spinner left on "Other" is redrawn with the entry's
		// stored value.
		notifyDataSetChanged();
	}

	/** Adds a name just before the closing "Other", once. */
	private void addChoice(ArrayList<String> choices, String name)
	{
		// Example: ["Cash", "Other"] plus "Card" gives ["Cash", "Card", "Other"]. An empty list
		// gets the name at index 0, and a name already present is ignored.
		if(!choices.contains(name))
			choices.add(Math.max(0, choices.size() - 1), name);
	}

	/**
	 * A saved entry is updated in place. The empty row is added once it has a category and a
	 * cost, and the list is reloaded to end with a new empty row.
	 */
	private void save(ExpenseEntry entry)
	{
		// A row_id above 0 marks a stored row, and the update relies on entry.date being set. A
		// new entry has row_id 0 and is held back until it has a category other than "---" and a
		// non-empty cost. For example, "Food" with cost "" stays unsaved. Its missing date, item
		// and pay type default to now and "---".
		if(entry.row_id > 0)
		{
			parent.bdb.insertUpdateDeleteQuery("UPDATE table_daily_expense SET expense_date=?, category=?, item=?, cost=?, pay_by=? WHERE id=?",
					new Object[]{entry.date.getTimeInMillis(), entry.category, entry.item, entry.cost, entry.payBy, entry.row_id});
			// The database is closed after every write.
			parent.bdb.close();
			showTotals();
		}
		else if(entry.category != null && !entry.category.equals("---") && entry.cost != null && entry.cost.length() > 0)
		{
			if(entry.date == null)
				entry.date = Calendar.getInstance();
			parent.bdb.insertUpdateDeleteQuery("INSERT INTO table_daily_expense(expense_date, category, item, cost, pay_by) VALUES(?, ?, ?, ?, ?)",
					new Object[]{entry.date.getTimeInMillis(), entry.category, entry.item == null ? "---" : entry.item,
							entry.cost, entry.payBy == null ? "---" : entry.payBy});
			parent.bdb.close();
			parent.ht1.listOfIndividuals();
		}
	}

	/** The listed entries' sums, counted as the search tab counts them. */
	private void showTotals()
	{
		double income = 0, expense = 0;
		for(ExpenseEntry entry : listItems)
		{
			try
			{
				// Rows with a null category or cost, or a cost that is not a number, throw and are
				// skipped by the empty catch; this includes the blank row. Commas are removed
				// first, so "1,250.50" counts as 1250.5.
				if(entry.category.equals("Income"))
					income += Double.parseDouble(entry.cost.replaceAll(",", ""));
				else
					expense += Double.parseDouble(entry.cost.replaceAll(",", ""));
			}
			catch(Exception e){}
		}
		HandlerTab1 ht1 = parent.ht1;
		// Each sum is turned into a string with + "" before formatting. Example: income 1500 and
		// expense 250.5 give a balance of 1249.5.
		ht1.totalIncome.setText(": " + Util.getInstance().getFormattedCurrency(income + "", null));
		ht1.totalExpense.setText(": " + Util.getInstance().getFormattedCurrency(expense + "", null));
		ht1.totalBalance.setText(": " + Util.getInstance().getFormattedCurrency((income - expense) + "", null));
	}

	/**
	 * Holds the widgets of one row, stored as the row view's tag.
	 */
	private class ViewHolder
	{
		TextView date;
		Spinner category, item, payBy;
		EditText cost;
	}
}
