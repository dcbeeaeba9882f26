/*
 * Tests the budget screen's editable entry list, its income, expense and balance totals, its date
 * range and its search tab under Robolectric. Each test starts the activity fresh. Rows are read
 * by building views straight from the list adapter, and spinner choices are made by calling the
 * selection listener directly. Entries typed into rows, or inserted through the activity's bdb
 * helper, land in table_daily_expense, so a destroyed and rebuilt activity shows them again.
 * Totals read as a colon, a space and the grouped sum, such as ": 1,000".
 */
package com.alrorex.personalbudget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrorex.Host;
import com.alrorex.banglacalendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PersonalBudgetActivityTest {
    private Application app;
    /**
     * Reassigned on each start, so after a restart it refers to the new activity and the old one
     * can be torn down through it first.
     */
    private ActivityController<PersonalBudgetActivity> controller;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    private PersonalBudgetActivity start() {
        controller = Robolectric.buildActivity(PersonalBudgetActivity.class).create().start().resume().visible();
        return controller.get();
    }

    private static String text(PersonalBudgetActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListView entries(PersonalBudgetActivity a) {
        return a.findViewById(R.id.listExpenses);
    }

    /**
     * Each call builds a new row view bound to the position, so a row must be fetched again after
     * the list changes.
     */
    private static View row(PersonalBudgetActivity a, int position) {
        ListView list = entries(a);
        return list.getAdapter().getView(position, null, list);
    }

    /** Picks a choice in a row's spinner, as the user's tap reports it. */
    private static void choose(View row, int spinnerId, String choice) {
        Spinner spinner = row.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (choice.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                // The listener is called directly, with a null view and the position passed as the
                // id too, to run what a tap would.
                spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
                return;
            }
        }
        throw new AssertionError(choice + " not offered");
    }

    private static void enterCost(View row, String cost) {
        EditText field = row.findViewById(R.id.col3);
        field.setText(cost);
        // The Done editor action commits the cost the way the keyboard would; the test then
        // expects a new input row.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void anEntryIsAddedWithANewCategoryEditedAndKeptAcrossARestart() throws Exception {
        PersonalBudgetActivity a = start();
        // A new screen shows one empty row for input.
        assertEquals(1, entries(a).getAdapter().getCount());

        // Choosing Other opens a dialog that asks for a new category and item name.
        choose(row(a, 0), R.id.col1, "Other");
        Dialog other = ShadowDialog.getLatestDialog();
        ((EditText) other.findViewById(R.id.editTextCategory)).setText("Education");
        ((EditText) other.findViewById(R.id.editTextItemName)).setText("Books");
        other.findViewById(R.id.btnOk).performClick();
        // After OK the dialog is closed and the row's spinners show the new category and item.
        assertTrue(!other.isShowing());
        View first = row(a, 0);
        assertEquals("Education", ((Spinner) first.findViewById(R.id.col1)).getSelectedItem());
        assertEquals("Books", ((Spinner) first.findViewById(R.id.col2)).getSelectedItem());
        choose(first, R.id.col4, "Card");
        enterCost(first, "250");

        // Committing a cost on the last row appends a fresh empty row.
        assertEquals(2, entries(a).getAdapter().getCount());
        choose(row(a, 1), R.id.col1, "Income");
        choose(row(a, 1), R.id.col2, "Salary");
        enterCost(row(a, 1), "1000");
        assertEquals(3, entries(a).getAdapter().getCount());
        // Income 1,000, expense 250 and balance 1,000 − 250 = 750.
        assertEquals(": 1,000", text(a, R.id.totalIncome));
        assertEquals(": 250", text(a, R.id.totalExpense));
        assertEquals(": 750", text(a, R.id.totalBalance));

        // Editing the first row replaces its cost rather than adding to it: expense 300.5 and
        // balance 1,000 − 300.5 = 699.5.
        enterCost(row(a, 0), "300.5");
        assertEquals(": 300.5", text(a, R.id.totalExpense));
        assertEquals(": 699.5", text(a, R.id.totalBalance));

        // After a full teardown, the new activity must rebuild every row from storage.
        controller.pause().stop().destroy();
        PersonalBudgetActivity again = start();
        // The two stored entries plus the empty input row.
        assertEquals(3, entries(again).getAdapter().getCount());
        View kept = row(again, 0);
        assertEquals("Education", ((Spinner) kept.findViewById(R.id.col1)).getSelectedItem());
        assertEquals("Books", ((Spinner) kept.findViewById(R.id.col2)).getSelectedItem());
        assertEquals("Card", ((Spinner) kept.findViewById(R.id.col4)).getSelectedItem());
        assertEquals("300.5", ((EditText) kept.findViewById(R.id.col3)).getText().toString());
        assertEquals(": 699.5", text(again, R.id.totalBalance));
    }

    /**
     * Writes a row straight into the table through the activity's helper, with the date as epoch
     * milliseconds, then closes the helper.
     */
    private static void store(PersonalBudgetActivity a, Calendar date, String category, String item, String cost, String payBy) {
        a.bdb.insertUpdateDeleteQuery("INSERT INTO table_daily_expense(expense_date, category, item, cost, pay_by) VALUES(?, ?, ?, ?, ?)",
                new Object[]{date.getTimeInMillis(), category, item, cost, payBy});
        a.bdb.close();
    }

    @Test
    public void theEntriesTabListsTheChosenDateRange() throws Exception {
        PersonalBudgetActivity a = start();
        Calendar now = Calendar.getInstance();
        Calendar lastMonth = (Calendar) now.clone();
        lastMonth.set(Calendar.DAY_OF_MONTH, 10);
        lastMonth.add(Calendar.MONTH, -1);
        store(a, lastMonth, "Health", "Doctor", "40", "Cash");
        store(a, now, "Food", "Groceries", "60", "Cash");
        // Switching to the search tab and back makes the entries tab read the table again, so the
        // inserted rows appear.
        a.findViewById(R.id.btnTab2).performClick();
        a.findViewById(R.id.btnTab1).performClick();
        // The default range leaves out the 10th of last month: today's entry and the input row,
        // expense 60.
        assertEquals(2, entries(a).getAdapter().getCount());
        assertEquals(": 60", text(a, R.id.totalExpense));

        a.findViewById(R.id.fromDate).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // With the from date on the 10th of last month both entries are in range: three rows and
        // expense 40 + 60 = 100.
        picker.updateDate(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 10);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(10);
        assertEquals(3, entries(a).getAdapter().getCount());
        assertEquals(": 100", text(a, R.id.totalExpense));

        // the from day is counted from its midnight; the day after leaves it out
        a.findViewById(R.id.fromDate).performClick();
        picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 11);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(10);
        assertEquals(2, entries(a).getAdapter().getCount());
    }

    @Test
    public void searchListsPrefixMatchesWithinTheDateRangeAndTheirTotals() throws Exception {
        PersonalBudgetActivity a = start();
        Calendar inRange = Calendar.getInstance();
        // The 2nd of this month is in the default range; the 1st of next month, built below, is
        // outside it.
        inRange.set(Calendar.DAY_OF_MONTH, 2);
        Calendar nextMonth = (Calendar) inRange.clone();
        nextMonth.set(Calendar.DAY_OF_MONTH, 1);
        nextMonth.add(Calendar.MONTH, 1);
        // The cost is stored as the text 1,200 with its grouping comma, and the totals still count
        // it as 1,200.
        store(a, inRange, "Food", "Groceries", "1,200", "Cash");
        store(a, inRange, "Income", "Salary", "5000", "Bank");
        store(a, inRange, "Transport", "Bus", "30", "Card");
        store(a, nextMonth, "Food", "Restaurant", "800", "Card");

        a.findViewById(R.id.btnTab2).performClick();
        ListView results = a.findViewById(R.id.listExpensesSearch);
        // An empty search lists nothing and the totals read 0.
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(": 0", text(a, R.id.totalIncomeSearch));

        EditText search = a.findViewById(R.id.editTextSearch);
        // fo matches Food for Groceries only; Food/Restaurant is dated next month and stays out.
        search.setText("fo");
        assertEquals(1, results.getAdapter().getCount());
        assertEquals(": 1,200", text(a, R.id.totalExpenseSearch));

        // "Ca" finds pay-by Card and Cash
        search.setText("Ca");
        assertEquals(2, results.getAdapter().getCount());
        // Cash for Groceries and Card for Bus give 1,200 + 30 = 1,230; the Card-paid Restaurant
        // next month is left out.
        assertEquals(": 1,230", text(a, R.id.totalExpenseSearch));

        search.setText("Sal");
        // Salary counts as income and not as expense, so the balance equals the income, 5,000.
        assertEquals(": 5,000", text(a, R.id.totalIncomeSearch));
        assertEquals(": 0", text(a, R.id.totalExpenseSearch));
        assertEquals(": 5,000", text(a, R.id.totalBalanceSearch));
        View found = results.getAdapter().getView(0, null, results);
        assertEquals("Salary", ((TextView) found.findViewById(R.id.col2)).getText().toString());

        // Input of spaces only lists nothing, like an empty search.
        search.setText("  ");
        assertEquals(0, results.getAdapter().getCount());
    }
}
