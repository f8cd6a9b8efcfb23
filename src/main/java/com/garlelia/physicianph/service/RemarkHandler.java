package com.garlelia.physicianph.service;

import com.garlelia.physicianph.model.RemarkRequest;

import org.xml.sax.Attributes;

/**
 * RemarkHandler :This class is parsing the XML response and returning result
 * depending upon the boolean value
 * 
 * 
 */
public final class RemarkHandler extends WebserviceResponseHandler {
	/**
	 * Used to store temporary data response
	 */

	private static RemarkRequest remarkData = null;

	/**
	 * @return the remark data
	 */
	public static RemarkRequest getRemarkData() {
		// Null until addRemark or a PatientRemarkReturn start tag creates it; one instance is
		// shared by every handler and call.
		return remarkData;
	}

	

	/**
	 * Reuses the shared RemarkRequest, so each call overwrites the previous remark; the file name
	 * is built from the patient id and monitoring id.
	 */
	public void addRemark(String patientId,String remark,String monitoringId) {
		if (remarkData == null) {
			remarkData = new RemarkRequest();
		}
		remarkData.setRemark(patientId,remark,monitoringId);
		request=remarkData;
		fileName = "remark_"+patientId+"_"+monitoringId;
	}

	/**
	 * End Element: This function handles the end tag of xml parsing.
	 * 
	 * @param uri
	 *            : the namespace URI
	 * @param localName
	 *            the local name (without prefix)
	 * @param qName
	 *            the qualified XML name (with prefix)
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		try {
			// Clearing the flag here keeps whitespace between a closing tag and the next start tag
			// out of currentText.
			expectText = false;

			if (localName.equalsIgnoreCase("Status_Code")) {
				// Throws if remarkData is still null; the exception is caught below and the status
				// code is dropped.
				remarkData.setServiceCode(currentText);
			}

			currentText = "";

		} catch (Exception e) {
		}
	}

	/**
	 * startElement: This function handles the start tag of xml parsing.
	 * 
	 * @param namespaceURI
	 *            : the namespace URI
	 * @param localName
	 *            the local name (without prefix)
	 * @param qName
	 *            the qualified XML name (with prefix)
	 * @param atts
	 *            the attributes attached to the element
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		try {

			expectText = true;

			// Creates the shared RemarkRequest when parsing runs before addRemark, so endElement
			// has an object to store the status code in.
			if (localName.equalsIgnoreCase("PatientRemarkReturn")) {
				if (remarkData == null) {
					remarkData = new RemarkRequest();
				}

			}

		} catch (Exception e) {
		}
	}

}
