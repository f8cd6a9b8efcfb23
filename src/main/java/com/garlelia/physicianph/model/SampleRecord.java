package com.garlelia.physicianph.model;

import java.io.Serializable;

/**
 * Value object for a single chart sample.
 * Stores value, time, status, flag, and type.
 */
public final class SampleRecord implements Serializable {

    /**
     * Every field starts at zero, so a blank record returned for an out-of-range index reads as
     * value 0, time 0, status 0 and type 0.
     */
    private int sampleValue = 0;
    private int sampleTime = 0;
    private int sampleStatus = 0;
    /**
     * The flag has no accessor, so it always stays 0.
     */
    private byte sampleFlag = 0;
    private byte sampleType = 0;

    public final int getFhr() {
        return sampleValue;
    }

    public final void setSampleValue(int value) {
        sampleValue = value;
    }

    public final int getMhr() {
        return sampleTime;
    }

    public final void setSampleTime(int time) {
        sampleTime = time;
    }

    public final int getUa() {
        return sampleStatus;
    }

    public final void setSampleStatus(int status) {
        sampleStatus = status;
    }

    public final byte getMovement() {
        return sampleType;
    }

    public final void setSampleType(byte type) {
        sampleType = type;
    }
}
