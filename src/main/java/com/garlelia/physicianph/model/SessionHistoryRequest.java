/*
 * Builds the session_history query. setRequestParams stores the patient id, session id, monitoring
 * count and last record id, and toXml writes them in that order, followed by the login user id and
 * token from AppState.
 */
package com.garlelia.physicianph.model;

import java.io.StringWriter;

public final class SessionHistoryRequest extends XmlRequest {

    private String patientId;
    private String sessionId;
    private String monitoringCount;
    private String monitoringRecordLastId;

    /**
     * Leaves every field null, so setRequestParams has to run before toXml.
     */
    public SessionHistoryRequest() {
    }

    public final void setRequestParams(String patientId, String sessionId,
                                       String monitoringCount, String lastRecordId) {
        this.patientId = patientId;
        this.sessionId = sessionId;
        this.monitoringCount = monitoringCount;
        // The lastRecordId parameter becomes the monitoring_record_last_id element.
        monitoringRecordLastId = lastRecordId;
    }

    @Override
    public final String toXml() {
        return buildSessionHistoryXml(patientId, sessionId, monitoringCount,
                monitoringRecordLastId);
    }

    private static String buildSessionHistoryXml(String patientId,
                                                 String sessionId, String monitoringCount, String monitoringRecordLastId) {

        StringWriter sw = new StringWriter();

        // An exception while writing is swallowed, and the partial text is returned.
        try {
            sw.write("<session_history xmlns=\"http://schemas.datacontract.org/2004/07/Cloud_hRestFullWcfService\">");
            sw.write("<patient_id>");
            sw.write(patientId);
            sw.write("</patient_id>");
            sw.write("<session_id>");
            sw.write(sessionId);
            sw.write("</session_id>");
            sw.write("<monitoring_count>");
            // Count and last id are strings and are written exactly as passed, without conversion
            // or checks.
            sw.write(monitoringCount);
            sw.write("</monitoring_count>");
            sw.write("<monitoring_record_last_id>");
            sw.write(monitoringRecordLastId);
            sw.write("</monitoring_record_last_id>");
            sw.write("<LoginUserId>");
            sw.write(AppState.loginUserId);
            sw.write("</LoginUserId>");
            sw.write("<Token>");
            sw.write(AppState.token);
            sw.write("</Token>");
            sw.write("</session_history>");
        } catch (Exception e) {
        }

        return sw.toString();
    }

}
