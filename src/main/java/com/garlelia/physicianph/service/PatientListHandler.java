/*
 * Requests a physician's patient list and parses the XML reply into one static PhysicianPatients
 * shared by all instances. NewDataSet starts a fresh list, and each Table element is one patient.
 * Its start tag opens the field list, the end tags inside it set one field each through the
 * setters, and the Table end tag appends the fields as a row and clears them. Names are matched
 * case-insensitively by local name, and getPatientRows returns the collected rows.
 */
package com.garlelia.physicianph.service;

import com.garlelia.physicianph.model.PhysicianPatients;
import com.garlelia.physicianph.util.AppUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public final class PatientListHandler extends WebserviceResponseHandler {

	private static PhysicianPatients patientListData = null;

	public static PhysicianPatients getPatientListData() {
		if(patientListData == null) {
			patientListData = new PhysicianPatients();
		}
		return patientListData;
	}

	/**
	 * Unlike getPatientListData, it does not create the object, so it throws NullPointerException
	 * if called before a save or a parse.
	 */
	public static ArrayList getPatientRows() {
		return patientListData.getPatients();
	}

	public final void savePatientList(String physicianId, String deallocated, String noOfPatients, String recordCount) {
		if(patientListData == null) {
			patientListData = new PhysicianPatients();
		}
		// setIds stores all four arguments as given; the file name below uses only two of them.
		patientListData.setIds(physicianId, deallocated, noOfPatients, recordCount);

		request = patientListData;
		// The patient and record counts are not part of the file name, so requests of the same tab
		// share one file.
		fileName = "patients_" + physicianId + "_" + deallocated;
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		PhysicianPatients r = patientListData;
		try {

			// XML Subelement End
			expectText = false;

			// Both status and Status_Code set the service code, so whichever closes later wins.
			if (localName.equalsIgnoreCase("status")) {
				r.setServiceCode(currentText);
			} else if (localName.equalsIgnoreCase("Status_Code")) {
				r.setServiceCode(currentText);
			} else if (localName.equalsIgnoreCase("PatientID")) {
				r.setPatientId(currentText);
			} else if (localName.equalsIgnoreCase("PatientFirstName")) {
				r.setPatientName(currentText);
			} else if (localName.equalsIgnoreCase("Criticality")) {
				r.setCriticality(currentText);
			} else if (localName.equalsIgnoreCase("Age")) {
				// Empty or non-numeric text gives 0, as for WeekOfPreg.
				r.setAge(AppUtils.parseIntSafe(currentText));
			} else if (localName.equalsIgnoreCase("Trimester")) {
				r.setTrimester(AppUtils.parseIntSafe(currentText));
			} else if (localName.equalsIgnoreCase("WeekOfPreg")) {
				r.setWeek(AppUtils.parseIntSafe(currentText));
			} else if (localName.equalsIgnoreCase("HospitalName")) {
				r.setHospitalName(currentText);
			} else if (localName.equalsIgnoreCase("BranchDesc")) {
				r.setHospitalBranch(currentText);
			} else if (localName.equalsIgnoreCase("Condition")) {
				r.setHealthCondition(currentText);
			} else if (localName.equalsIgnoreCase("ReceivedDate")) {
				r.setDataReceivedDate(currentText);
			}

			else if (localName.equalsIgnoreCase("FavouritePatient")) {
				r.setFavorite(currentText);
			} else if (localName.equalsIgnoreCase("PhotoAvailableFlag")) {
				r.setPhotoAvailableFlag(currentText);
			} else if (localName.equalsIgnoreCase("DisconnectedFlag")) {
				r.setDisconnectedFlag(currentText);
			} else if (localName.equalsIgnoreCase("EDD")) {
				r.setEdd(currentText);
			} else if (localName.equalsIgnoreCase("AlertTime")) {
				r.setAlertTime(currentText);
			} else if (localName.equalsIgnoreCase("MonitorGlucose")) {
				r.setMonitorGlucose(currentText);
			} else if (localName.equalsIgnoreCase("MonitorBP")) {
				r.setMonitorBp(currentText);
			} else if (localName.equalsIgnoreCase("Table")) {

				// add row to data list
				ArrayList a = r.getPatientFields();
				String x = "----Size2 :" + a.size();

				// The row is added before clearPatientFields runs, so the next Table starts from
				// an empty field list. The next Table start tag also calls initPatientFields.
				r.addPatient(a);
				r.clearPatientFields();
			}

			currentText = "";
		} catch (Exception ex) {
		}
	}

	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		try {
			expectText = true;
			if (localName.equalsIgnoreCase("NewDataSet")) {

				// start a fresh new list
				if(patientListData == null) {
					patientListData = new PhysicianPatients();
				}
				// clearLists drops the rows of the previous reply, and initPatientFields prepares
				// the fields for the first Table.
				patientListData.clearLists();
				patientListData.initPatientFields();

			} else if (localName.equalsIgnoreCase("Table")) {
				// Uses patientListData without a null check, so NewDataSet or a save must have
				// created it.
				patientListData.initPatientFields();
			}

		} catch (Exception ex) {
		}
	}

}
