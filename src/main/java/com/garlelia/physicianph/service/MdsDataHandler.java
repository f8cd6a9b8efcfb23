/*
 * Requests MDS values for a patient and monitoring id and parses the XML list into a static
 * MdsRequest. The mdsvalues_list start tag resets the object, and each mdsvalues start tag begins
 * a record. The value elements inside it fill that record through one setter each, and the
 * mdsvalues end tag adds the record. Element names are compared case-insensitively, by local name
 * only.
 */
package com.garlelia.physicianph.service;

import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.MdsRequest;

import org.xml.sax.Attributes;

/**
 * SAX handler for the MDS list; every record is collected into one static MdsRequest
 * shared by all instances.
 */
public final class MdsDataHandler extends WebserviceResponseHandler {

	private static MdsRequest mdsData = null;

	/**
	 * Creates the object lazily, so callers never get null.
	 */
	public static MdsRequest getMdsData() {
		if(mdsData == null) {
			mdsData = new MdsRequest();
		}
		return mdsData;
	}

	public final void saveMdsData(String patientId, String monitoringId){
		if(mdsData == null) {
			mdsData = new MdsRequest();
		}
		mdsData.setIds(patientId, monitoringId);
		request = mdsData;
		// Patient "P1" and monitoring "M7" give "mdsdata_P1_M7".
		fileName = "mdsdata_" + patientId + "_" + monitoringId;
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		try {

			// Read once per call. If no object exists yet, the setter throws NullPointerException,
			// the catch drops it, and currentText then keeps its text.
			MdsRequest r = mdsData;

			// XML Subelement End
			expectText = false;
			if (currentText == null)
				currentText = "";

			// Only one branch runs per end tag, and every value is passed as the raw, untrimmed
			// text.
			if (localName.equalsIgnoreCase("status")) {
				r.setServiceCode(currentText);
			} else if (localName.equalsIgnoreCase("status_msg")) {
				r.setStatusMessage(currentText);
			}
			/*MDS data*/
			else if (localName.equalsIgnoreCase("Basal")) {
				r.setBasal(currentText);
			} else if (localName.equalsIgnoreCase("Criteria")) {
				r.setCriteria(currentText);
			} else if (localName.equalsIgnoreCase("CriteriaMethod")) {
				r.setCriteriaMethod(currentText);
			} else if (localName.equalsIgnoreCase("HighMS")) {
				r.setHighMs(currentText);
			} else if (localName.equalsIgnoreCase("HighPercentage")) {
				r.setHighPercentage(currentText);
			} else if (localName.equalsIgnoreCase("LargeAccel")) {
				r.setLargeAccel(currentText);
			} else if (localName.equalsIgnoreCase("LargeDecel")) {
				r.setLargeDecel(currentText);
			} else if (localName.equalsIgnoreCase("Loss")) {
				r.setLoss(currentText);
			} else if (localName.equalsIgnoreCase("LowMS")) {
				r.setLowMs(currentText);
			} else if (localName.equalsIgnoreCase("LowPercentage")) {
				r.setLowPercentage(currentText);
			} else if (localName.equalsIgnoreCase("MMR")) {
				r.setMmr(currentText);
			} else if (localName.equalsIgnoreCase("Mean")) {
				r.setMean(currentText);
			} else if (localName.equalsIgnoreCase("NoOfAnnoatations")) {
				r.setAnnotationCount(currentText);
			} else if (localName.equalsIgnoreCase("STV")) {
				r.setStv(currentText);
			} else if (localName.equalsIgnoreCase("SmallAccel")) {
				r.setSmallAccel(currentText);
			} else if (localName.equalsIgnoreCase("SmallDecel")) {
				r.setSmallDecel(currentText);
			} else if (localName.equalsIgnoreCase("Time")) {
				r.setTime(currentText);
			} else if (localName.equalsIgnoreCase("mdsvalues")) {
				// Closing mdsvalues adds the record opened by startRecord, holding the values set
				// since then.
				r.addRecord();
			} else if (localName.equalsIgnoreCase("mdsvalues_list")) {
				// end of mds data list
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

			// reset the data object at the start of the list
			if (localName.equalsIgnoreCase("mdsvalues_list")) {
				// Created here when the parse starts before saveMdsData or getMdsData has run.
				if(mdsData == null) {
					mdsData = new MdsRequest();
				}
				
				mdsData.reset();
				// The patient id is set from AppState.currentPatientId, replacing the id given to
				// saveMdsData.
				mdsData.setPatientId(AppState.currentPatientId);
			}

			// Uses mdsData without a null check, so it relies on mdsvalues_list or an earlier call
			// having created it.
			if (localName.equalsIgnoreCase("mdsvalues")) {
				// new MDS data item
				mdsData.startRecord();
			}

		} catch (Exception ex) {
		}
	}

}
