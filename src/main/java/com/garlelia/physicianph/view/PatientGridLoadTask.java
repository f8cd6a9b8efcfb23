package com.garlelia.physicianph.view;

import android.os.AsyncTask;

import com.garlelia.physicianph.service.PatientListHandler;

import java.util.ArrayList;

/**
 * Background task that loads a photo for each patient row not yet handled, publishing progress
 * after each one so the grid redraws as photos arrive.
 */
final class PatientGridLoadTask extends AsyncTask
{

	public PatientGridLoadTask(PatientGridActivity patientgridactivity)
	{
		super();
		activity = patientgridactivity;
	}

	private Boolean processPatients()
	{
		boolean flag = true;

		ArrayList patients = PatientListHandler.getPatientRows();
		int j = patients.size();
		// Cleared before the scan and set again only when the last index is reached, so a
		// cancelled run leaves it false.
		PatientGridActivity.refreshPending = false;
		
		String abc = "task do:" + j;
		if(!patients.isEmpty()){
		
			int i = 0;
			do
			{
				ArrayList patient = (ArrayList)patients.get(i);
				// Only rows not yet handled (column 15) and with column 12 other than "0" are processed
				if(!((String)patient.get(15)).equalsIgnoreCase("yes") && !((String)patient.get(12)).equalsIgnoreCase("0")){
					
					// Marked before loading, so later runs skip this row even if the photo load
					// throws.
					patient.set(15, "yes");
					
					String s1 = (String)patient.get(0);
					PatientGridActivity.updateProgress(activity);			
					activity.loadPhotoForPatient(s1);	
					publishProgress(new Integer[] {
						Integer.valueOf(i)
					});
					// Checked only after a row is processed; skipped rows never stop the loop
					// early.
					if(isCancelled())
						break;
				}
				
				// Still reached when every row is skipped, so a list with nothing to load still
				// sets the flag.
				if(i == j - 1)
				{
					PatientGridActivity.refreshPending = true;
				}
				
				i++;
			} while(i < j);
		}
		return Boolean.valueOf(flag);
	}

	protected final Object doInBackground(Object aobj[])
	{
		Boolean flag ;
		try{
			// Any exception while processing turns the result into false instead of ending the
			// task.
			flag = processPatients();
		}
		catch (Exception exception)
		{
			String s1 = "Err in DoInBackground: " + exception;
			flag = Boolean.valueOf(false);
		}
		return flag;
	}

	protected final void onPostExecute(Object obj)
	{
		Boolean boolean1 = (Boolean)obj;
		Boolean boolean2 = false;
		String s1;
		// A cancelled task always reports false, whatever the background result was.
		if(!isCancelled())
			boolean2 = boolean1;
		s1 = "Task Result: " + boolean2;
	}

	protected final void onProgressUpdate(Object aobj[])
	{
		activity.refreshPatientGrid();
	}

	final PatientGridActivity activity;
}
