package com.garlelia.physicianph.service;

import com.garlelia.physicianph.model.AuthenticateRequest;

import org.xml.sax.Attributes;

/**
 * SAX handler for the login response; the parsed values are written into one static
 * AuthenticateRequest shared by every instance of this class.
 */
public final class LoginHandler extends WebserviceResponseHandler{

	private static AuthenticateRequest loginData = null;

	public static AuthenticateRequest getLoginData() {
		return loginData;
	}

	/**
	 * Reuses the shared request object, so a second login overwrites the credentials of the first
	 * instead of creating a new request.
	 */
	public final void saveLogin(String loginId, String password) {
		if(loginData == null) {
			loginData = new AuthenticateRequest();
		}
		loginData.setCredentials(loginId, password);
		request = loginData;
		fileName = "login_"+loginId;
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		try {
			// If no AuthenticationRetn element was seen and saveLogin was never called, r is null
			// and the exception is swallowed by the catch below.
			AuthenticateRequest r = loginData;
			
			expectText = false;
			if(currentText == null) currentText = "";

			// Status_Code goes to the session token and IsSystemGeneratePWD to the authenticated
			// flag; consumers read those fields with that meaning.
			if(localName.equalsIgnoreCase("Status_Code")){
				r.setSessionToken(currentText);
			}
			else if(localName.equalsIgnoreCase("IsSystemGeneratePWD")){
				r.setIsAuthenticated(currentText);
			}
			else if(localName.equalsIgnoreCase("Token")){
				r.setAuthToken(currentText);
			}

			currentText = "";
		} catch (Exception ex) {
			String x = "Err in PatentData startElem :" + ex;
		}
	}

	@Override
	public final void startElement(String uri, String localName, String qName,
								   Attributes attributes) {
		try {

			// XML Node Start
			expectText = true;
			
			// Only creates the object when none exists, so values from an earlier login stay in
			// place until overwritten.
			if(localName.equalsIgnoreCase("AuthenticationRetn") && loginData == null) {
				loginData = new AuthenticateRequest();
			}

		} catch (Exception ex) {
			String x = "Err in PatentData startElem :" + ex;
		}
	}

}
