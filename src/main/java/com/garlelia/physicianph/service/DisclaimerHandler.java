package com.garlelia.physicianph.service;

import com.garlelia.physicianph.model.DisclaimerRequest;

import org.xml.sax.Attributes;

/**
 * SAX handler for the disclaimer response (Disclamair_response with status and the HTML text in
 * Disclamair); the text lands in one static DisclaimerRequest.
 */
public final class DisclaimerHandler extends WebserviceResponseHandler {

	private static DisclaimerRequest disclaimerData = null;

	/**
	 * Never returns null; the text stays null until a reply carried one.
	 */
	public static DisclaimerRequest getDisclaimer() {
		if(disclaimerData == null) {
			disclaimerData = new DisclaimerRequest();
		}
		return disclaimerData;
	}

	/**
	 * Replaces the stored object, so an earlier reply's text is gone until the new reply is
	 * parsed.
	 */
	public final void saveDisclaimer(String physicianId, String lastUpdate) {
		disclaimerData = new DisclaimerRequest();
		disclaimerData.setPhysicianAndUpdate(physicianId, lastUpdate);
		request = disclaimerData;
		fileName = "disclaimer_" + physicianId;
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		expectText = false;
		// A null text is stored as empty.
		if (currentText == null)
			currentText = "";
		if (localName.equalsIgnoreCase("status")) {
			// Goes through getDisclaimer, so a reply parsed without saveDisclaimer still has an
			// object to fill.
			getDisclaimer().setServiceCode(currentText);
		} else if (localName.equalsIgnoreCase("Disclamair")) {
			getDisclaimer().setDisclaimer(currentText);
		}
		currentText = "";
	}

	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		expectText = true;
	}
}
