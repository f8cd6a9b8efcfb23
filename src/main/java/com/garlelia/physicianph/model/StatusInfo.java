package com.garlelia.physicianph.model;

import java.io.Serializable;

/**
 * One status info of a monitoring event: its id, unit and data.
 */
public final class StatusInfo implements Serializable {

    /**
     * The unit is write-only: there is no getter, and the field is included when the object is
     * serialized.
     */
    private String id = null;
    private String unit = null;
    private String data = null;

    /**
     * All fields start null until set.
     */
    public StatusInfo() {}

    /** Returns the id. */
    public final String getId() {
        // Stays null until setId is called.
        return id;
    }

    /** Sets the id. */
    public final void setId(String id) {
        this.id = id;
    }

    /** Returns the data. */
    public final String getData() {
        return data;
    }

    /** Sets the unit. */
    public final void setUnit(String unit) {
        this.unit = unit;
    }

    /** Sets the data. */
    public final void setData(String data) {
        this.data = data;
    }
}
