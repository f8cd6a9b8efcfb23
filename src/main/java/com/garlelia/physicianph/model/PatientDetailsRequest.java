package com.garlelia.physicianph.model;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;

public final class PatientDetailsRequest extends XmlRequest implements Serializable {
    private String monitorId = "";
    private String patientId = "";
    private ArrayList records = new ArrayList();
    private PatientProfile currentRecord = null;

    private static String buildXml(String patientId, String monitorId) {
        StringWriter writer = new StringWriter();
        try {
            writer.write("<PatientDetails xmlns=" + "\"http://schemas.datacontract.org/2004/07/Cloud_hRestFullWcfService\">");

            writer.write("<PatientID>");
            writer.write(patientId);
            writer.write("</PatientID>");

            writer.write("<MonitorID>");
            writer.write(monitorId);
            writer.write("</MonitorID>");

            writer.write("<LoginUserId>");
            writer.write(AppState.loginUserId);
            writer.write("</LoginUserId>");

            writer.write("<Token>");
            writer.write(AppState.token);
            writer.write("</Token>");

            writer.write("</PatientDetails>");
        } catch (Exception e) {
            String msg = "Err in Login writeXml: " + e;
        }

        return writer.toString();
    }

    public final void setPatientId(String newPatId) {
        patientId = newPatId;
        String msg = "MedicalData SessionID:" + monitorId;
    }

    public final void setIds(String patId, String monitId) {
        patientId = patId;
        monitorId = monitId;
    }

    @Override
    public final String toXml() {
        return buildXml(patientId, monitorId);
    }

    private PatientProfile ensureRecord() {
        if (currentRecord == null) {
            currentRecord = new PatientProfile();
        }

        return currentRecord;
    }

    public final void reset() {
        records = new ArrayList();
        currentRecord = null;
    }

    public final void setRecordField1(String nameVal) {
        ensureRecord().setPatientName(nameVal);
    }

    public final void setRecordField2(String dobVal) {
        ensureRecord().setPatientBirthDate(dobVal);
    }

    public final void setRecordField3(String genderVal) {
        ensureRecord().setPatientGender(genderVal);
    }

    public final void setRecordField4(String addrVal) {
        ensureRecord().setPatientAddress(addrVal);
    }

    public final void setRecordField5(String phoneVal) {
        ensureRecord().setPatientPhone(phoneVal);
    }

    public final void setRecordField6(String emailVal) {
        ensureRecord().setPatientEmail(emailVal);
    }

    public final void setRecordField7(String cityVal) {
        ensureRecord().setPatientCity(cityVal);
    }

    public final void setRecordField8(String countryVal) {
        ensureRecord().setPatientCountry(countryVal);
    }

    public final void setRecordField9(String natlVal) {
        ensureRecord().setPatientNationality(natlVal);
    }

    public final void setRecordField10(String idNumVal) {
        ensureRecord().setPatientIdNumber(idNumVal);
    }

    public final void setRecordField11(String maritalVal) {
        ensureRecord().setPatientMaritalStatus(maritalVal);
    }

    public final void setRecordField12(String occVal) {
        ensureRecord().setPatientOccupation(occVal);
    }

    public final void setRecordField13(String bloodVal) {
        ensureRecord().setPatientBloodType(bloodVal);
    }

    public final void setRecordField14(String allergyVal) {
        ensureRecord().setPatientAllergies(allergyVal);
    }

    public final void setRecordField15(String medVal) {
        ensureRecord().setPatientMedications(medVal);
    }

    public final void setRecordField16(String noteVal) {
        ensureRecord().setPatientNotes(noteVal);
    }

    public final void setRecordField17(String statusVal) {
        ensureRecord().setPatientStatus(statusVal);
    }

    public final void addRecord() {
        if (currentRecord != null) {
            records.add(currentRecord);
        }

        currentRecord = null;
    }

    public final void startRecord() {
        currentRecord = new PatientProfile();
    }

    public final ArrayList getRecords() {
        return records;
    }
}
