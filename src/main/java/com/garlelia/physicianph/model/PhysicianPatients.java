/*
 * Requests a physician's patient list and keeps the rows parsed from the reply. Each row is an
 * ArrayList of strings: the index setters write slots of patientFields, and addPatient appends a
 * row list to patients. filterAndSort builds filteredPatients from patients by text search and
 * insertion sort. syncToDatabase writes each row's id, last-received date, favourite flag and
 * alert time through PatientDao for the tab in AppState, and applyStoredFlags copies stored
 * favourite and view values back into the rows.
 */
package com.garlelia.physicianph.model;

import android.database.Cursor;

import com.garlelia.physicianph.util.AppUtils;
import com.garlelia.physicianph.util.PatientDao;

import java.io.StringWriter;
import java.util.ArrayList;

public final class PhysicianPatients extends XmlRequest {
    private String physicianId = "";
    private String deallocated = "";
    private String noOfPatients = "";
    private String recordCount = "";
    /**
     * patients holds every downloaded row. filteredPatients holds references to those same row
     * lists, chosen and ordered by filterAndSort.
     */
    private ArrayList patients = new ArrayList();
    private ArrayList filteredPatients = new ArrayList();
    /**
     * The slots written by the setters are: 0 id, 1 criticality, 2 name, 3 age, 4 trimester, 5
     * week, 6 hospital, 7 branch, 8 health condition, 9 data-received date, 10 favourite, 11 EDD,
     * 12 photo flag, 13 disconnected flag, 14 alert time, 18 glucose and 19 blood pressure.
     * applyStoredFlags fills 16 and 17.
     */
    private ArrayList patientFields;

    /**
     * Creates the first patientFields list so the setters can be used at once.
     */
    public PhysicianPatients() {
        initPatientFields();
    }

    private static String buildXml(String physId, String deallocVal, String numPatients, String recCount) {
        StringWriter writer = new StringWriter();
        try {
            writer.write("<physicianDetails xmlns=" +
                         "\"http://schemas.datacontract.org/2004/07/Cloud_hRestFullWcfService\">");

            writer.write("<Deallocated>");
            writer.write(deallocVal);
            writer.write("</Deallocated>");

            writer.write("<NoOfPatient>");
            writer.write(numPatients);
            writer.write("</NoOfPatient>");

            writer.write("<physicianID>");
            writer.write(physId);
            writer.write("</physicianID>");

            writer.write("<Record_Count>");
            writer.write(recCount);
            writer.write("</Record_Count>");

            // LoginUserId is filled with the physician id, whereas the other requests use
            // AppState.loginUserId.
            writer.write("<LoginUserId>");
            writer.write(physId);
            writer.write("</LoginUserId>");

            writer.write("<Token>");
            writer.write(AppState.token);
            writer.write("</Token>");

            writer.write("</physicianDetails>");
        } catch (Exception e) {
        }

        return writer.toString();
    }

    public final void setIds(String newPhysicianId, String newDeallocated, String newNoOfPatients, String newRecordCount) {
        physicianId = newPhysicianId;
        deallocated = newDeallocated;
        noOfPatients = newNoOfPatients;
        recordCount = newRecordCount;
    }

    /**
     * Stores the list reference itself, so later changes to that list show up in the stored row.
     */
    public final void addPatient(ArrayList currentPatient) {
        patients.add(currentPatient);
    }

    @Override
    public final String toXml() {
        return buildXml(physicianId, deallocated, noOfPatients, recordCount);
    }

    /**
     * Clears both lists in place, so lists handed out earlier by getPatients or
     * getFilteredPatients are emptied too.
     */
    public final void clearLists() {
        if (patients != null) {
            patients.clear();
        }

        if (filteredPatients != null) {
            filteredPatients.clear();
        }
    }

    /**
     * Dropping the reference instead of clearing the list leaves a row already passed to
     * addPatient unchanged. initPatientFields must run before the next setter, which would
     * otherwise throw NullPointerException.
     */
    public final void clearPatientFields() {
        patientFields = null;
    }

    /**
     * Numeric setters store the text form, because every slot is read back as a String by
     * filterAndSort and the casts in the other methods.
     */
    public final void setAge(int age) {
        patientFields.set(3, String.valueOf(age));
    }

    public final void setTrimester(int trimester) {
        patientFields.set(4, String.valueOf(trimester));
    }

    public final void setPatientId(String val) {
        patientFields.set(0, val);
    }

    public final void setCriticality(String crit) {
        patientFields.set(1, crit);
    }

    public final void setPatientName(String name) {
        patientFields.set(2, name);
    }

    public final void setWeek(int val) {
        patientFields.set(5, String.valueOf(val));
    }

    public final void setHospitalName(String hospital) {
        patientFields.set(6, hospital);
    }

    public final void setHospitalBranch(String branch) {
        patientFields.set(7, branch);
    }

    public final void setHealthCondition(String cond) {
        patientFields.set(8, cond);
    }

    /**
     * Converts the server date with AppUtils.toIsoDateTime before storing it in slot 9, which
     * syncToDatabase reads as the last-received date.
     */
    public final void setDataReceivedDate(String dateDataRec) {
        dateDataRec = AppUtils.toIsoDateTime(dateDataRec);
        patientFields.set(9, dateDataRec);
    }

    /**
     * "true" in any case, or "1", becomes TRUE; anything else becomes FALSE. A null val throws
     * NullPointerException.
     */
    public final void setFavorite(String val) {
        if (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("1")) {
            patientFields.set(10, "TRUE");
        } else {
            patientFields.set(10, "FALSE");
        }

    }

    public final void setEdd(String val) {
        patientFields.set(11, val);
    }

    public final void setPhotoAvailableFlag(String val) {
        patientFields.set(12, val);
    }

    public final void setDisconnectedFlag(String val) {
        patientFields.set(13, val);
    }

    public final void setAlertTime(String val) {
        patientFields.set(14, val);
    }

    /**
     * Null and "0" are both stored as "0"; any other value is stored as given.
     */
    public final void setMonitorGlucose(String val) {
        if (val == null || val.equalsIgnoreCase("0")) {
            val = "0";
        }

        patientFields.set(18, val);
    }

    public final void setMonitorBp(String val) {
        if (val == null || val.equalsIgnoreCase("0")) {
            val = "0";
        }

        patientFields.set(19, val);
    }

    public final ArrayList getFilteredPatients() {
        return filteredPatients;
    }

    public final ArrayList getPatients() {
        return patients;
    }

    public final ArrayList getPatientFields() {
        return patientFields;
    }

    /**
     * Reads slot 0 of each downloaded row in list order, and returns an empty array when there are
     * no patients.
     */
    public final String[] getPatientIds() {
        int numPatients = patients.size();
        String[] patIds = new String[numPatients];

        for (int i = 0; i < numPatients; ++i) {
            ArrayList patientList = (ArrayList) patients.get(i);
            patIds[i] = (String) patientList.get(0);
        }

        return patIds;
    }

    /**
     * Twenty empty strings give every index setter a slot to replace. Once the list exists, this
     * call does nothing, so setters keep filling the same list until clearPatientFields drops it.
     */
    public final void initPatientFields() {
        if (patientFields == null) {
            patientFields = new ArrayList();

            for (int i = 0; i < 20; ++i) {
                patientFields.add(i, "");
            }
        }

    }

    /**
     * Rebuilds filteredPatients from scratch. A row is kept when its name, branch and health
     * condition (slots 2, 7 and 8), joined by spaces and lower-cased, contain the lower-cased
     * searchKey, so an empty key keeps every row. searchKey must not be null, and indexToSort
     * picks the slot that is compared.
     */
    public final void filterAndSort(int indexToSort, boolean sortAsc, String searchKey) {
        filteredPatients.clear();
        if (patients != null) {
            int numPatients = patients.size();

            for (int ix = 0; ix < numPatients; ++ix) {
                int filteredCount = filteredPatients.size();
                ArrayList currentPatient = (ArrayList) patients.get(ix);
                String lookup = currentPatient.get(2) + " " + currentPatient.get(7) + " " +
                        currentPatient.get(8);
                lookup = lookup.toLowerCase();
                searchKey = searchKey.toLowerCase();
                if (lookup.contains(searchKey)) {
                    boolean addFlag = false;

                    // Insertion sort into the filtered list
                    for (int i = 0; i < filteredCount; ++i) {
                        ArrayList existingPatient = (ArrayList) filteredPatients.get(i);
                        String existingValue = (String) existingPatient.get(indexToSort);
                        String newValue = (String) currentPatient.get(indexToSort);
                        int result = existingValue.compareToIgnoreCase(newValue);
                        // Ascending order puts the new row before the first kept row whose value
                        // compares greater, ignoring case. With Ann and Cy kept, Bo is compared
                        // with Ann (negative), then Cy (positive), and lands at index 1. Values
                        // compare as text, so "10" sorts before "9", and equal values keep their
                        // download order.
                        if (result > 0 && sortAsc) {
                            filteredPatients.add(i, currentPatient);
                            addFlag = true;
                            break;
                        }

                        // Descending mirrors the ascending case: the row goes before the first
                        // kept row whose value is smaller.
                        if (result < 0 && !sortAsc) {
                            filteredPatients.add(i, currentPatient);
                            addFlag = true;
                            break;
                        }
                    }

                    // Reached when no place was found, including the first match when
                    // filteredCount is zero, so the row goes last.
                    if (!addFlag) {
                        filteredPatients.add(currentPatient);
                    }
                }
            }

        }
    }

    /**
     * Resets PatientDao's update counters first. Each row is then updated by id for the current
     * tab, and inserted when updatePatient returns false; deleteDeactivated runs once after all
     * rows for that same tab.
     */
    public final void syncToDatabase() {
        PatientDao.resetUpdateCounters();
        int patientCount = patients.size();

        for (int i = 0; i < patientCount; ++i) {
            ArrayList currentPatient = (ArrayList) patients.get(i);
            String patientId = (String) currentPatient.get(0);
            String lastReceived = (String) currentPatient.get(9);
            String favorite = (String) currentPatient.get(10);
            String alertTime = (String) currentPatient.get(14);
            boolean rowExists = PatientDao.updatePatient(patientId, lastReceived, favorite, alertTime, AppState.selectedTabPosition);
            if (!rowExists) {
                PatientDao.insertPatient(patientId, lastReceived, favorite, alertTime,
                        AppState.selectedTabPosition);
            }
        }

        PatientDao.deleteDeactivated(AppState.selectedTabPosition);
    }

    /**
     * Compares slot 0 case-insensitively with the downloaded rows. It returns false for null or
     * when no row matches.
     */
    public final boolean hasPatient(String newPatId) {
        if (newPatId != null && newPatId != "") {
            int numPatients = patients.size();

            for (int i = 0; i < numPatients; ++i) {
                if (((String) ((ArrayList) patients.get(i)).get(0)).equalsIgnoreCase(newPatId)) {
                    // Both outcomes report the patient as present
                    if (!((String) ((ArrayList) patients.get(i)).get(12)).equalsIgnoreCase("0")) {
                        return true;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Expects the cursor to have _id, FAVORITE, LAST_RECEIVED_VIEW and ALERT_TIME_VIEW columns. It
     * first rebuilds filteredPatients unfiltered and sorted by id ascending. Then, for each cursor
     * row, it finds the patient with the same id, copies the favourite value into slot 10 and the
     * two view columns into slots 16 and 17.
     */
    public final void applyStoredFlags() {
        Cursor cursor = PatientDao.queryPatientList();
        cursor.moveToFirst();
        filterAndSort(0, true, "");
        // This is the same object as filteredPatients, and its rows are the lists held in
        // patients, so the set calls below change the downloaded rows themselves.
        ArrayList tempPatientList = filteredPatients;
        int colIdIx = cursor.getColumnIndex("_id");
        int colFavoriteIx = cursor.getColumnIndex("FAVORITE");
        int colLastReceivedViewIx = cursor.getColumnIndex("LAST_RECEIVED_VIEW");
        int colAlertTimeViewIx = cursor.getColumnIndex("ALERT_TIME_VIEW");
        int patientCount = tempPatientList.size();
        if (cursor.moveToFirst()) {
            int i = 0;
            do {
                boolean updated = false;

                // Search circularly, starting after the previous match
                for (int j = 0; j < patientCount && !updated; ++j) {
                    // i carries over between cursor rows and wraps to 0, so each search starts at
                    // the previous match and still visits every row once. With three rows and the
                    // last match at index 1, the next cursor row checks indexes 1, 2, then 0.
                    if (i >= patientCount) {
                        i = 0;
                    }

                    ArrayList patientList = (ArrayList) tempPatientList.get(i);
                    if (((String) patientList.get(0)).equalsIgnoreCase(cursor.getString(colIdIx))) {
                        patientList.set(10, cursor.getString(colFavoriteIx));
                        patientList.set(16, cursor.getString(colLastReceivedViewIx));
                        patientList.set(17, cursor.getString(colAlertTimeViewIx));
                        updated = true;
                    }

                    if (!updated) {
                        ++i;
                    }
                }
            } while (cursor.moveToNext());
        }
        // The cursor is opened in this method, so it is closed here once every row has been read.
        cursor.close();
    }

    /**
     * Empties the shown list only; the downloaded rows stay until the next download.
     */
    public final void clearPatientList() {
        filteredPatients.clear();
    }

    /**
     * Takes the stored favourite and seen flags into the rows, then filters and sorts them.
     */
    public final void savePatientList(int indexToSort, boolean sortAsc, String searchKey) {
        // applyStoredFlags leaves filteredPatients unfiltered and sorted by id, so filterAndSort
        // must follow to apply the caller's sort and search.
        applyStoredFlags();
        filterAndSort(indexToSort, sortAsc, searchKey);
    }
}
