package com.garlelia.physicianph.model;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Blood pressure request. Only the patient id, the logged-in user id and the token reach the XML.
 * The date, time, source and value fields stay on the object only.
 */
public final class BloodPressureRequest extends XmlRequest implements Serializable {

    private String patientId;
    private String dataDate;
    private String dataTime;
    private String dataSource;
    private String dataValue;

    /**
     * The time, source and value fields are left null here.
     */
    public BloodPressureRequest() {
        patientId = "";
        dataDate = "";
    }

    public final void setPatientId(String patId) {
        patientId = patId;
        String s = "PatientData ID:" + patId;
    }

    public final String getDataDate() {
        return dataDate;
    }

    public final void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }

    public final String getDataTime() {
        return dataTime;
    }

    public final void setDataTime(String dataTime) {
        this.dataTime = dataTime;
    }

    public final String getDataSource() {
        return dataSource;
    }

    public final void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public final String getDataValue() {
        return dataValue;
    }

    public final void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    @Override
    public final String toXml() {
        return buildPatientRequest(patientId);
    }

    /**
     * These static collections are shared by every instance, so their contents outlive any single
     * request.
     */
    public static ArrayList records = new ArrayList();
    public static HashMap<String, ArrayList<BloodPressureRequest>> recordMap = new HashMap<String, ArrayList<BloodPressureRequest>>();

    /**
     * Values are written unescaped. A null patient id, user id or token makes StringWriter.write
     * throw, and the catch below then returns whatever was written before it.
     */
    private static String buildPatientRequest(String patientId) {

        StringWriter sw = new StringWriter();

        try {
            sw.write("<BPRequest xmlns=\"http://schemas.datacontract.org/2004/07/Cloud_hRestFullWcfService\">");
            sw.write("<PatientID>");
            sw.write(patientId);
            sw.write("</PatientID>");
            sw.write("<LoginUserId>");
            sw.write(AppState.loginUserId);
            sw.write("</LoginUserId>");
            sw.write("<Token>");
            sw.write(AppState.token);
            sw.write("</Token>");
            sw.write("</BPRequest>");
        } catch (Exception e) {

            String s = "Err in Login writeXml: " + e;
        }

        return sw.toString();
    }
}
