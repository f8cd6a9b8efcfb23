/*
 * Requests the event list for a patient and monitoring id and parses the XML reply with SAX
 * callbacks. Start tags open the containers: Events resets the shared list, and event and
 * StatusInfo each begin a new item. End tags pass the collected text to a setter chosen by element
 * name, and closing StatusInfo or event commits that item. Elements are matched case-insensitively
 * by local name alone, so an ID, Unit or Data element anywhere in the reply updates the current
 * status info.
 */
package com.garlelia.physicianph.service;

import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.SessionEventRequest;

import org.xml.sax.Attributes;

/**
 * SAX handler for the event list; events are built with their nested status infos in one static
 * SessionEventRequest.
 */
public final class EventListHandler extends WebserviceResponseHandler {

	private static SessionEventRequest eventListData = null;

	/**
	 * Creates the shared object on first use, so callers never get null.
	 */
	public static SessionEventRequest getEventListData() {
		if(eventListData == null) {
			eventListData = new SessionEventRequest();
		}
		return eventListData;
	}

	public final void saveEventList(String patientId, String monitoringId){
		if(eventListData == null) {
			eventListData = new SessionEventRequest();
		}
		eventListData.setPatientAndMonitoring(patientId, monitoringId);
		request = eventListData;
		// Patient "P1" and monitoring "M7" give "eventlist_P1_M7".
		fileName = "eventlist_" + patientId + "_" + monitoringId;
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {

		try {
			SessionEventRequest r = eventListData;

			// XML Subelement End
			expectText = false;
			// A null text is turned into "", so the setters below never receive null.
			if (currentText == null)
				currentText = "";

			if (localName.equalsIgnoreCase("status")) {

				r.setServiceCode(currentText);
			} else if (localName.equalsIgnoreCase("status_msg")) {
				r.setStatusMessage(currentText);
			} else if (localName.equalsIgnoreCase("Created_Date")) {
				r.setEventCreatedDate(currentText);
			} else if (localName.equalsIgnoreCase("Event_Type")) {
				r.setEventType(currentText);
			} else if (localName.equalsIgnoreCase("Event_Description")) {
				r.setEventDescription(currentText);
			} else if (localName.equalsIgnoreCase("ID")) {
				r.setStatusInfoId(currentText);
			} else if (localName.equalsIgnoreCase("Unit")) {
				r.setStatusInfoUnit(currentText);
			} else if (localName.equalsIgnoreCase("Data")) {
				r.setStatusInfoData(currentText);
			} else if (localName.equalsIgnoreCase("StatusInfo")) {
				// Closing StatusInfo commits the fields set since startStatusInfo. The event
				// itself is committed later, when event closes.
				r.commitStatusInfo();
			} else if (localName.equalsIgnoreCase("event")) {
				r.commitEvent();
			} else if (localName.equalsIgnoreCase("Events")) {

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

			// create the data object for holding data from network
			if (localName.equalsIgnoreCase("Events")) {

				// The object may not exist yet if parsing starts before saveEventList or
				// getEventListData has run.
				if(eventListData == null) {
					eventListData = new SessionEventRequest();
				}
				eventListData.resetEvents();
				eventListData.setPatientId(AppState.currentPatientId);
			}

			if (localName.equalsIgnoreCase("event")) {
				// start of event group
				eventListData.startEvent();
			} else if (localName.equalsIgnoreCase("StatusInfos")) {
			} else if (localName.equalsIgnoreCase("StatusInfo")) {
				// start event item
				eventListData.startStatusInfo();
			}

		} catch (Exception ex) {
		}
	}

}
