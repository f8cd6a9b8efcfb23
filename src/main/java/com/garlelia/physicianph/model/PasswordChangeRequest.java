/*
 * Builds the XML body for a password change. setCredentials stores the physician id and the old
 * and new passwords, and toXml writes them, with the AppState login user id and token, into a
 * physician element.
 */
package com.garlelia.physicianph.model;

import android.text.TextUtils;

import java.io.StringWriter;

public final class PasswordChangeRequest extends XmlRequest {
    private String physicianId;
    private String oldPassword;
    private String newPassword;

    /**
     * Only the two passwords are escaped; the physician id, login id and token go in as given. The
     * fields are null until setCredentials runs, and a write that throws is swallowed, so the
     * method returns the text written so far.
     */
    private static String buildXml(String physId, String oldPass, String newPass) {
        StringWriter writer = new StringWriter();
        try {
            writer.write("<physician xmlns=" +
                         "\"http://schemas.datacontract.org/2004/07/Cloud_hRestFullWcfService\">");

            writer.write("<physicianID>");
            writer.write(physId);
            writer.write("</physicianID>");

            // Passwords are free text, so markup characters are escaped
            writer.write("<OldPassword>");
            writer.write(TextUtils.htmlEncode(oldPass));
            writer.write("</OldPassword>");

            writer.write("<NewPassword>");
            writer.write(TextUtils.htmlEncode(newPass));
            writer.write("</NewPassword>");

            writer.write("<LoginUserId>");
            writer.write(AppState.loginUserId);
            writer.write("</LoginUserId>");

            writer.write("<Token>");
            writer.write(AppState.token);
            writer.write("</Token>");

            writer.write("</physician>");
        } catch (Exception e) {
        }

        return writer.toString();
    }

    public final void setCredentials(String physId, String oldPass, String newPass) {
        physicianId = physId;
        oldPassword = oldPass;
        newPassword = newPass;
    }

    @Override
    public final String toXml() {
        return buildXml(physicianId, oldPassword, newPassword);
    }
}
