package com.garlelia.physicianph.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/*
 * Purpose of this class is to hold and communicate with PATIENT_DETAILS table for all database operations. 
 
 */
public final class PatientDao
{
	private static String createTableSql = 	"create table PATIENT_DETAILS (_id Varchar2(30) primary key, "
                                    		+ "NAME Varchar2(30), "
                                    		+ "HOSPITAL_NAME Varchar2(30), "
                                    		+ "HOSPITAL_BRANCH Varchar2(30), "
                                    		+ "CONDITION Varchar2(30), "
                                    		+ "AGEDETAILS Varchar2(30), "
                                    		+ "LAST_RECEIVED DATE, "
                                    		+ "CRITICALITY int, "
                                    		+ "FAVORITE boolean, "
                                    		+ "AGE int, "
                                    		+ "TRIMESTER int, "
                                    		+ "PREGN_WEEKS int ,"
                                    		+ "FAVORITEREAL boolean ,"
                                    		+ "DECTIVATED int ,"
                                    		+ "UPDATECOUNTER int Default 0,"
                                    		+ "ALERT_TIME DATE, "
                                    		+ "LAST_RECEIVED_VIEW DATE, "
                                    		+ "ALERT_TIME_VIEW DATE );";

	/**
	 * Method to get last received date for given particular patient id.
	 * 
	 * @param patientID Id of the patient for which we need to find last  received.
	 * @return Cursor holding the LAST_RECEIVED column, or null on error.
	 */

	public static Cursor getLastReceived(String patientID) {
		// Null is returned if the query throws. Callers must check for null and close the cursor.
		Cursor patientCursor = null;
		try {
			patientCursor = DbUtil.database.rawQuery("SELECT LAST_RECEIVED FROM "
					+ "PATIENT_DETAILS" + " WHERE _id = ?", 
					new String[]{String.valueOf(patientID)});
		} catch (Exception e) {
		}
		return patientCursor;
	}
	/**
	 * Method to reset update count in database.
	 */
	public static void resetUpdateCounters()
	{
		try
		{
			// Setting every row to 0 starts a refresh: insertPatient and updatePatient set
			// patients back to 1, and deleteDeactivated then removes rows still at 0. The reset
			// must come before those calls.
			ContentValues initialValues = new ContentValues();
			initialValues.put("UPDATECOUNTER", 0);
			DbUtil.database.update("PATIENT_DETAILS",initialValues, null, null);
		} catch (Exception e) {
		}
	}

	/**
	 * Method to delete patients that were not refreshed (UPDATECOUNTER is 0) and have the given DECTIVATED value.
	 * @param deactivated Value of the DECTIVATED column to match.
	 */
	public static void deleteDeactivated(int deactivated)
	{
		try
		{
			// Only rows with a counter of 0 are removed, so rows refreshed since the last reset
			// are kept whatever their DECTIVATED value.
			DbUtil.database.delete("PATIENT_DETAILS", "UPDATECOUNTER=0 and DECTIVATED="+deactivated, null);
		} catch (Exception e) {
		}
	}
	/**
	 * Creates the table specified. 
	 * 
	 * @param database Object of SQLiteDatabase class
	 */

	public static void createTable(SQLiteDatabase database) {
		try{

    		// This replaces the shared createTableSql before it runs, so the table gets only these
    		// nine columns and none of the NAME, HOSPITAL or AGE columns in the first value.
    		createTableSql = 	"create table PATIENT_DETAILS (_id Varchar2(30) primary key, "
    		+ "LAST_RECEIVED DATE, "
    		+ "FAVORITE boolean, "
    		+ "FAVORITEREAL boolean ,"
    		+ "DECTIVATED int ,"
    		+ "UPDATECOUNTER int Default 0,"
    		+ "ALERT_TIME DATE, "
    		+ "LAST_RECEIVED_VIEW DATE, "
    		+ "ALERT_TIME_VIEW DATE );";
			// SQLite throws if PATIENT_DETAILS already exists, and that error is ignored, so
			// calling this twice leaves the existing table and its rows as they are.
			database.execSQL(createTableSql);
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Inserts the patient into table.
	 */

	public static void insertPatient(String patientId, String lastReceived, String favorite, String alertTime, int deactivated) {
		try
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put("_id", patientId);
			initialValues.put("LAST_RECEIVED",lastReceived);
			// FAVORITE and FAVORITEREAL start equal. setFavorite and updatePatient change only
			// FAVORITEREAL, while queryPatientList reads FAVORITE.
			initialValues.put("FAVORITE",favorite);
			initialValues.put("FAVORITEREAL",favorite);
			initialValues.put("DECTIVATED",deactivated);
			// A value of 1 marks the row as refreshed, so deleteDeactivated keeps it.
			initialValues.put("UPDATECOUNTER",1);
			initialValues.put("ALERT_TIME",alertTime);
			// The view columns start as empty strings, not NULL.
			initialValues.put("LAST_RECEIVED_VIEW","");
			initialValues.put("ALERT_TIME_VIEW","");
			
			// SQLiteDatabase.insert returns -1 instead of throwing on a duplicate _id, so a
			// repeated id silently adds nothing.
			DbUtil.database.insert("PATIENT_DETAILS", null, initialValues);
		}
		catch(Exception ex)
		{
		}
	}
	

	/**
	 * Returns true only if a row with this id exists. No row is created, and only FAVORITEREAL
	 * changes.
	 */
	public static boolean setFavorite(String patientId,String favorite) {
		
		boolean stat = false;
		int result = 0;
		try{
			ContentValues updatedPatient = new ContentValues();
			updatedPatient.put("FAVORITEREAL", favorite);
			result = DbUtil.database.update("PATIENT_DETAILS", updatedPatient, "_id=?",
					new String[]{String.valueOf(patientId)});

			if(result > 0)
			{
				stat = true;
			}
			else
			{
				stat = false;
			}
		} catch (Exception e) {
			stat = false;
		}
		return stat;
	}


	/**
	 * Method to query patient list from database.
	 * @return patient list.
	 */
	public static Cursor queryPatientList(){
		Cursor patientListCursor = null;
		try{
			// _id is text, so the order is textual: "10" sorts before "9".
			patientListCursor =DbUtil.database.rawQuery("SELECT _id,FAVORITE,LAST_RECEIVED_VIEW,ALERT_TIME_VIEW FROM "
					+ "PATIENT_DETAILS" + "  order by _id  asc", null);
		}
		catch(Exception ex)
		{
		}
		return patientListCursor;
	}
	
	/**
	 * Updates patient
	 * @return true if a row was updated.
	 */
	public static boolean updatePatient(String patientId,String lastReceived,
    		String favorite,String alertTime,int deactivated) {

		boolean stat = false;
		try{
			
	    	int result = 0;
			ContentValues updatedPatient = new ContentValues();
			// _id is set to the id it matches, so the key is unchanged. FAVORITE and the view
			// columns keep their values. False means no row has this id.
			updatedPatient.put("_id",patientId);
			updatedPatient.put("LAST_RECEIVED",lastReceived);
			updatedPatient.put("FAVORITEREAL",favorite);
			updatedPatient.put("DECTIVATED",deactivated);
			updatedPatient.put("UPDATECOUNTER",1);
			updatedPatient.put("ALERT_TIME",alertTime);

			result = DbUtil.database.update("PATIENT_DETAILS", updatedPatient, "_id=?",
					new String[]{String.valueOf(patientId)});

			if(result > 0)
			{
				stat = true;
			}
			else
			{
				stat = false;
			}
						
		} catch (Exception e) {
			stat = false;
		}
		return stat;
	}
  /**
   * deletes all patients from database.
   */	
	public static void deleteAllPatients() {
		try{
			// Removes all rows but keeps the table.
			DbUtil.database.execSQL("DELETE FROM PATIENT_DETAILS");
		}
		catch(Exception ex)
		{
		}
	}
	

}
