package com.garlelia.physicianph.model;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Holds the events parsed for a monitoring session. Only the patient id and monitoring id go into the
 * XML.
 */
public final class SessionEventRequest extends XmlRequest implements Serializable {

    private String patientId;
    private String monitoringId;
    private ArrayList events;
    private MonitoringEvent currentEvent;

    public SessionEventRequest() {
        monitoringId = "";
        patientId = "";
        events = new ArrayList();
        currentEvent = null;
    }

    public final void setPatientAndMonitoring(String patientId, String monitoringId) {
        this.patientId = patientId;
        this.monitoringId = monitoringId;
    }

    public final void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public final void resetEvents() {
        events = new ArrayList();
        currentEvent = null;
    }

    public final void setEventCreatedDate(String createdDate) {
        ensureCurrentEvent().setCreatedDate(createdDate);
    }

    public final ArrayList getEvents() {
        return events;
    }

    public final void setEventType(String eventType) {
        ensureCurrentEvent().setEventType(eventType);
    }

    /**
     * Does nothing if no event is in progress. An event is cleared after committing, so repeat
     * calls never add duplicates.
     */
    public final void commitEvent() {
        if (currentEvent != null) {
            MonitoringEvent event = currentEvent;
            events.add(event);
        }
        currentEvent = null;
    }

    public final void setEventDescription(String description) {
        ensureCurrentEvent().setDescription(description);
    }

    /**
     * Discards any uncommitted event that is still in progress.
     */
    public final void startEvent() {
        currentEvent = new MonitoringEvent();
    }

    /**
     * The ID text is stored as the id of the current status info in the current event.
     */
    public final void setStatusInfoId(String id) {
        ensureCurrentEvent().setStatusInfoId(id);
    }

    /**
     * Commits the current status info into the current event. The event itself is not committed until
     * commitEvent is called.
     */
    public final void commitStatusInfo() {
        ensureCurrentEvent().commitStatusInfo();
    }

    public final void setStatusInfoUnit(String unit) {
        ensureCurrentEvent().setStatusInfoUnit(unit);
    }

    public final void startStatusInfo() {
        ensureCurrentEvent().startStatusInfo();
    }

    public final void setStatusInfoData(String data) {
        ensureCurrentEvent().setStatusInfoData(data);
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
        }

        return sw.toString();
    }

    /**
     * Creates an event on demand, so the status-info methods work even before startEvent is called.
     */
    private MonitoringEvent ensureCurrentEvent() {
        if (currentEvent == null) {
            currentEvent = new MonitoringEvent();
        }
        return currentEvent;
    }
}
