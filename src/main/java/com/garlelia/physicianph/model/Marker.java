/*
 * Holds the data for one chart marker. ChartState creates markers with type 0 from addLabelMarker,
 * 1 from addWarningMarker and 2 from addAlarmMarker, and stores position as the point position
 * times 4.
 */
package com.garlelia.physicianph.model;

import java.io.Serializable;

/**
 * Chart marker with position, type, value, optional label and level.
 */
public final class Marker implements Serializable {

    private int markerType = 0;
    private int markerValue = 0;
    private int markerPosition = 0;
    private String markerLabel = "";
    /**
     * Float, so the int maxValue that ChartState passes in is widened on the way in.
     */
    private float markerLevel = 0.0f;

    public final int getMarkerPosition() {
        return markerPosition;
    }

    public final void setMarkerPosition(int pos) {
        markerPosition = pos;
    }

    public final int getMarkerType() {
        return markerType;
    }

    public final void setMarkerType(int type) {
        markerType = type;
    }

    public final int getMarkerValue() {
        return markerValue;
    }

    public final void setMarkerValue(int value) {
        markerValue = value;
    }

    public final String getMarkerLabel() {
        return markerLabel;
    }

    public final void setMarkerLabel(String label) {
        markerLabel = label;
        // Setting a label also forces type 0, so a setMarkerType call made before setMarkerLabel
        // is overwritten.
        markerType = 0;
    }

    public final float getMarkerLevel() {
        return markerLevel;
    }

    public final void setMarkerLevel(float level) {
        markerLevel = level;
    }
}
