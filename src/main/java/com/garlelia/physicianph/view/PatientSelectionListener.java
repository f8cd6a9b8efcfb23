package com.garlelia.physicianph.view;

/** Callback when a patient session is selected for detailed view. */
public interface PatientSelectionListener {
    /**
     * visitNo is parsed to an int; endDate is stored for the chart.
     */
    void selectPatient(String sessionId, String visitNo, String endDate);
}
