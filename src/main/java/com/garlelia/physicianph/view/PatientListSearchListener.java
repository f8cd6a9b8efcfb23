/*
 * Stores every change of the search text in AppState.searchQuery and refreshes the activity's
 * list. Both methods return false, which leaves default handling to the SearchView, and submitting
 * adds nothing.
 */
package com.garlelia.physicianph.view;

import android.widget.SearchView;

import com.garlelia.physicianph.model.AppState;

final class PatientListSearchListener
	implements android.widget.SearchView.OnQueryTextListener
{

	PatientListSearchListener(PatientListActivity activity)
	{
		this.activity = activity;
	}

	public final boolean onQueryTextChange(String newText)
	{
		if(newText.toString() != null)
		{
			AppState.searchQuery = newText.toString();
		} else
		{
			AppState.searchQuery = "";
		}
		activity.refreshList();
		return false;
	}

	public final boolean onQueryTextSubmit(String query)
	{
		return false;
	}

	final PatientListActivity activity;
}
