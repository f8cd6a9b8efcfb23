/*
 * Prepares a forgot-password request from a physician id and mobile number and parses the reply
 * into one static ForgotPasswordRequest shared by all instances. The save method sets the
 * inherited request and fileName fields. The SAX callbacks then store status and status_msg in the
 * same object, which callers read back through getForgotPwdData.
 */
package com.garlelia.physicianph.service;

import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.ForgotPasswordRequest;

import org.xml.sax.Attributes;

public final class ForgotPasswordHandler extends WebserviceResponseHandler{

	private static ForgotPasswordRequest forgotPwdData = null;

	/**
	 * Returns null until saveForgotPwd runs or a forgot_password_response element starts.
	 */
	public static ForgotPasswordRequest getForgotPwdData() {
		return forgotPwdData;
	}

	public final void saveForgotPwd(String physicianId, String mobileNumber) {
		if(forgotPwdData == null) {
			forgotPwdData = new ForgotPasswordRequest();
		}
		forgotPwdData.setCredentials(physicianId, mobileNumber);
		request = forgotPwdData;
		// No separator is added, so loginUserId "42" gives "pwd_forgot42".
		fileName = "pwd_forgot"+AppState.loginUserId;
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		try {
			ForgotPasswordRequest r = forgotPwdData;
			
			expectText = false;

			if(localName.equalsIgnoreCase("status")){
				r.setServiceCode(currentText);
			}
			if(localName.equalsIgnoreCase("status_msg")){
				r.setStatusMessage(currentText);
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
			
			if(localName.equalsIgnoreCase("forgot_password_response") && forgotPwdData == null) {
				forgotPwdData = new ForgotPasswordRequest();
			}

		} catch (Exception ex) {
		}
	}

}
