package com.garlelia.physicianph.model;

import java.io.Serializable;

/**
 * Plain holder for patient details. After construction every field is an empty string rather than
 * null.
 */
public final class PatientProfile implements Serializable {

    private String patientName;
    private String patientBirthDate;
    private String patientGender;
    private String patientAddress;
    private String patientPhone;
    private String patientEmail;
    private String patientCity;
    private String patientCountry;
    private String patientNationality;
    private String patientIdNumber;
    private String patientMaritalStatus;
    private String patientOccupation;
    private String patientBloodType;
    private String patientAllergies;
    private String patientMedications;
    private String patientNotes;
    private String patientStatus;

    public PatientProfile() {

        patientName = null;
        patientBirthDate = null;
        patientGender = null;
        patientAddress = null;
        patientPhone = null;
        patientEmail = null;
        patientCity = null;
        patientCountry = null;
        patientNationality = null;
        patientIdNumber = null;
        patientMaritalStatus = null;
        patientOccupation = null;
        patientBloodType = null;
        patientAllergies = null;
        patientMedications = null;
        patientNotes = null;
        patientStatus = null;

        // The second round of assignments overwrites the nulls above, so each getter returns an
        // empty string until its setter is called.
        patientName = "";
        patientBirthDate = "";
        patientGender = "";
        patientAddress = "";
        patientPhone = "";
        patientEmail = "";
        patientCity = "";
        patientCountry = "";
        patientNationality = "";
        patientIdNumber = "";
        patientMaritalStatus = "";
        patientOccupation = "";
        patientBloodType = "";
        patientAllergies = "";
        patientMedications = "";
        patientNotes = "";
        patientStatus = "";
    }

    public final String getPatientName() {
        return patientName;
    }

    public final void setPatientName(String patName) {
        patientName = patName;
    }

    public final String getPatientBirthDate() {
        return patientBirthDate;
    }

    public final void setPatientBirthDate(String date) {
        patientBirthDate = date;
    }

    public final String getPatientAddress() {
        return patientAddress;
    }

    /**
     * The gender and blood type have setters but no getters.
     */
    public final void setPatientGender(String sex) {
        patientGender = sex;
    }

    public final String getPatientPhone() {
        return patientPhone;
    }

    public final void setPatientAddress(String address) {
        patientAddress = address;
    }

    public final String getPatientEmail() {
        return patientEmail;
    }

    public final void setPatientPhone(String phone) {
        patientPhone = phone;
    }

    public final String getPatientCity() {
        return patientCity;
    }

    public final void setPatientEmail(String email) {
        patientEmail = email;
    }

    public final String getPatientCountry() {
        return patientCountry;
    }

    public final void setPatientCity(String city) {
        patientCity = city;
    }

    public final String getPatientNationality() {
        return patientNationality;
    }

    public final void setPatientCountry(String pCountry) {
        patientCountry = pCountry;
    }

    public final String getPatientIdNumber() {
        return patientIdNumber;
    }

    public final void setPatientNationality(String n) {
        patientNationality = n;
    }

    public final String getPatientMaritalStatus() {
        return patientMaritalStatus;
    }

    public final void setPatientIdNumber(String id) {
        patientIdNumber = id;
    }

    public final void setPatientMaritalStatus(String status) {
        patientMaritalStatus = status;
    }

    public final String getPatientOccupation() {
        return patientOccupation;
    }

    public final String getPatientAllergies() {
        return patientAllergies;
    }

    public final void setPatientOccupation(String job) {
        patientOccupation = job;
    }

    public final String getPatientMedications() {
        return patientMedications;
    }

    public final void setPatientBloodType(String bType) {
        patientBloodType = bType;
    }

    public final String getPatientNotes() {
        return patientNotes;
    }

    public final void setPatientAllergies(String allergies) {
        patientAllergies = allergies;
    }

    public final String getPatientStatus() {
        return patientStatus;
    }

    public final void setPatientMedications(String med) {
        patientMedications = med;
    }

    public final void setPatientNotes(String notes) {
        patientNotes = notes;
    }

    public final void setPatientStatus(String status) {
        this.patientStatus = status;
    }
}
