/*
 * Holds one glucose reading per instance: its date, level, source and meal code. Its
 * GlucoseRequest query carries only the patient id and the login user id and token from AppState,
 * so the reading fields never reach the XML. The static records list and recordMap are shared
 * across every instance.
 */
package com.garlelia.physicianph.model;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

public final class GlucoseRequest extends XmlRequest implements Serializable {

    private String patientId;
    private String glucoseDate;
    private String glucoseLevel;
    private String glucoseSource;
    private String mealCode;

    public GlucoseRequest() {
        // Every field starts empty, so the getters return "" rather than null until a setter runs.
        patientId = "";
        glucoseDate = "";
        glucoseLevel = "";
        glucoseSource = "";
        mealCode = "";
    }

    public final void setPatientId(String patId) {
        patientId = patId;
    }

    public final String getGlucoseDate() {
        return glucoseDate;
    }

    public final void setGlucoseDate(String date) {
        glucoseDate = date;
    }

    public final String getGlucoseLevel() {
        return glucoseLevel;
    }

    public final void setGlucoseLevel(String level) {
        glucoseLevel = level;
    }

    public final String getMealCode() {
        return mealCode;
    }

    public final void setGlucoseSource(String source) {
        glucoseSource = source;
    }

    public final void setMealCode(String code) {
        mealCode = code;
    }

    @Override
    public final String toXml() {
        return buildGlucoseXml(patientId);
    }

    public static ArrayList records = new ArrayList();
    /**
     * Groups instances of this class in lists under a String key; it is static, so it persists
     * beyond any one request.
     */
    public static HashMap<String, ArrayList<GlucoseRequest>> recordMap = new HashMap<String, ArrayList<GlucoseRequest>>();

    private static String buildGlucoseXml(String patientId) {

        StringWriter sw = new StringWriter();

        // An exception while writing is swallowed, and the partial text is returned.
        try {
            sw.write("<GlucoseRequest xmlns=\"http://schemas.datacontract.org/2004/07/Cloud_hRestFullWcfService\">");
            sw.write("<PatientID>");
            // The patient id is read when toXml runs, so setPatientId has to come first.
            sw.write(patientId);
            sw.write("</PatientID>");
            sw.write("<LoginUserId>");
            sw.write(AppState.loginUserId);
            sw.write("</LoginUserId>");
            sw.write("<Token>");
            sw.write(AppState.token);
            sw.write("</Token>");
            sw.write("</GlucoseRequest>");
        } catch (Exception e) {
        }

        return sw.toString();
    }
}
