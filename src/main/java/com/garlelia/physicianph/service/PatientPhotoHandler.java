/*
 * Requests a patient's photo by id and parses the reply into one static PatientPhotoRequest shared
 * by all instances. savePhotoData sets the inherited request and fileName fields. The
 * PatientPhoto_response start tag resets the object, and end tags store status, status_msg and the
 * PatientPhoto text.
 */
package com.garlelia.physicianph.service;

import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.PatientPhotoRequest;

import org.xml.sax.Attributes;

public final class PatientPhotoHandler extends WebserviceResponseHandler {

	private static PatientPhotoRequest photoData = null;

	/**
	 * Creates the object lazily, so callers never get null.
	 */
	public static PatientPhotoRequest getPhotoData() {
		if(photoData == null) {
			photoData = new PatientPhotoRequest();
		}
		return photoData;
	}

	public final void savePhotoData(String patientId){
		if(photoData == null) {
			photoData = new PatientPhotoRequest();
		}
		
		photoData.setPatientId(patientId);

		request = photoData;
		// Patient "P1" gives "photo_P1".
		fileName = "photo_" + patientId;
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		try {

			PatientPhotoRequest r = photoData;

			// XML Subelement End
			expectText = false;
			// A null text becomes "", so each setter receives a string.
			if (currentText == null)
				currentText = "";

			if (localName.equalsIgnoreCase("status")) {
				r.setServiceCode(currentText);
			} else if (localName.equalsIgnoreCase("status_msg")) {
				r.setStatusMessage(currentText);
			} else if (localName.equalsIgnoreCase("PatientPhoto")) {
				// The photo text is stored exactly as received, with no trimming or decoding here.
				r.setPhoto(currentText);
			}

			currentText = "";
		} catch (Exception ex) {
		}
	}

	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		try {

			// XML Node Start
			expectText = true;

			// Resets the shared object so an earlier patient's photo is not kept, then sets the
			// patient id to AppState.currentPatientId.
			if (localName.equalsIgnoreCase("PatientPhoto_response")) {

				if(photoData == null) {
					photoData = new PatientPhotoRequest();
				}
				photoData.reset();
				photoData.setPatientId(AppState.currentPatientId);
			}

		} catch (Exception ex) {
		}
	}

}
