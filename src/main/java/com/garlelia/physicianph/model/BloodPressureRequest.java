/*
 * Holds one blood-pressure reading per instance and builds a BPRequest query. The query's values
 * are the patient id plus the login user id and token read from AppState at call time. The static
 * records list and recordMap are shared by every instance, and nothing in this class clears them.
 */
package com.garlelia.physicianph.model;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Blood pressure request. Only the patient id, the logged-in user id and the token reach the XML.
 * The date, systolic, diastolic and pulse fields stay on the object only.
 */
public final class BloodPressureRequest extends XmlRequest implements Serializable {

    private String patientId;
    private String dataDate;
    private String systolic;
    private String diastolic;
    private String pulse;

    /**
     * The systolic, diastolic and pulse fields are left null here.
     */
    public BloodPressureRequest() {
        // Starts empty rather than null, so toXml before setPatientId writes an empty PatientID
        // element.
        patientId = "";
        dataDate = "";
    }

    public final void setPatientId(String patId) {
        patientId = patId;
    }

    public final String getDataDate() {
        return dataDate;
    }

    public final void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }

    public final String getSystolic() {
        return systolic;
    }

    public final void setSystolic(String systolic) {
        this.systolic = systolic;
    }

    public final String getDiastolic() {
        return diastolic;
    }

    public final void setDiastolic(String diastolic) {
        this.diastolic = diastolic;
    }

    public final String getPulse() {
        return pulse;
    }

    public final void setPulse(String pulse) {
        this.pulse = pulse;
    }

    @Override
    public final String toXml() {
        return buildPatientRequest(patientId);
    }

    /**
     * Raw list, so the type of its elements is not checked. recordMap groups instances of this
     * class in lists under a String key.
     */
    public static ArrayList records = new ArrayList();
    public static HashMap<String, ArrayList<BloodPressureRequest>> recordMap = new HashMap<String, ArrayList<BloodPressureRequest>>();

    private static String buildPatientRequest(String patientId) {

        StringWriter sw = new StringWriter();

        // An exception while writing is swallowed, and the partial text is returned.
        try {
            sw.write("<BPRequest xmlns=\"http://schemas.datacontract.org/2004/07/Cloud_hRestFullWcfService\">");
            sw.write("<PatientID>");
            sw.write(patientId);
            sw.write("</PatientID>");
            sw.write("<LoginUserId>");
            // Login user id and token are taken from AppState at the moment toXml runs, not when
            // the object is built.
            sw.write(AppState.loginUserId);
            sw.write("</LoginUserId>");
            sw.write("<Token>");
            sw.write(AppState.token);
            sw.write("</Token>");
            sw.write("</BPRequest>");
        } catch (Exception e) {
        }

        return sw.toString();
    }
}
