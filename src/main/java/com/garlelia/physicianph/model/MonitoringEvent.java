package com.garlelia.physicianph.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A monitoring event: its creation date, type and description, and its status infos, each built
 * through the setStatusInfo methods.
 */
public final class MonitoringEvent implements Serializable {

    /**
     * createdDate and description have setters only.
     */
    private String createdDate;
    private String eventType;
    private String description;
    private StatusInfo currentStatusInfo;
    /**
     * Holds status infos in commit order. It can hold null entries (see commitStatusInfo).
     */
    private final ArrayList statusInfos = new ArrayList();

    public MonitoringEvent() {
    }

    public final String getEventType() {
        return eventType;
    }

    public final void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * Returns the live list, not a copy.
     */
    public final ArrayList getStatusInfos() {
        return statusInfos;
    }

    public final void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * Adds the current status info even when it is null, for example when commitStatusInfo is called
     * twice in a row. The next set call then starts a fresh one.
     */
    public final void commitStatusInfo() {

        StatusInfo item = currentStatusInfo;
        statusInfos.add(item);
        currentStatusInfo = null;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * Discards any status info that was not committed.
     */
    public final void startStatusInfo() {
        currentStatusInfo = new StatusInfo();
    }

    public final void setStatusInfoId(String id) {
        ensureCurrentStatusInfo().setId(id);
    }

    public final void setStatusInfoUnit(String unit) {
        StatusInfo item = ensureCurrentStatusInfo();
        item.setUnit(unit);
    }

    public final void setStatusInfoData(String data) {
        ensureCurrentStatusInfo().setData(data);
    }

    /**
     * Lets the set methods work without startStatusInfo having been called first.
     */
    private StatusInfo ensureCurrentStatusInfo() {
        if (currentStatusInfo == null) {
            currentStatusInfo = new StatusInfo();
        }
        return currentStatusInfo;
    }

}
