package com.garlelia.physicianph.util;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Purpose of this class is to hold and communicate with USER_DETAILS table for all database operations.
 * 
 */
public final class UserDao
{


	
	/**
	 * Inserts the user details.
	 * @return row id returned by the insert, or 0 if an exception occurred.
	 */
	public static long insertUser(String physicianId, String password, String username)
	{
		// 0 means an exception occurred. insert itself returns -1 on failure without throwing, so
		// callers should check both.
		long resultInsert = 0;
			try
			{
				ContentValues initialValues = new ContentValues();
				initialValues.put("PHYSICIAN_ID", physicianId);
				initialValues.put("PASSWORD", password);
				initialValues.put("USER_NAME", username);
				// The cast picks put(String, String) and stores SQL NULL. A bare null would be
				// ambiguous between the overloads.
				initialValues.put("LAST_POLICY_ACCEPT_DATE", (String)null);
				resultInsert  = DbUtil.database.insert("USER_DETAILS", null, initialValues);
			}
			catch(Exception ex)
			{
			}
			return resultInsert;
	}
	
	/**
	 * Retrieves all rows of this table and returns Cursor object.
	 * @return Cursor containing all rows of this table.
	 */
	public static Cursor getAllUsers()
	{
		// Null is returned on error. Callers must check for it and close the cursor.
		Cursor userListCursor = null;
		try
		{
			userListCursor = DbUtil.database.query("USER_DETAILS", 
					new String[] { "PHYSICIAN_ID","PASSWORD","USER_NAME", "LAST_POLICY_ACCEPT_DATE" },
					null, null, null, null, null);
		}
		catch(Exception ex)
		{
		}
		
		return userListCursor;
	}

	/**
	 * Updates policy accept date corresponding to physician ID.
	 * @param physicianId ID of the physician whose last policy accept date has to be updated.
	 * @param policyAcceptDate Last time policy was updated by physician.
	 * @return true if a row was updated.
	 */
	public static boolean updatePolicyAcceptDate(String physicianId, String policyAcceptDate)
	{
		boolean stat = false;

		try
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put("LAST_POLICY_ACCEPT_DATE", policyAcceptDate);
			// True only if a row with this id exists. No row is created.
			if(DbUtil.database.update("USER_DETAILS", initialValues, "PHYSICIAN_ID=?", 
					new String[]{String.valueOf(physicianId)}) > 0){
				stat = true;
			}
		}
		catch(Exception ex)
		{
		}
		return stat;	
	}
	
	/**
	 * The cursor holds one row with one column. Move to the first row and read column 0, then
	 * close it.
	 */
	public static Cursor countUsers()
	{
		Cursor userCursor = null;
		try 
		{
			userCursor = DbUtil.database.rawQuery("SELECT COUNT(*) FROM USER_DETAILS", null);
		} 
		catch (Exception e) 
		{
		}
		return userCursor;
		
	}
	
	/**
	 * Updates the stored password of the given physician.
	 * @param password User password.
	 * @return true if a row was updated.
	 */
	public static boolean updatePassword(String physicianId,String password)
	{
		boolean stat = false;
		try
		{
			
			ContentValues initialValues = new ContentValues();
			initialValues.put("PASSWORD", password);
			// The password is stored exactly as passed in.
			if(DbUtil.database.update("USER_DETAILS", initialValues, "PHYSICIAN_ID=?", 
					new String[]{String.valueOf(physicianId)}) > 0){
				stat = true;
			}
		}
		catch(Exception ex)
		{
		}
		return stat;	
	}
	
	/**
	 * Deletes all users from this table.
	 */
	
	public static void deleteAllUsers()
	{
		try
		{
			// Removes all rows but keeps the table.
			DbUtil.database.execSQL("DELETE FROM USER_DETAILS");
		}
		catch(Exception ex)
		{
		}
	}

}
