/*
 * Maps pinch gestures onto MedicalGraphView's zoom and redraws on each scale event, swallowing any
 * exception.
 */
package com.garlelia.physicianph.view;

import android.view.ScaleGestureDetector;

import com.garlelia.physicianph.model.AppState;

final class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final MedicalGraphView graphView;

    private PinchZoomListener(MedicalGraphView view) {
        graphView = view;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    PinchZoomListener(MedicalGraphView view, byte unused) {
        this(view);
    }

    /**
     * Multiplies the zoom by the gesture factor and clamps it to the range
     * minScale..defaultZoom*maxScale; the focus point becomes the zoom anchor.
     */
    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        try {
            graphView.anchorX = (int) detector.getFocusX();
            graphView.anchorY = (int) detector.getFocusY();
            // initialZoom carries over between events, so factors compound: 1.0 scaled by 1.1
            // twice gives 1.21 before the clamp.
            graphView.initialZoom = graphView.initialZoom * detector.getScaleFactor();
            graphView.initialZoom = Math.max(MedicalGraphView.minScale,
                    Math.min(graphView.initialZoom, AppState.defaultZoom * MedicalGraphView.maxScale));
            graphView.zoom = graphView.initialZoom;
            graphView.redraw();
        } catch (Exception e) {
            e.getMessage();
        }
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        // The base listener returns true, so the detector goes on to deliver onScale events.
        return super.onScaleBegin(detector);
    }
}
