/*
 * Prepares a password change request and parses its reply into one static PasswordChangeRequest
 * shared by every instance. savePasswordChange stores the credentials, sets the inherited request
 * field to that object and builds fileName from the login user id. The SAX callbacks then copy the
 * status and status_msg text into the same object, and callers read it back through
 * getPasswordChangeData.
 */
package com.garlelia.physicianph.service;

import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.PasswordChangeRequest;

import org.xml.sax.Attributes;

public final class ChangePasswordHandler extends WebserviceResponseHandler{

	private static PasswordChangeRequest passwordChangeData = null;

	/**
	 * Returns null until savePasswordChange runs or a change_password_response element starts.
	 */
	public static PasswordChangeRequest getPasswordChangeData() {
		return passwordChangeData;
	}

	public final void savePasswordChange(String physicianId, String existingPassword, String newPassword) {
		if(passwordChangeData == null) {
			passwordChangeData = new PasswordChangeRequest();
		}
		passwordChangeData.setCredentials(physicianId, existingPassword, newPassword);
		request = passwordChangeData;
		// With loginUserId "42" the file name is "pwd_change_42".
		fileName = "pwd_change_"+AppState.loginUserId;
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		try {
			PasswordChangeRequest r = passwordChangeData;
			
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
			
			if(localName.equalsIgnoreCase("change_password_response") && passwordChangeData == null) {
				passwordChangeData = new PasswordChangeRequest();
			}

		} catch (Exception ex) {
		}
	}

}
