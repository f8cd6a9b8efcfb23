package com.garlelia.physicianph.model;

import java.io.Serializable;

/**
 * Value object for a single chart sample.
 * Stores the FHR, MHR, UA, a flag and the maternal movement.
 */
public final class SampleRecord implements Serializable {

    /**
     * Every field starts at zero, so a blank record returned for an out-of-range index reads as
     * FHR 0, MHR 0, UA 0 and movement 0.
     */
    private int fhr = 0;
    private int mhr = 0;
    private int ua = 0;
    /**
     * The flag has no accessor, so it always stays 0.
     */
    private byte flag = 0;
    private byte movement = 0;

    public final int getFhr() {
        return fhr;
    }

    public final void setFhr(int fhr) {
        this.fhr = fhr;
    }

    public final int getMhr() {
        return mhr;
    }

    public final void setMhr(int mhr) {
        this.mhr = mhr;
    }

    public final int getUa() {
        return ua;
    }

    public final void setUa(int ua) {
        this.ua = ua;
    }

    public final byte getMovement() {
        return movement;
    }

    public final void setMovement(byte movement) {
        this.movement = movement;
    }
}
