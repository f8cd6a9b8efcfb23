/*
 * Keeps the helper and database in static fields that every instance and caller share. open must
 * run before execute or query. Until it does, both touch a null database, the exception is
 * swallowed, and query returns null. close releases the shared connection for everyone.
 */
package com.garlelia.physicianph.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class DbUtil
{
    private final Context context;
    public static DbHelper helper;
    public static SQLiteDatabase database;

    public DbUtil(Context ctx)
    {
        context = ctx;
    }

    /**
     * The helper is closed before the database. If the helper close throws, database.close is
     * skipped.
     */
    public static void close()
    {
        try {
            helper.close();
            database.close();
        }
        catch (Exception ex) {
        }
    }

    public DbUtil open()
    {
        try {
            // Each open replaces the static helper and database without closing the previous ones.
            helper = new DbHelper(context);
            database = helper.getWritableDatabase();
        }
        catch (Exception ex) {
        }
        return this;
    }

    /***************************************************************************************************
     *  Executes a SQL statement, ignoring errors
     *
     * @param query the SQL statement
     **************************************************************************************************/
    public static void execute(String query)
    {
        try {
            database.execSQL(query);
        }
        catch (Exception ex) {
        }
    }

    /***************************************************************************************************
     *  Runs a raw query and returns the Cursor, or null on error
     *
     * @param query the SQL query
     **************************************************************************************************/
    public static Cursor query(String query)
    {
        Cursor cursor = null;
        try {
            // The caller owns the returned Cursor and must close it. Errors yield null.
            cursor = database.rawQuery(query, null);
        }
        catch (Exception ex) {
        }
        return cursor;
    }
}
