/*
 * A background task that walks the rows from PatientListHandler.getPatientRows. Each row whose
 * column 15 is not "yes" and whose column 12 is not "0" is marked "yes", the progress is updated
 * and that patient's photo is loaded through the activity. Every processed row publishes progress,
 * which refreshes the grid on the UI thread. PatientGridActivity.allPatientsChecked is cleared at
 * the start and set when the last index is reached. Cancellation is checked only after a processed
 * row.
 */
package com.garlelia.physicianph.view;

import android.os.AsyncTask;

import com.garlelia.physicianph.service.PatientListHandler;

import java.util.ArrayList;

final class PatientGridLoadTask extends AsyncTask
{

	public PatientGridLoadTask(PatientGridActivity activity)
	{
		super();
		this.activity = activity;
	}

	private Boolean processPatients()
	{
		ArrayList patients = PatientListHandler.getPatientRows();
		int patientCount = patients.size();
		PatientGridActivity.allPatientsChecked = false;
		
		String msg = "task do:" + patientCount;
		if(!patients.isEmpty()){
		
			int i = 0;
			do
			{
				ArrayList patient = (ArrayList)patients.get(i);
				// Only rows not yet handled (column 15) and with column 12 other than "0" are processed
				if(!((String)patient.get(15)).equalsIgnoreCase("yes") && !((String)patient.get(12)).equalsIgnoreCase("0")){
					
					// The row is marked before its photo loads, so if loadPhotoForPatient throws,
					// later runs still skip that row.
					patient.set(15, "yes");
					
					String patientId = (String)patient.get(0);
					PatientGridActivity.updateProgress(activity);			
					activity.loadPhotoForPatient(patientId);	
					publishProgress(new Integer[] {
						Integer.valueOf(i)
					});
					if(isCancelled())
						break;
				}
				
				// A cancelled walk breaks out before reaching this line, so allPatientsChecked
				// stays false.
				if(i == patientCount - 1)
				{
					PatientGridActivity.allPatientsChecked = true;
				}
				
				i++;
			} while(i < patientCount);
		}
		return true;
	}

	/**
	 * Any exception during the walk turns into a false result.
	 */
	protected final Object doInBackground(Object params[])
	{
		Boolean result ;
		try{
			result = processPatients();
		}
		catch (Exception e)
		{
			String err = "Err in DoInBackground: " + e;
			result = false;
		}
		return result;
	}

	protected final void onPostExecute(Object resultObject)
	{
		Boolean result = (Boolean)resultObject;
		Boolean reported = false;
		String msg;
		if(!isCancelled())
			reported = result;
		msg = "Task Result: " + reported;
	}

	protected final void onProgressUpdate(Object values[])
	{
		activity.refreshPatientGrid();
	}

	final PatientGridActivity activity;
}
