/*
 * Handles the graph's double-tap gesture for GlucoseGraphView.
 */
package com.garlelia.physicianph.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.garlelia.physicianph.model.AppState;

/**
 * A double tap resets the graph zoom to AppState.defaultZoom and redraws.
 */
final class GraphDoubleTapListener extends GestureDetector.SimpleOnGestureListener
{
    final GlucoseGraphView view;

    private GraphDoubleTapListener(GlucoseGraphView view)
    {
        this.view = view;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    GraphDoubleTapListener(GlucoseGraphView view, byte marker)
    {
        this(view);
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event)
    {
        try
        {
            // Only defaultHourScale is reset; hourScale, which onScale keeps in step, is left as
            // it is.
            this.view.defaultHourScale = AppState.defaultZoom;
            String infoStr = "scaleFactor" + this.view.defaultHourScale;
            this.view.redraw();
        }
        catch (Exception ex)
        {
            String infoStr1 = ex.getMessage();
        }
        // Returning true marks the double tap as consumed.
        return true;
    }
}
