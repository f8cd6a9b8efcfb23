/*
 * Builds the past-history query for the static patient id and collects session rows. The setters
 * fill a four-slot fields list, and addRecord appends finished rows to records. A fresh row needs
 * clearFields followed by initFields, because initFields builds a list only when fields is null.
 */
package com.garlelia.physicianph.model;

import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Past-history request; each past session becomes a row of four fields. The patient id is static,
 * so every instance sends the same id.
 */
public final class PastHistoryRequest extends XmlRequest {

    private ArrayList fields;

    private static String patientId = "";

    private ArrayList records;

    public PastHistoryRequest() {
        records = new ArrayList();
        // Built at construction so that the field setters have slots to write to from the start.
        initFields();
    }

    public static void setPatientId(String patId) {

        patientId = patId;
    }

    public final void clearFields() {
        // Drops the reference instead of emptying the list, so a list already passed to addRecord
        // keeps its values. Setters called before the next initFields throw NullPointerException.
        fields = null;
    }

    public final void initFields() {

        if (fields == null) {

            fields = new ArrayList();

            for (int i = 0; i < 4; i++) {
                // Slots are fixed by the setters: 0 monitoring id, 1 session created, 2 record
                // count, 3 duration.
                fields.add(i, "");
            }
        }
    }

    public final void setMonitoringId(String data) {
        fields.set(0, data);
    }

    public final void setSessionCreated(String data) {

        // Removes every ":000" as a regex match, so "10:15:30:000" becomes "10:15:30".
        data = data.replaceAll(":000", "");
        fields.set(1, data);
    }

    public final void addRecord(ArrayList record) {
        records.add(record);
    }

    public final void setRecordCount(String data) {
        fields.set(2, data);
    }

    @Override
    public final String toXml() {
        return buildPatientDataXml(patientId);
    }

    public final ArrayList getRecords() {
        return records;
    }

    public final ArrayList getFields() {
        return fields;
    }

    private static String buildPatientDataXml(String patientId) {

        StringWriter sw = new StringWriter();

        try {
            sw.write("<PatientData xmlns=\"http://schemas.datacontract.org/2004/07/Cloud_hRestFullWcfService\">");
            sw.write("<PatientID>");
            // Uses the static id, the last one set on any instance.
            sw.write(patientId);
            sw.write("</PatientID>");
            sw.write("<LoginUserId>");
            sw.write(AppState.loginUserId);
            sw.write("</LoginUserId>");
            sw.write("<Token>");
            sw.write(AppState.token);
            sw.write("</Token>");
            sw.write("</PatientData>");
        } catch (Exception e) {
        }

        return sw.toString();
    }

    public final void setDuration(String data) {
        fields.set(3, data);
    }

}
