/*
 * Keeps one writable connection to keyvalue.db, opened on the first call and reused until close.
 * Values are stored as text in one table keyed by name. A write to an existing key replaces its
 * value. The raw-SQL methods hand queries to SQLite unchanged.
 */
package com.alrorex.sqlitehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for keyvalue.db: the app's settings and cache, one value per key.
 */
public class KeyValueDB extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "keyvalue.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Null before first use and again after close, so each method reopens the database on demand
     * through connect.
     */
    private SQLiteDatabase db;

    public KeyValueDB(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE key_value_pairs(keyname TEXT PRIMARY KEY, value TEXT)");
    }

    /**
     * The only schema is version 1, so there are no upgrade steps.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    private void connect()
    {
        if(db == null)
            db = getWritableDatabase();
    }

    /**
     * @return the value stored under key, or null when there is none
     */
    public String getValueByKey(String key)
    {
        connect();
        Cursor c = db.rawQuery("SELECT value FROM key_value_pairs WHERE keyname=?", new String[]{key});
        // keyname is the primary key, so at most one row can match.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    public void updateValueByKey(String key, String value)
    {
        connect();
        ContentValues values = new ContentValues();
        values.put("keyname", key);
        values.put("value", value);
        // CONFLICT_REPLACE turns a write to an existing key into a replacement, so this one call
        // both inserts and updates.
        db.insertWithOnConflict("key_value_pairs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteDataByKey(String key)
    {
        connect();
        db.delete("key_value_pairs", "keyname=?", new String[]{key});
    }

    public void deleteQuery(String query)
    {
        connect();
        db.execSQL(query);
    }

    /**
     * The caller owns the returned cursor; it stays readable until close().
     */
    public Cursor execute(String query)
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
            // Clearing the field lets connect reopen the database on the next call.
            db = null;
        }
    }
}
