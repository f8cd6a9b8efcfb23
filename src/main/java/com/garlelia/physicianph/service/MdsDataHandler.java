package com.garlelia.physicianph.service;

import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.PatientDetailsRequest;

import org.xml.sax.Attributes;

/**
 * SAX handler for the MDS list; every record is collected into one static PatientDetailsRequest
 * shared by all instances.
 */
public final class MdsDataHandler extends WebserviceResponseHandler {

	private static PatientDetailsRequest mdsData = null;

	/**
	 * Never returns null: it creates an empty object on first access.
	 */
	public static PatientDetailsRequest getMdsData() {
		if(mdsData == null) {
			mdsData = new PatientDetailsRequest();
		}
		return mdsData;
	}

	public final void saveMdsData(String physicianId, String patientId){
		if(mdsData == null) {
			mdsData = new PatientDetailsRequest();
		}
		mdsData.setIds(physicianId, patientId);
		request = mdsData;
		fileName = "mdsdata_" + physicianId + "_" + patientId;
	}

	@Override
	public final void characters(final char ch[], final int start,
			final int length) {
		// Chunks are appended, so a value split across several characters() calls is kept whole;
		// whitespace between elements is appended too, but currentText is cleared at each end tag.
		if (expectText) {
			// first text chunk of the element
			currentText = (new String(ch, start, length));
			expectText = false;
		} else {
			// append further text chunks of the same element
			String fullBuffer = new String(ch, start, length);
			currentText += fullBuffer;

		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		try {

			// r is the shared object; it is null only if mdsvalues_list was never opened and
			// saveMdsData was never called.
			PatientDetailsRequest r = mdsData;
			String debug2 = "XMLHandlerMDSDatas" + localName + "elementValue"
					+ currentText;

			// XML Subelement End
			expectText = false;
			if (currentText == null)
				currentText = "";

			// Tag names are matched ignoring case, so "STATUS" and "status" fill the same field.
			if (localName.equalsIgnoreCase("status")) {
				r.setServiceCode(currentText);
			} else if (localName.equalsIgnoreCase("status_msg")) {
				r.setRequestId(currentText);
			}
			/*MDS data*/
			else if (localName.equalsIgnoreCase("Basal")) {
				r.setRecordField1(currentText);
			} else if (localName.equalsIgnoreCase("Criteria")) {
				r.setRecordField2(currentText);
			} else if (localName.equalsIgnoreCase("CriteriaMethod")) {
				r.setRecordField3(currentText);
			} else if (localName.equalsIgnoreCase("HighMS")) {
				r.setRecordField4(currentText);
			} else if (localName.equalsIgnoreCase("HighPercentage")) {
				r.setRecordField5(currentText);
			} else if (localName.equalsIgnoreCase("LargeAccel")) {
				r.setRecordField6(currentText);
			} else if (localName.equalsIgnoreCase("LargeDecel")) {
				r.setRecordField7(currentText);
			} else if (localName.equalsIgnoreCase("Loss")) {
				r.setRecordField8(currentText);
			} else if (localName.equalsIgnoreCase("LowMS")) {
				r.setRecordField9(currentText);
			} else if (localName.equalsIgnoreCase("LowPercentage")) {
				r.setRecordField10(currentText);
			} else if (localName.equalsIgnoreCase("MMR")) {
				r.setRecordField11(currentText);
			} else if (localName.equalsIgnoreCase("Mean")) {
				r.setRecordField12(currentText);
			} else if (localName.equalsIgnoreCase("NoOfAnnoatations")) {
				r.setRecordField13(currentText);
			} else if (localName.equalsIgnoreCase("STV")) {
				r.setRecordField14(currentText);
			} else if (localName.equalsIgnoreCase("SmallAccel")) {
				r.setRecordField15(currentText);
			} else if (localName.equalsIgnoreCase("SmallDecel")) {
				r.setRecordField16(currentText);
			} else if (localName.equalsIgnoreCase("Time")) {
				r.setRecordField17(currentText);
			} else if (localName.equalsIgnoreCase("mdsvalues")) {
				r.addRecord();
			} else if (localName.equalsIgnoreCase("mdsvalues_list")) {
				// end of mds data list
			} else {
				debug2 = "localName end tag not added or handled  in XMLHandlerPatientData"
						+ localName;

			}

			// Clears the text so a closing parent tag with no text of its own does not reuse the
			// last child's value.
			currentText = "";
		} catch (Exception ex) {
			String x = "Err in PatentData endElem :" + ex + "  " + localName
					+ "  " + currentText;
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
				if(mdsData == null) {
					mdsData = new PatientDetailsRequest();
				}
				
				mdsData.reset();
				// The patient id is set from the physician e-mail, replacing the id given to
				// saveMdsData.
				mdsData.setPatientId(AppState.physicianEmail);
			}

			// mdsData is null here if mdsvalues arrives before any mdsvalues_list; the null access
			// is caught and the record is lost.
			if (localName.equalsIgnoreCase("mdsvalues")) {
				// new MDS data item
				mdsData.startRecord();
			}

		} catch (Exception ex) {
			String x = "Err in PatentData startElem :" + ex;
		}
	}

}
