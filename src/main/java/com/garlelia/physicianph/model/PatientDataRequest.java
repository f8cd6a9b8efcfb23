/*
 * Holds the profile and session details of one patient and builds the PatientData query. Only the
 * patient id reaches the XML, along with AppState's login user id and token. Setters normalize as
 * they store. Most trim, setMobile turns slashes into line breaks, setWeight appends a kg unit,
 * and setSessionId also publishes the id into AppState. reset returns all fields to empty so one
 * instance can be reused.
 */
package com.garlelia.physicianph.model;

import java.io.Serializable;
import java.io.StringWriter;

public final class PatientDataRequest extends XmlRequest implements Serializable {
    /**
     * Every field starts empty, so getters never return null before a setter. The trimming setters
     * call trim on their argument and throw NullPointerException if it is null.
     */
    private String patientId = "";
    private String patientName = "";
    private String mobile = "";
    private String messengerId = "";
    private String messengerType = "";
    private String bloodGroup = "";
    private String weight = "";
    private String height = "";
    private String sessionTime = "";
    private String dataReceivedTime = "";
    private String monitorType = "";
    private String sessionId = "";
    private String edd = "";
    private String significantInfo = "";

    private static String buildXml(String patId) {
        StringWriter writer = new StringWriter();
        try {
            writer.write("<PatientData xmlns=" +
                         "\"http://schemas.datacontract.org/2004/07/Cloud_hRestFullWcfService\">");

            writer.write("<PatientID>");
            // patientId is read at call time; after reset it is empty.
            writer.write(patId);
            writer.write("</PatientID>");

            writer.write("<LoginUserId>");
            writer.write(AppState.loginUserId);
            writer.write("</LoginUserId>");

            writer.write("<Token>");
            writer.write(AppState.token);
            writer.write("</Token>");

            writer.write("</PatientData>");
        } catch (Exception e) {
        }

        return writer.toString();
    }

    @Override
    public final String toXml() {
        return buildXml(patientId);
    }

    public final void reset() {
        // Only this object's fields are cleared; AppState.selectedMonitoringId and
        // selectedSessionId keep the last session id.
        patientId = "";
        patientName = "";
        mobile = "";
        messengerType = "";
        messengerId = "";
        bloodGroup = "";
        weight = "";
        height = "";
        sessionTime = "";
        dataReceivedTime = "";
        monitorType = "";
        sessionId = "";
        edd = "";
        significantInfo = "";
    }

    public final void setPatientId(String newPatId) {
        patientId = newPatId;
    }

    public final String getMobile() {
        // Trimming on read strips leading and trailing line breaks that setMobile introduced, but
        // not inner ones.
        return mobile.trim();
    }

    public final void setPatientName(String newName) {
        patientName = newName.trim();
    }

    public final String getMessengerId() {
        return messengerId;
    }

    public final void setMobile(String mob) {
        // Stored untrimmed; "12/34" is kept as "12" and "34" on separate lines.
        mobile = mob.replace('/', '\n');
    }

    public final String getBloodGroup() {
        return bloodGroup.trim();
    }

    public final void setMessengerType(String messengerType) {
        this.messengerType = messengerType.trim();
    }

    public final String getWeight() {
        return weight.trim();
    }

    public final void setMessengerId(String messengerId) {
        this.messengerId = messengerId.trim();
    }

    public final String getHeight() {
        return height;
    }

    public final void setBloodGroup(String newBloodGroup) {
        bloodGroup = newBloodGroup.trim();
    }

    public final String getEdd() {
        return edd;
    }

    public final void setWeight(String newWeight) {
        weight = newWeight.trim();
        // Blank input stays empty instead of becoming " kg", and " 72 " becomes "72 kg".
        if (weight != null && !weight.isEmpty()) {
            weight = weight + " kg";
        }

    }

    public final void setHeight(String newHeight) {
        height = newHeight.trim();
    }

    public final void setSessionTime(String newTime) {
        // Stored as given, without the trim most other setters apply.
        sessionTime = newTime;
    }

    public final void setDataReceivedTime(String newTime) {
        dataReceivedTime = newTime;
    }

    public final void setMonitorType(String newType) {
        monitorType = newType;
    }

    public final void setSessionId(String newSessionId) {
        sessionId = newSessionId;
        // Both AppState selections receive the same value, so code reading either one sees the
        // latest session set here.
        AppState.selectedMonitoringId = newSessionId;
        AppState.selectedSessionId = newSessionId;
    }

    public final void setEdd(String newEdd) {
        edd = newEdd.trim();
    }

    public final void setSignificantInfo(String newSignificantInfo) {
        significantInfo = newSignificantInfo;
    }
}
