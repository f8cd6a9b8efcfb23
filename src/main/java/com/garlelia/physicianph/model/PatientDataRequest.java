package com.garlelia.physicianph.model;

import java.io.Serializable;
import java.io.StringWriter;

public final class PatientDataRequest extends XmlRequest implements Serializable {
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
            String msg = "Err in Login writeXml: " + e;
        }

        return writer.toString();
    }

    @Override
    public final String toXml() {
        return buildXml(patientId);
    }

    public final void reset() {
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
        String msg = "PatientData ID:" + newPatId;
    }

    public final String getMobile() {
        return mobile.trim();
    }

    public final void setPatientName(String newName) {
        patientName = newName.trim();
        String msg = "PatientData Name:" + newName;
    }

    public final String getMessengerId() {
        return messengerId;
    }

    public final void setMobile(String mob) {
        mobile = mob.replace('/', '\n');
        String msg = "PatientData Mobile:" + mob;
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
        String msg = "PatientData Blood Grp:" + newBloodGroup;
    }

    public final String getEdd() {
        return edd;
    }

    public final void setWeight(String newWeight) {
        weight = newWeight.trim();
        if (weight != null && !weight.isEmpty()) {
            weight = weight + " kg";
        }

        String msg = "PatientData Wight:" + newWeight;
    }

    public final void setHeight(String newHeight) {
        height = newHeight.trim();
        String msg = "PatientData Height:" + newHeight;
    }

    public final void setSessionTime(String newTime) {
        sessionTime = newTime;
        String msg = "PatientData Session Time:" + newTime;
    }

    public final void setDataReceivedTime(String newTime) {
        dataReceivedTime = newTime;
        String msg = "PatientData Data Received Time:" + newTime;
    }

    public final void setMonitorType(String newType) {
        monitorType = newType;
        String msg = "PatientData Monitor Type:" + newType;
    }

    public final void setSessionId(String newSessionId) {
        sessionId = newSessionId;
        AppState.selectedMonitoringId = newSessionId;
        AppState.selectedSessionId = newSessionId;
        String msg = "PatientData Session ID:" + newSessionId;
    }

    public final void setEdd(String newEdd) {
        edd = newEdd.trim();
        String msg = "PatientData EDD:" + newEdd;
    }

    public final void setSignificantInfo(String newSignificantInfo) {
        significantInfo = newSignificantInfo;
        String msg = "PatientData SignInfo:" + newSignificantInfo;
    }
}
