/*
 * Handles pinch-zoom gestures for GlucoseGraphView, updating the view's focus point and hour
 * scale.
 */
package com.garlelia.physicianph.view;

import android.view.ScaleGestureDetector;

import com.garlelia.physicianph.model.AppState;

/**
 * Pinch zoom multiplies the scale by the gesture factor. The result is clamped between
 * minScaleFactor and defaultZoom times maxScaleFactor.
 */
final class GraphScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
    final GlucoseGraphView view;

    private GraphScaleListener(GlucoseGraphView view)
    {
        this.view = view;
    }

    GraphScaleListener(GlucoseGraphView view, byte marker)
    {
        this(view);
    }

    @Override
    public final boolean onScale(ScaleGestureDetector scaleGestureDetector)
    {
        try
        {
            String infoStr = " " + scaleGestureDetector.getFocusX() + " " + scaleGestureDetector.getFocusY();
            infoStr = "onscalescaleFactor" + scaleGestureDetector.getScaleFactor();
            // The focus point is stored on the view, truncated to whole pixels.
            this.view.focusX = (int)scaleGestureDetector.getFocusX();
            this.view.focusY = (int)scaleGestureDetector.getFocusY();
            infoStr = "scaleFactor" + this.view.defaultHourScale;
            this.view.defaultHourScale *= scaleGestureDetector.getScaleFactor();
            // Example: with defaultZoom 2 and maxScaleFactor 4 the cap is 8, so a scale of 6
            // pinched by 1.5 gives 9, which is clamped to 8.
            this.view.defaultHourScale = Math.max(GlucoseGraphView.minScaleFactor, Math.min(this.view.defaultHourScale, AppState.defaultZoom * GlucoseGraphView.maxScaleFactor));
            // Both scale fields are kept equal after each pinch step.
            this.view.hourScale = this.view.defaultHourScale;
            this.view.redraw();
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
        // Returning true tells the detector the factor was used, so the next factor is measured
        // from this event.
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector)
    {
        // The default returns true, which lets the gesture continue to onScale.
        return super.onScaleBegin(scaleGestureDetector);
    }
}
