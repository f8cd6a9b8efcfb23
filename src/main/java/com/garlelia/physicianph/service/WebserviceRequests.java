/*
 * Puts the app's service calls behind static methods that each follow the same three steps: create
 * a fresh handler, let its save method build the request, then post that request to one endpoint
 * through send. The handler instance is dropped on return. Callers therefore read results through
 * static holders, as GlucoseParser and BloodPressureParser expose them. The int returned is 1
 * after a parsed reply, a string resource id for a network, proxy or server failure, and 0
 * otherwise.
 */
package com.garlelia.physicianph.service;

import com.garlelia.physicianph.model.ApiEndpoints;

import java.util.ArrayList;

/**
 * One call a web-service request: each sets the request on its handler, posts it and leaves the
 * parsed reply in that handler's holder. Each returns what HttpWebserviceClient.post returns.
 */
public final class WebserviceRequests {

	/**
	 * The handler is both the source of the body and the SAX target, so its save method must have
	 * set request first. With request still null, toXml throws before post is reached, and that
	 * exception is not turned into a return code.
	 */
	private static int send(String url, WebserviceResponseHandler handler) {
		return HttpWebserviceClient.post(url, handler.request.toXml(), handler);
	}

	public static int requestLogin(String loginId, String password) {
		LoginHandler handler = new LoginHandler();
		handler.saveLogin(loginId, password);
		return send(ApiEndpoints.getAuthUrl(), handler);
	}

	public static int requestForgotPassword(String physicianId, String mobileNumber) {
		ForgotPasswordHandler handler = new ForgotPasswordHandler();
		handler.saveForgotPwd(physicianId, mobileNumber);
		return send(ApiEndpoints.getForgotPasswordUrl(), handler);
	}

	/**
	 * Fetches the disclaimer text.
	 */
	public static int requestDisclaimerText(String physicianId, String lastUpdate) {
		DisclaimerHandler handler = new DisclaimerHandler();
		handler.saveDisclaimer(physicianId, lastUpdate);
		return send(ApiEndpoints.getDisclaimerUrl(), handler);
	}

	public static int requestPatientList(String physicianId, String deallocated, String noOfPatients, String recordCount) {
		PatientListHandler handler = new PatientListHandler();
		handler.savePatientList(physicianId, deallocated, noOfPatients, recordCount);
		return send(ApiEndpoints.getPhysicianUrl(), handler);
	}

	public static int requestPatientDetails(String patientId) {
		PatientDataHandler handler = new PatientDataHandler();
		// Patient details, sessions and monitoring data all go through PatientDataHandler; only
		// the save method called on it differs.
		handler.savePatientData(patientId);
		return send(ApiEndpoints.getPatientDetailsUrl(), handler);
	}

	public static int requestHistory(String patientId) {
		HistoryHandler handler = new HistoryHandler();
		handler.saveHistory(patientId);
		return send(ApiEndpoints.getPastHistoryUrl(), handler);
	}

	/**
	 * Fetches a patient's photo.
	 */
	public static int requestPhoto(String patientId) {
		PatientPhotoHandler handler = new PatientPhotoHandler();
		handler.savePhotoData(patientId);
		return send(ApiEndpoints.getPhotoUrl(), handler);
	}

	public static int requestFavourites(ArrayList favorites) {
		FavouriteListHandler handler = new FavouriteListHandler();
		handler.saveFavouriteList(favorites);
		return send(ApiEndpoints.getFavouriteUrl(), handler);
	}

	/**
	 * Fetches the events of a monitoring session.
	 */
	public static int requestEvents(String patientId, String monitoringId) {
		EventListHandler handler = new EventListHandler();
		handler.saveEventList(patientId, monitoringId);
		return send(ApiEndpoints.getEventDataUrl(), handler);
	}

	public static int requestPatientSession(String patientId, String sessionId, String count, String lastRecordId) {
		PatientDataHandler handler = new PatientDataHandler();
		// Posts to the same previous-session endpoint as requestMonitoring. The two differ only in
		// whether savePatientSession or saveMonitorData builds the body.
		handler.savePatientSession(patientId, sessionId, count, lastRecordId);
		return send(ApiEndpoints.getPreviousSessionUrl(), handler);
	}

	public static int requestMonitoring(String patientId, String sessionId, String count, String lastRecordId) {
		PatientDataHandler handler = new PatientDataHandler();
		handler.saveMonitorData(patientId, sessionId, count, lastRecordId);
		return send(ApiEndpoints.getPreviousSessionUrl(), handler);
	}

	/**
	 * Changes the password.
	 */
	public static int requestPasswordChange(String physicianId, String oldPassword, String newPassword) {
		ChangePasswordHandler handler = new ChangePasswordHandler();
		handler.savePasswordChange(physicianId, oldPassword, newPassword);
		return send(ApiEndpoints.getChangePasswordUrl(), handler);
	}

	/**
	 * Fetches the glucose readings.
	 */
	public static int requestGlucoseValues(String patientId) {
		GlucoseParser handler = new GlucoseParser();
		handler.saveGlucose(patientId);
		return send(ApiEndpoints.getGlucoseUrl(), handler);
	}

	/**
	 * Fetches the blood-pressure readings.
	 */
	public static int requestBpValues(String patientId) {
		BloodPressureParser handler = new BloodPressureParser();
		// saveBloodPressure replaces the static holder before the post. A failed call therefore
		// leaves a new status holder with only the patient id, while the record list and map keep
		// what the last parsed reply put there.
		handler.saveBloodPressure(patientId);
		return send(ApiEndpoints.getBpUrl(), handler);
	}

	public static int downloadMds(String patientId, String monitoringId) {
		MdsDataHandler handler = new MdsDataHandler();
		handler.saveMdsData(patientId, monitoringId);
		return send(ApiEndpoints.getMdsValuesUrl(), handler);
	}

	public static int uploadRemarks(String patientId, String remark, String monitoringId) {
		RemarkHandler handler = new RemarkHandler();
		handler.addRemark(patientId, remark, monitoringId);
		return send(ApiEndpoints.getInsertRemarksUrl(), handler);
	}
}
