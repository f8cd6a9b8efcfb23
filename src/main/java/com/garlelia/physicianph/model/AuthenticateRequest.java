/*
 * Builds the login request body and holds the login results. setCredentials stores the user id and
 * password, and toXml escapes them into an AuthonticateData element. The status and
 * system-generated-password values are kept through plain accessors. setAuthToken also writes the
 * token into AppState, where the other request builders in this package read it for their Token
 * element. It clears the expired flag that XmlRequest.setServiceCode raises.
 */
package com.garlelia.physicianph.model;

import java.io.StringWriter;

public final class AuthenticateRequest extends XmlRequest {

    private String loginStatus;
    private String loginMessage;
    private String userId;
    private String password;
    private String systemGeneratedPassword;
    private String tokenValue;

    public AuthenticateRequest() {
        loginStatus = null;
        loginMessage = null;
        userId = null;
        password = null;
        // Starts as the text "false" rather than null, so getSystemGeneratedPassword returns that
        // string until setSystemGeneratedPassword replaces it.
        systemGeneratedPassword = "false";
        tokenValue = null;
    }

    public final void setCredentials(String userId, String password) {
        this.userId = userId;
        this.password = password;
    }

    @Override
    public final String toXml() {
        // Reads the credentials when toXml is called, so setCredentials has to run first; before
        // that both values are still null.
        return buildAuthenticateXml(userId, password);
    }

    // Escapes XML special characters so credentials cannot alter the request structure
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first so that the entities added by the later replacements are
        // not escaped again; for example, a<b becomes a&lt;b and not a&amp;lt;b.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static String buildAuthenticateXml(String userId, String password) {
        StringWriter sw = new StringWriter();

        // Any exception thrown while writing is swallowed, and whatever was written up to that
        // point is returned.
        try {
            sw.write("<AuthonticateData xmlns=\"http://schemas.datacontract.org/2004/07/Cloud_hRestFullWcfService\">");
            sw.write("<Password>");
            sw.write(escapeXml(password));
            sw.write("</Password>");
            sw.write("<UserID>");
            sw.write(escapeXml(userId));
            sw.write("</UserID>");
            sw.write("</AuthonticateData>");
        } catch (Exception e) {
        }

        return sw.toString();
    }

    public final String getLoginStatus() {
        return loginStatus;
    }

    public final void setLoginStatus(String status) {
        loginStatus = status;
    }

    public final String getSystemGeneratedPassword() {
        return systemGeneratedPassword;
    }

    public final void setSystemGeneratedPassword(String generated) {
        systemGeneratedPassword = generated;
    }

    /**
     * Stores the token in global state and clears the session-expired flag. Service
     * code TCF201 sets it again.
     */
    public final void setAuthToken(String token) {
        // The other request builders read AppState.token in their toXml, so they pick up this
        // token only after this call.
        AppState.token = token;
        AppState.sessionExpired = false;
        tokenValue = token;
    }

}
