/*
 * Carries a session-history request for one monitoring session, together with the values parsed
 * from its reply. toXml serializes only the patient id, session id, monitoring count and last
 * record id, plus the AppState login user id and token. The other fields, such as traces, sample
 * rates and means, are filled by setters and read back through getters. Annotations are two-slot
 * lists: initAnnotation creates the working one, two setters fill its slots, and addAnnotation
 * appends a list given by the caller to annotations.
 */
package com.garlelia.physicianph.model;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;

public final class MonitorDataRequest extends XmlRequest implements Serializable {
    private String sessionId = "";
    private String patientId = "";
    private String dataRecDate = "";
    private String meanMhr = "";
    private String meanFhr = "";
    private String meanUa = "";
    private String meanMmr = "";
    private String fhr = "";
    private String fhrSampleRate = "";
    private String mhr = "";
    private String mhrSampleRate = "";
    private String mmr = "";
    private String mmrSampleRate = "";
    private String toco = "";
    private String tocoSampleRate = "";
    private String duration = "";
    private String recordCount = "";
    private String lastRecordId = "";
    private String monitoringCount = "";
    private String sessionCreatedDate = "";
    /**
     * The collected annotation lists, appended by addAnnotation in call order.
     */
    private ArrayList annotations = new ArrayList();
    /**
     * The working annotation: index 0 holds the value and index 1 the x-axis position. It is null
     * until initAnnotation runs and again after reset.
     */
    private ArrayList annotation = null;

    /**
     * The four values passed in and AppState's login user id and token are written unescaped in
     * this element order. A null makes a write throw; the swallowed exception leaves the output
     * cut off at that point.
     */
    private static String buildXml(String patId, String sessId, String monitorCount, String lastId) {
        StringWriter writer = new StringWriter();
        try {
            writer.write("<session_history xmlns=" +
                         "\"http://schemas.datacontract.org/2004/07/Cloud_hRestFullWcfService\">");

            writer.write("<patient_id>");
            writer.write(patId);
            writer.write("</patient_id>");

            writer.write("<session_id>");
            writer.write(sessId);
            writer.write("</session_id>");

            writer.write("<monitoring_count>");
            writer.write(monitorCount);
            writer.write("</monitoring_count>");

            writer.write("<monitoring_record_last_id>");
            writer.write(lastId);
            writer.write("</monitoring_record_last_id>");

            writer.write("<LoginUserId>");
            writer.write(AppState.loginUserId);
            writer.write("</LoginUserId>");

            writer.write("<Token>");
            writer.write(AppState.token);
            writer.write("</Token>");

            writer.write("</session_history>");
        } catch (Exception e) {
        }

        return writer.toString();
    }

    public final void setPatientId(String newPatId) {
        patientId = newPatId;
    }

    /**
     * Sets only the fields that toXml sends. The other fields keep whatever an earlier reply left
     * in them until reset runs.
     */
    public final void setIds(String patId, String sessId, String monitorCount, String lastId) {
        patientId = patId;
        sessionId = sessId;
        monitoringCount = monitorCount;
        lastRecordId = lastId;
    }

    @Override
    public final String toXml() {
        return buildXml(patientId, sessionId, monitoringCount, lastRecordId);
    }

    /**
     * Returns every string field to empty, matching a new instance. It swaps in a new annotations
     * list, so lists handed out earlier stay intact. Setting annotation to null lets the next
     * initAnnotation build a fresh list.
     */
    public final void reset() {
        sessionId = "";
        patientId = "";
        dataRecDate = "";
        sessionCreatedDate = "";
        meanMhr = "";
        meanFhr = "";
        meanUa = "";
        meanMmr = "";
        fhr = "";
        fhrSampleRate = "";
        mhr = "";
        mhrSampleRate = "";
        mmr = "";
        mmrSampleRate = "";
        toco = "";
        tocoSampleRate = "";
        duration = "";
        recordCount = "";
        lastRecordId = "";
        monitoringCount = "";
        annotations = new ArrayList();
        annotation = null;
    }

    public final void initAnnotation() {
        // Once the list exists, later calls keep the same list object until reset sets it back to
        // null.
        if (annotation == null) {
            annotation = new ArrayList();

            // The two empty strings give set(0) and set(1) in the setters slots to replace; set on
            // an empty list throws IndexOutOfBoundsException.
            for (int i = 0; i < 2; ++i) {
                annotation.add(i, "");
            }
        }

    }

    /**
     * Needs initAnnotation first; while annotation is null this call throws NullPointerException.
     */
    public final void setAnnotationValue(String newVal) {
        annotation.set(0, newVal);
    }

    /**
     * Fills slot 1, the x-axis position, and has the same precondition as setAnnotationValue.
     */
    public final void setAnnotationXAxis(String newVal) {
        annotation.set(1, newVal);
    }

    public final void addAnnotation(ArrayList dataRecord) {
        annotations.add(dataRecord);
    }

    public final String getDataRecDate() {
        return dataRecDate;
    }

    public final String getSessionCreatedDate() {
        return sessionCreatedDate;
    }

    public final String getMhr() {
        return mhr;
    }

    public final String getFhr() {
        return fhr;
    }

    public final String getMmr() {
        return mmr;
    }

    public final String getToco() {
        return toco;
    }

    /**
     * Returns the working list itself, so later setter calls change what the caller holds.
     */
    public final ArrayList getAnnotation() {
        return annotation;
    }

    public final String getRecordCount() {
        return recordCount;
    }

    public final String getLastRecordId() {
        return lastRecordId;
    }

    public final void setSessionId(String newSessionId) {
        sessionId = newSessionId;
    }

    public final void setDataRecDate(String newDate) {
        dataRecDate = newDate;
    }

    public final void setSessionCreatedDate(String newDate) {
        sessionCreatedDate = newDate;
    }

    public final void setMeanMhr(String newVal) {
        meanMhr = newVal;
    }

    public final void setMeanFhr(String newVal) {
        meanFhr = newVal;
    }

    public final void setMeanUa(String newVal) {
        meanUa = newVal;
    }

    public final void setMeanMmr(String newVal) {
        meanMmr = newVal;
    }

    public final void setFhr(String newVal) {
        fhr = newVal;
    }

    public final void setFhrSampleRate(String newVal) {
        fhrSampleRate = newVal;
    }

    public final void setMhr(String newVal) {
        mhr = newVal;
    }

    public final void setMhrSampleRate(String newVal) {
        mhrSampleRate = newVal;
    }

    public final void setMmr(String newVal) {
        mmr = newVal;
    }

    public final void setMmrSampleRate(String newVal) {
        mmrSampleRate = newVal;
    }

    public final void setToco(String newVal) {
        toco = newVal;
    }

    public final void setTocoSampleRate(String newVal) {
        tocoSampleRate = newVal;
    }

    public final void setDuration(String newVal) {
        duration = newVal;
    }

    public final void setRecordCount(String newVal) {
        recordCount = newVal;
    }

    /**
     * lastRecordId is also what toXml sends as monitoring_record_last_id. A value set from a reply
     * is therefore carried into the next request unless setIds or reset replaces it.
     */
    public final void setLastRecordId(String newVal) {
        lastRecordId = newVal;
    }
}
