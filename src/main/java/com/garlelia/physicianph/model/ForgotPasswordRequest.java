/*
 * Builds the XML body for a forgot-password request. setCredentials stores a physician id and a
 * mobile number, and toXml writes both, markup-escaped, into a forgot_password element in the
 * service's data contract namespace.
 */
package com.garlelia.physicianph.model;

import android.text.TextUtils;

import java.io.StringWriter;

public final class ForgotPasswordRequest extends XmlRequest {
    private String physicianId = null;
    private String mobileNumber = null;

    /**
     * Both values pass through htmlEncode, so ampersands or angle brackets cannot break the
     * element structure. If a write throws, the exception is swallowed and the text written so far
     * is returned.
     */
    private static String buildXml(String physId, String phone) {
        StringWriter writer = new StringWriter();
        try {
            writer.write("<forgot_password xmlns=" +
                        "\"http://schemas.datacontract.org/2004/07/Cloud_hRestFullWcfService\">");

            writer.write("<physician_id>");
            writer.write(TextUtils.htmlEncode(physId));
            writer.write("</physician_id>");

            writer.write("<mobile_number>");
            writer.write(TextUtils.htmlEncode(phone));
            writer.write("</mobile_number>");

            writer.write("</forgot_password>");
        } catch (Exception e) {
        }

        return writer.toString();
    }

    public final void setCredentials(String physId, String phone) {
        physicianId = physId;
        mobileNumber = phone;
    }

    @Override
    public final String toXml() {
        return buildXml(physicianId, mobileNumber);
    }
}
