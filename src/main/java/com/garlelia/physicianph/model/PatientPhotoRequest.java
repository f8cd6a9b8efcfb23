/*
 * Asks the service for one patient's photo and holds the photo string from the reply. toXml sends
 * only the patient id, with the AppState login user id and token. The photo field travels the
 * other way: setPhoto stores it from the response and getPhoto reads it, and reset clears both
 * fields.
 */
package com.garlelia.physicianph.model;

import java.io.Serializable;
import java.io.StringWriter;

public final class PatientPhotoRequest extends XmlRequest implements Serializable {
    private String patientId = "";
    private String photo = "";

    /**
     * The patient id is written unescaped. If a write throws, the exception is swallowed and the
     * partial text is returned.
     */
    private static String buildXml(String patId) {
        StringWriter writer = new StringWriter();

        try {
            writer.write("<PatientPhoto xmlns=" +
                        "\"http://schemas.datacontract.org/2004/07/Cloud_hRestFullWcfService\">");

            writer.write("<Patient_Id>");
            writer.write(patId);
            writer.write("</Patient_Id>");

            writer.write("<LoginUserId>");
            writer.write(AppState.loginUserId);
            writer.write("</LoginUserId>");

            writer.write("<Token>");
            writer.write(AppState.token);
            writer.write("</Token>");

            writer.write("</PatientPhoto>");
        } catch (Exception e) {
        }

        return writer.toString();
    }

    @Override
    public final String toXml() {
        return buildXml(patientId);
    }

    public final void reset() {
        patientId = "";
        photo = "";
    }

    public final void setPatientId(String newPatId) {
        patientId = newPatId;
    }

    public final void setPhoto(String newPhoto) {
        photo = newPhoto;
    }

    public final String getPhoto() {
        return photo;
    }
}
