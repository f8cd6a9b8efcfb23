/*
 * Collects past monitoring sessions into one static PastHistoryRequest. saveHistory replaces it
 * and sets the request, and getHistory later returns its rows. Within each session element,
 * initFields starts a row and the four child elements set its values. The closing tag adds the row
 * and then clears the fields.
 */
package com.garlelia.physicianph.service;

import com.garlelia.physicianph.model.PastHistoryRequest;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * SAX handler for a patient's past sessions (PastHistory_response with status and one session
 * element each: monitoring_id, monitor_session_created_, monitoring_record_count, data_duration).
 * Each session becomes a row of those four values in one static PastHistoryRequest.
 */
public final class HistoryHandler extends WebserviceResponseHandler {

	private static PastHistoryRequest historyData = new PastHistoryRequest();

	public static ArrayList getHistory() {
		return historyData.getRecords();
	}

	public final void saveHistory(String patientId) {
		historyData = new PastHistoryRequest();
		// Called on the class, so the patient id is static and shared rather than held by the new
		// historyData.
		PastHistoryRequest.setPatientId(patientId);
		request = historyData;
		fileName = "history_" + patientId;
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		PastHistoryRequest r = historyData;
		expectText = false;
		if (currentText == null)
			currentText = "";
		if (localName.equalsIgnoreCase("status")) {
			r.setServiceCode(currentText);
		} else if (localName.equalsIgnoreCase("monitoring_id")) {
			r.setMonitoringId(currentText);
		} else if (localName.equalsIgnoreCase("monitor_session_created_")) {
			r.setSessionCreated(currentText);
		} else if (localName.equalsIgnoreCase("monitoring_record_count")) {
			r.setRecordCount(currentText);
		} else if (localName.equalsIgnoreCase("data_duration")) {
			r.setDuration(currentText);
		} else if (localName.equalsIgnoreCase("session")) {
			// The row is added before clearFields runs. A session element with no children still
			// adds a row.
			r.addRecord(r.getFields());
			r.clearFields();
		}
		currentText = "";
	}

	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		expectText = true;
		if (localName.equalsIgnoreCase("session")) {
			historyData.initFields();
		}
	}
}
