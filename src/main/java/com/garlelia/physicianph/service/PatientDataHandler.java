/*
 * Builds three kinds of patient requests and parses the patient data reply into two static objects
 * shared by all instances. savePatientData, saveMonitorData and savePatientSession each set the
 * inherited request and fileName fields. Only PatientDataRequest and MonitorDataRequest receive
 * parsed values; SessionHistoryRequest serves only as a request. The patient_data_response start
 * tag resets both objects, and each end tag routes its text, matched case-insensitively by local
 * name, to the patient details, the monitor data or both. Annotation elements are collected
 * between an annotation start tag, which calls initAnnotation, and its end tag, which adds the
 * list.
 */
package com.garlelia.physicianph.service;

import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.PatientDataRequest;
import com.garlelia.physicianph.model.SessionHistoryRequest;
import com.garlelia.physicianph.model.MonitorDataRequest;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public final class PatientDataHandler extends WebserviceResponseHandler {

	private static PatientDataRequest patientData = null;
	private static MonitorDataRequest monitorData = null;
	private static SessionHistoryRequest patientSession = null;

	/**
	 * Both getters create their object lazily, so they never return null.
	 */
	public static PatientDataRequest getPatientData() {
		if(patientData == null) {
			patientData = new PatientDataRequest();
		}
		return patientData;
	}
	
	public static MonitorDataRequest getMonitorData() {
		if(monitorData == null) {
			monitorData = new MonitorDataRequest();
		}
		return monitorData;
	}

	public final void savePatientSession(String patientId, String sessionId, String count, String lastRecordId){
		if(patientSession == null) {
			patientSession = new SessionHistoryRequest();
		}
		patientSession.setRequestParams(patientId, sessionId, count, lastRecordId);
		request = patientSession;
		// Patient "P1", session "S2" and count "10" give "patientdata_P1_S2_10". saveMonitorData
		// builds the same name for those arguments.
		fileName = "patientdata_" + patientId + "_" + sessionId + "_" + count;
	}
	
	public final void savePatientData(String patientId){
		if(patientData == null) {
			patientData = new PatientDataRequest();
		}
		patientData.setPatientId(patientId);
		request = patientData;
		// Patient "P1" alone gives "patientdata_P1".
		fileName = "patientdata_" + patientId;
	}

	public final void saveMonitorData(String patientId, String sessionId, String count, String lastRecordId){
		if(monitorData == null) {
			monitorData = new MonitorDataRequest();
		}
		monitorData.setIds(patientId, sessionId, count, lastRecordId);
		request = monitorData;
		fileName = "patientdata_" + patientId + "_" + sessionId + "_" + count;
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		try {

			// Both locals point at the shared objects as they are on entry. If one of them is
			// null, its setter throws and the catch drops the exception.
			PatientDataRequest patient = patientData;
			MonitorDataRequest monitor = monitorData;

			// XML Subelement End
			expectText = false;
			// Guards the trim calls below, which would fail on null.
			if (currentText == null)
				currentText = "";

			if (localName.equalsIgnoreCase("status")) {
				patient.setServiceCode(currentText);
			} else if (localName.equalsIgnoreCase("status_msg")) {
				patient.setStatusMessage(currentText);
			}
			/* patient details */
			else if (localName.equalsIgnoreCase("EDD")) {
				patient.setEdd(currentText);
			} else if (localName.equalsIgnoreCase("blood_group")) {
				patient.setBloodGroup(currentText);
			} else if (localName.equalsIgnoreCase("data_received_date")) {
				// Some elements feed both objects: data_received_date, monitor_session_created_
				// and monitoring_id each set a field on both.
				patient.setDataReceivedTime(currentText);
				monitor.setDataRecDate(currentText);
			} else if (localName.equalsIgnoreCase("mobile_number")) {
				// The contact fields are trimmed; the other patient details keep any surrounding
				// whitespace.
				patient.setMobile(currentText.trim());
			} else if (localName.equalsIgnoreCase("messengertypeid")) {
				patient.setMessengerType(currentText.trim());
			} else if (localName.equalsIgnoreCase("messengerid")) {
				patient.setMessengerId(currentText.trim());
			} else if (localName.equalsIgnoreCase("monitor_session_created_")) {
				monitor.setSessionCreatedDate(currentText);
				patient.setSessionTime(currentText);
			} else if (localName.equalsIgnoreCase("monitoring_id")) {
				patient.setSessionId(currentText);
				monitor.setSessionId(currentText);
			}
			else if (localName.equalsIgnoreCase("monitoring_type")) {
				patient.setMonitorType(currentText);
			} else if (localName.equalsIgnoreCase("name")) {
				patient.setPatientName(currentText);
			} else if (localName.equalsIgnoreCase("patient_height")) {
				patient.setHeight(currentText);
			} else if (localName.equalsIgnoreCase("patient_weight")) {
				patient.setWeight(currentText);
			} else if (localName.equalsIgnoreCase("significant_Info")) {
				patient.setSignificantInfo(currentText);
			}
			// session means
			else if (localName.equalsIgnoreCase("mean_FHR")) {
				// Means, sample rates, duration, annotation x axis, record count and last id are
				// trimmed. The FHR, MHR, MAT_MOV_RATE and TOCO samples and annotationValue are
				// passed on as received.
				monitor.setMeanFhr(currentText.trim());
			} else if (localName.equalsIgnoreCase("mean_MHR")) {
				monitor.setMeanMhr(currentText.trim());
			} else if (localName.equalsIgnoreCase("mean_UA")) {
				monitor.setMeanUa(currentText.trim());
			} else if (localName.equalsIgnoreCase("mean_MMOV")) {
				monitor.setMeanMmr(currentText.trim());
			}
			// session data
			else if (localName.equalsIgnoreCase("FHR")) {
				monitor.setFhr(currentText);
			} else if (localName.equalsIgnoreCase("FHRSampleRate")) {
				monitor.setFhrSampleRate(currentText.trim());
			} else if (localName.equalsIgnoreCase("MHR")) {
				monitor.setMhr(currentText);
			} else if (localName.equalsIgnoreCase("MHRSampleRate")) {
				monitor.setMhrSampleRate(currentText.trim());
			} else if (localName.equalsIgnoreCase("MAT_MOV_RATE")) {
				monitor.setMmr(currentText);
			} else if (localName.equalsIgnoreCase("MMOVSampleRate")) {
				monitor.setMmrSampleRate(currentText.trim());
			} else if (localName.equalsIgnoreCase("TOCO")) {
				monitor.setToco(currentText);
			} else if (localName.equalsIgnoreCase("TOCOSampleRate")) {
				monitor.setTocoSampleRate(currentText.trim());
			} else if (localName.equalsIgnoreCase("data_duration")) {
				monitor.setDuration(currentText.trim());
			} else if (localName.equalsIgnoreCase("annotationValue")) {
				monitor.setAnnotationValue(currentText);
			} else if (localName.equalsIgnoreCase("annotationXAxis")) {
				monitor.setAnnotationXAxis(currentText.trim());
			} else if (localName.equalsIgnoreCase("monitoring_record_count")) {
				monitor.setRecordCount(currentText.trim());
			} else if (localName.equalsIgnoreCase("monitoring_record_last_id")) {
				monitor.setLastRecordId(currentText.trim());
			} else if (localName.equalsIgnoreCase("annotation")) {
				// Hands the list begun by initAnnotation, with the values set since then, to
				// addAnnotation.
				ArrayList a = monitorData.getAnnotation();
				String x = "----Size2 :" + a.size();
				monitor.addAnnotation(a);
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

			// reset the data objects at the start of a new response
			if (localName.equalsIgnoreCase("patient_data_response")) {
				// Each object is created if needed and then reset before any value of the new
				// reply is stored.
				if(patientData == null) {
					patientData = new PatientDataRequest();
				}
				patientData.reset();
				if(monitorData == null) {
					monitorData = new MonitorDataRequest();
				}
				monitorData.reset();
				// The patient id is replaced by AppState.currentPatientId.
				patientData.setPatientId(AppState.currentPatientId);
				// monitorData gets the same id, so both objects name the current patient.
				monitorData.setPatientId(AppState.currentPatientId);
			}

			// Sets the patient id again to AppState.currentPatientId. This relies on
			// patient_data_response or an earlier call having created both objects.
			if (localName.equalsIgnoreCase("session_history")) {
				// session history start
				patientData.setPatientId(AppState.currentPatientId);
				monitorData.setPatientId(AppState.currentPatientId);
			} else if (localName.equalsIgnoreCase("annotation")) {
				// Starts a fresh annotation list, which the matching annotation end tag hands to
				// addAnnotation.
				monitorData.initAnnotation();
			}

		} catch (Exception ex) {
		}
	}

}
