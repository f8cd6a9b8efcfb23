/*
 * Turns a blood-pressure reply into reading objects. saveBloodPressure must run first, since it
 * fixes the patient id, the request body and a fresh status holder. During parsing, the opening
 * response element clears the shared record list. Each opening bp element creates a reading
 * stamped with that id, the closing child elements fill it, and the closing bp element appends it.
 * The closing response element then files a copy of the list in the map, so the map entry survives
 * the next reply's clear.
 */
package com.garlelia.physicianph.service;

import com.garlelia.physicianph.model.BloodPressureRequest;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * SAX handler for a patient's blood-pressure readings (BP_response with status and one bp element
 * each: DataDate, DataTime (systolic), DataSource (diastolic), DataValue (pulse)). The readings of
 * the last reply stand in BloodPressureRequest.records and under the patient's id in
 * BloodPressureRequest.recordMap.
 */
public final class BloodPressureParser extends WebserviceResponseHandler {

	/**
	 * Static, so the status of the most recent request stays readable after the handler is gone;
	 * each saveBloodPressure call replaces it.
	 */
	private static BloodPressureRequest bpData = new BloodPressureRequest();
	private String patientId;
	private BloodPressureRequest reading;

	public static BloodPressureRequest getBloodPressureData() {
		return bpData;
	}

	public final void saveBloodPressure(String patientId) {
		this.patientId = patientId;
		bpData = new BloodPressureRequest();
		bpData.setPatientId(patientId);
		request = bpData;
		fileName = "bp_" + patientId;
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		expectText = false;
		// On a new handler currentText is null until some text arrives, so an empty first element
		// would otherwise pass null to a setter.
		if (currentText == null)
			currentText = "";
		if (localName.equalsIgnoreCase("status")) {
			bpData.setServiceCode(currentText);
		} else if (localName.equalsIgnoreCase("DataDate")) {
			reading.setDataDate(currentText);
		} else if (localName.equalsIgnoreCase("DataTime")) {
			reading.setSystolic(currentText);
		} else if (localName.equalsIgnoreCase("DataSource")) {
			reading.setDiastolic(currentText);
		} else if (localName.equalsIgnoreCase("DataValue")) {
			reading.setPulse(currentText);
		} else if (localName.equalsIgnoreCase("bp")) {
			BloodPressureRequest.records.add(reading);
		} else if (localName.equalsIgnoreCase("BP_response")) {
			BloodPressureRequest.recordMap.put(patientId, new ArrayList<BloodPressureRequest>(BloodPressureRequest.records));
		}
		currentText = "";
	}

	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		expectText = true;
		if (localName.equalsIgnoreCase("BP_response")) {
			BloodPressureRequest.records.clear();
		} else if (localName.equalsIgnoreCase("bp")) {
			reading = new BloodPressureRequest();
			reading.setPatientId(patientId);
		}
	}
}
