/*
 * Gesture callback for a GestureDetector on MedicalGraphView; it writes the view's zoom fields
 * directly and swallows any exception.
 */
package com.garlelia.physicianph.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.garlelia.physicianph.model.AppState;

/**
 * Double tap resets the zoom to the base factor set by defaultZoom.
 */
final class DoubleTapZoomListener extends GestureDetector.SimpleOnGestureListener {
    final MedicalGraphView graphView;

    private DoubleTapZoomListener(MedicalGraphView view) {
        graphView = view;
    }

    DoubleTapZoomListener(MedicalGraphView view, byte unused) {
        this(view);
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {

        try {
            // Both fields take the base factor, so the next pinch, which multiplies initialZoom,
            // starts from the default scale.
            graphView.initialZoom = AppState.defaultZoom;
            graphView.zoom = graphView.initialZoom;
            graphView.redraw();
        } catch (Exception e) {
            e.getMessage();

        }
        // Returning true marks the tap as handled, even when the reset threw.
        return true;
    }
}
