/*
 * Fills glucose readings from a reply. saveGlucose must come first to set the patient id, the
 * request body and a new status holder. Opening Glucose_response empties the shared record list.
 * Each glucose element gets a new reading tagged with the patient id, its children fill it, and
 * its end appends it. At the end of Glucose_response the list is copied into the map under the
 * patient id.
 */
package com.garlelia.physicianph.service;

import com.garlelia.physicianph.model.GlucoseRequest;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * SAX handler for a patient's glucose readings (Glucose_response with status and one glucose
 * element each: GlucoseDate, GlucoseTime (the level), GlucoseSource, GlucoseValue (the meal code)).
 * The readings of the last reply stand in GlucoseRequest.records and under the patient's id in
 * GlucoseRequest.recordMap.
 */
public final class GlucoseParser extends WebserviceResponseHandler {

	private static GlucoseRequest glucoseData = new GlucoseRequest();
	private String patientId;
	private GlucoseRequest reading;

	public static GlucoseRequest getGlucoseData() {
		return glucoseData;
	}

	public final void saveGlucose(String patientId) {
		this.patientId = patientId;
		glucoseData = new GlucoseRequest();
		glucoseData.setPatientId(patientId);
		request = glucoseData;
		fileName = "glucose_" + patientId;
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		expectText = false;
		if (currentText == null)
			currentText = "";
		if (localName.equalsIgnoreCase("status")) {
			glucoseData.setServiceCode(currentText);
		} else if (localName.equalsIgnoreCase("GlucoseDate")) {
			reading.setGlucoseDate(currentText);
		} else if (localName.equalsIgnoreCase("GlucoseTime")) {
			reading.setGlucoseLevel(currentText);
		} else if (localName.equalsIgnoreCase("GlucoseSource")) {
			reading.setGlucoseSource(currentText);
		} else if (localName.equalsIgnoreCase("GlucoseValue")) {
			reading.setMealCode(currentText);
		} else if (localName.equalsIgnoreCase("glucose")) {
			GlucoseRequest.records.add(reading);
		} else if (localName.equalsIgnoreCase("Glucose_response")) {
			// A copy is stored because the shared list is cleared at the start of the next reply;
			// storing the list itself would empty this patient's entry then.
			GlucoseRequest.recordMap.put(patientId, new ArrayList<GlucoseRequest>(GlucoseRequest.records));
		}
		// Reset so that text appended after this end tag starts from empty rather than from this
		// element's value, since characters appends whenever no start tag came first.
		currentText = "";
	}

	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		expectText = true;
		if (localName.equalsIgnoreCase("Glucose_response")) {
			GlucoseRequest.records.clear();
		} else if (localName.equalsIgnoreCase("glucose")) {
			reading = new GlucoseRequest();
			reading.setPatientId(patientId);
		}
	}
}
