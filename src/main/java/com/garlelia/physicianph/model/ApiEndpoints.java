/*
 * Central table of the web-service addresses. Each URL is the host, the shared service path and
 * one operation's own path joined into a single string, and each public static getter returns one
 * of these strings unchanged. Callers read the strings when they build requests, and nothing in
 * the class can replace a URL once the class is loaded. A boolean flag, set to true here, is
 * exposed through isLive.
 */
package com.garlelia.physicianph.model;

public final class ApiEndpoints {

    /**
     * Every URL below is joined once at class load, so changing host later does not change them.
     * The system property physicianph.service.host, read then, points the app at another server.
     */
    private static String host = System.getProperty("physicianph.service.host", "https://api.example");
    private static String servicePath = "/ServiceWS/PAFetalService/";
    /**
     * Static fields initialise in declaration order, so this line must stay below host and
     * servicePath and above every URL built from it. Its value is the host followed directly by
     * /ServiceWS/PAFetalService/, with no separator added, so the host must not end in a slash.
     */
    private static String serviceBaseUrl = host + servicePath;

    /**
     * Each URL appends a service file and an operation to the base. This one ends in
     * Authontication.svc/getAuthontication, and the names are kept exactly as the service spells
     * them.
     */
    private static String authUrl = serviceBaseUrl + "Authontication.svc/getAuthontication";
    private static String physicianUrl = serviceBaseUrl + "Physician.svc/getPatientDetailsForPhysician";
    private static String patientDetailsUrl = serviceBaseUrl + "PatientService.svc/getPatientDetails";
    private static String previousSessionUrl = serviceBaseUrl + "PatientService.svc/getPreviousSessionData";
    private static String eventDataUrl = serviceBaseUrl + "PatientService.svc/getEventData";
    private static String insertRemarksUrl = serviceBaseUrl + "PatientService.svc/insertPatientRemarks";
    private static String changePasswordUrl = serviceBaseUrl + "Physician.svc/Changepassword";
    private static String forgotPasswordUrl = serviceBaseUrl + "Authontication.svc/forgotpassword";
    private static String disclaimerUrl = serviceBaseUrl + "Disclamair.svc/getDisclamair";
    private static String favouriteUrl = serviceBaseUrl + "Physician.svc/setFavouritePatient";
    private static String visitInfoUrl = serviceBaseUrl + "PatientService.svc/getPatientVisitInfo";
    private static String pastHistoryUrl = serviceBaseUrl + "PatientService.svc/getPatientPastHistory";
    private static String photoUrl = serviceBaseUrl + "PatientService.svc/getPatientPhotoForPatientId";
    private static String mdsValuesUrl = serviceBaseUrl + "PatientService.svc/getMDSValuesForSession";

    private static String mdsBaselineUrl = serviceBaseUrl + "PatientService.svc/getMDSBaselineValuesForSession";
    private static String glucoseUrl = serviceBaseUrl + "PatientService.svc/getGlucoseValues";
    private static String bpUrl = serviceBaseUrl + "PatientService.svc/getBPValues";

    // Endpoints
    public static String getAuthUrl() {
        // The getters return the stored strings as they are. They do no joining or checking at
        // call time.
        return authUrl;
    }

    public static String getPhysicianUrl() {
        return physicianUrl;
    }

    public static String getPatientDetailsUrl() {
        return patientDetailsUrl;
    }

    public static String getPreviousSessionUrl() {
        return previousSessionUrl;
    }

    public static String getEventDataUrl() {
        return eventDataUrl;
    }

    public static String getInsertRemarksUrl() {
        return insertRemarksUrl;
    }

    public static String getChangePasswordUrl() {
        return changePasswordUrl;
    }

    public static String getForgotPasswordUrl() {
        return forgotPasswordUrl;
    }

    public static String getDisclaimerUrl() {
        return disclaimerUrl;
    }

    public static String getFavouriteUrl() {
        return favouriteUrl;
    }

    public static String getVisitInfoUrl() {
        return visitInfoUrl;
    }

    public static String getPastHistoryUrl() {
        return pastHistoryUrl;
    }

    public static String getPhotoUrl() {
        return photoUrl;
    }

    public static String getMdsValuesUrl() {
        return mdsValuesUrl;
    }

    public static String getGlucoseUrl() {
        return glucoseUrl;
    }

    public static String getBpUrl() {
        return bpUrl;
    }

    // Flags
    private static boolean isLive = true;

    /**
     * The flag starts true and has no setter, so this always returns true.
     */
    public static boolean isLive() {
        return isLive;
    }
}
