package com.garlelia.physicianph.model;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Holds the groups parsed for a session event. Only the patient id and monitoring id go into the
 * XML.
 */
public final class SessionEventRequest extends XmlRequest implements Serializable {

    private String patientId;
    private String monitoringId;
    private ArrayList groups;
    private MonitoringGroup currentGroup;

    public SessionEventRequest() {
        monitoringId = "";
        patientId = "";
        groups = new ArrayList();
        currentGroup = null;
    }

    public final void setPatientAndMonitoring(String patientId, String monitoringId) {
        this.patientId = patientId;
        this.monitoringId = monitoringId;
    }

    public final void setPatientId(String patientId) {
        this.patientId = patientId;
        String s = "MedicalData Pat ID:" + patientId;
    }

    public final void resetGroups() {
        groups = new ArrayList();
        currentGroup = null;
    }

    public final void addGroupCode(String groupCode) {
        ensureCurrentGroup().setGroupCode(groupCode);
    }

    public final ArrayList getGroups() {
        return groups;
    }

    public final void addGroupName(String groupName) {
        ensureCurrentGroup().setGroupName(groupName);
    }

    /**
     * Does nothing if no group is in progress. A group is cleared after committing, so repeat
     * calls never add duplicates.
     */
    public final void commitGroup() {
        if (currentGroup != null) {
            MonitoringGroup g = currentGroup;
            groups.add(g);
        }
        currentGroup = null;
    }

    public final void addGroupNote(String groupNote) {
        ensureCurrentGroup().setGroupNote(groupNote);
    }

    /**
     * Discards any uncommitted group that is still in progress.
     */
    public final void startGroup() {
        currentGroup = new MonitoringGroup();
    }

    /**
     * The value text is stored as the code of the current item in the current group.
     */
    public final void addGroupValue(String valueText) {
        ensureCurrentGroup().addItemCode(valueText);
    }

    /**
     * Commits the current item into the current group. The group itself is not committed until
     * commitGroup is called.
     */
    public final void finishItem() {
        ensureCurrentGroup().commitItem();
    }

    public final void addItemName(String itemName) {
        ensureCurrentGroup().addItemName(itemName);
    }

    public final void startItem() {
        ensureCurrentGroup().startItem();
    }

    public final void addItemValue(String itemValue) {
        ensureCurrentGroup().addItemValue(itemValue);
    }

    @Override
    public final String toXml() {
        return buildSessionEventXml(patientId, monitoringId);
    }

    private static String buildSessionEventXml(String patientId, String monitoringId) {

        StringWriter sw = new StringWriter();

        try {
            sw.write("<Session_Event xmlns=\"http://schemas.datacontract.org/2004/07/Cloud_hRestFullWcfService\">");
            sw.write("<patient_id>");
            sw.write(patientId);
            sw.write("</patient_id>");
            sw.write("<monitoring_id>");
            sw.write(monitoringId);
            sw.write("</monitoring_id>");
            sw.write("<LoginUserId>");
            sw.write(AppState.loginUserId);
            sw.write("</LoginUserId>");
            sw.write("<Token>");
            sw.write(AppState.token);
            sw.write("</Token>");
            sw.write("</Session_Event>");
        } catch (Exception e) {

            String s = "Err in Login writeXml: " + e;
        }

        return sw.toString();
    }

    /**
     * Creates a group on demand, so the item methods work even before startGroup is called.
     */
    private MonitoringGroup ensureCurrentGroup() {
        if (currentGroup == null) {
            currentGroup = new MonitoringGroup();
        }
        return currentGroup;
    }
}
