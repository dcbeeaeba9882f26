/*
 * Stores daily expenses in one SQLite table, created on first open, through a single writable
 * connection. The connection opens lazily on the first query and is reused by every query method
 * until close resets it.
 */
package com.alrorex.sqlitehandler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BudgetDB extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "personalbudget.db";
    private static final int DATABASE_VERSION = 1;

    private SQLiteDatabase db;

    public BudgetDB(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Dates are stored as integers and cost as text, so sums or comparisons on cost need a
        // cast in SQL.
        String query = "CREATE TABLE table_daily_expense(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "expense_date INTEGER,category TEXT,item TEXT,cost TEXT,pay_by TEXT)";

        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * Opens the database at most once, so every query method shares the same connection.
     */
    private void connect()
    {
        if(db == null)
            db = getWritableDatabase();
    }

    /**
     * Runs the SQL string exactly as given, with no parameter binding.
     */
    public void insertUpdateDeleteQuery(String query)
    {
        connect();
        db.execSQL(query);
        System.out.println(query);
    }

    /**
     * Runs the SQL with its ? placeholders bound to args, in order.
     */
    public void insertUpdateDeleteQuery(String query, Object[] args)
    {
        connect();
        db.execSQL(query, args);
    }

    /**
     * The caller must close the returned Cursor, and it must be read before close() shuts the
     * shared connection.
     */
    public Cursor selectQuery(String query)
    {
        connect();
        return db.rawQuery(query, null);
    }

    @Override
    public void close()
    {
        if(db != null && db.isOpen())
        {
            db.close();
            // Clearing the field lets the next query reopen the database through connect.
            db = null;
        }
    }
}
