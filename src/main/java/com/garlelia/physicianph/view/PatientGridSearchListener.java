package com.garlelia.physicianph.view;

import android.widget.SearchView;

import com.garlelia.physicianph.model.AppState;

/**
 * Handles search queries against the patient roster. Every keystroke refreshes
 * the grid with the current query.
 */
final class PatientGridSearchListener implements SearchView.OnQueryTextListener {
    final PatientGridActivity activity;

    PatientGridSearchListener(PatientGridActivity act) {
        activity = act;
    }

    /**
     * Stores the query in AppState, where the grid refresh reads it.
     */
    @Override
    public final boolean onQueryTextChange(String newText) {
        // toString() on a String is never null, so the else branch never runs. An empty query is
        // stored as "" by the first branch.
        if (newText.toString() != null) {
            AppState.searchQuery = newText.toString();
        } else {
            AppState.searchQuery = "";
        }
        // The refresh reads AppState.searchQuery, so the query has to be stored first.
        activity.refreshPatientGrid();
        // Returning false leaves the default SearchView handling in place.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, because each text change has already refreshed the grid.
        return false;
    }
}
