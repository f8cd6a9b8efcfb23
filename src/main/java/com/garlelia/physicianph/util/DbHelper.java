/*
 * Creates the SQLite schema of doctorApp.db. The user table is created here and the patient tables
 * come from PatientDao. On any version increase, the listed tables are dropped and rebuilt, so
 * stored rows are lost.
 */
package com.garlelia.physicianph.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper class for creating the DB and upgrading it.
 * Change the DATABASE_VERSION constant to upgrade the database.
 **************************************************************************************************/

final class DbHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "doctorApp.db";
	private static final int DATABASE_VERSION = 6;

	public DbHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{

		try
		{
		    String sql = "create table USER_DETAILS (PHYSICIAN_ID Varchar2(30) primary key, " +
					"PASSWORD Varchar2(100), " +
					"USER_NAME Varchar2(30), " +
                    "LAST_POLICY_ACCEPT_DATE DATE);";
			// Each creation step has its own try, so a failure in the user table still lets
			// PatientDao create its tables.
			db.execSQL(sql);
		}
		catch(Exception ex)
		{
		}
		try
		{
			PatientDao.createTable(db);
		}
		catch(Exception ex)
		{
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

		try
		{
				// oldVersion and newVersion are not checked. Every upgrade drops all five tables
				// before onCreate rebuilds them, and DROP IF EXISTS keeps missing tables from
				// failing.
				db.execSQL("DROP TABLE IF EXISTS USER_DETAILS");
				db.execSQL("DROP TABLE IF EXISTS PATIENT_DETAILS");
				db.execSQL("DROP TABLE IF EXISTS PATIENT_DATA_BASIC");
				db.execSQL("DROP TABLE IF EXISTS PATIENT_DATA_GR");
                db.execSQL("DROP TABLE IF EXISTS SESSION_HISTORY");

				onCreate(db);
		}
		catch (Exception ex)
		{
		}
	}
}
