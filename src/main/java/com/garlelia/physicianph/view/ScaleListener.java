/*
 * Handles pinch zoom on BPGraphView. On each scale step it records the focus point, multiplies the
 * zoom by the detector's factor, clamps the result, copies it into zoomScale and redraws the
 * chart.
 */
package com.garlelia.physicianph.view;

import android.view.ScaleGestureDetector;
import com.garlelia.physicianph.model.AppState;

/**
 * Detects pinch zooms and applies the clamped scale to the chart.
 * */
final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final BPGraphView view;

	private ScaleListener(final BPGraphView view) {
		this.view = view;
	}

	ScaleListener(final BPGraphView view, final byte marker) {
		this(view);
	}

	@Override
	public final boolean onScale(final ScaleGestureDetector detector) {
		try {
			final String info = " " + detector.getFocusX() + " "
					+ detector.getFocusY();
			final String info1 = "onscalescaleFactor"
					+ detector.getScaleFactor();

			// The focus coordinates are truncated to whole pixels.
			this.view.focusX = (int) detector.getFocusX();
			this.view.focusY = (int) detector.getFocusY();

			final String info2 = "scaleFactor" + this.view.defaultZoom;

			// The step factor is relative, so zooms compound: zoom 2.0 with factor 1.5 becomes
			// 3.0, and is then clamped by the next statement.
			this.view.defaultZoom *= detector.getScaleFactor();
			// Clamped between minZoom and defaultZoom times maxZoom; this upper bound changes with
			// chart mode.
			this.view.defaultZoom = Math.max(BPGraphView.minZoom,
					Math.min(this.view.defaultZoom, (AppState.defaultZoom)
							* BPGraphView.maxZoom));

			// zoomScale mirrors the clamped zoom, so both fields agree before the redraw.
			this.view.zoomScale = this.view.defaultZoom;

			this.view.refresh();
		} catch (Exception e) {
			e.getMessage();
		}

		// Returning true marks the event as handled, so the detector measures the next factor from
		// this event instead of accumulating further movement.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.ScaleGestureDetector.OnScaleGestureListener#onScaleBegin
	 * (android.view.ScaleGestureDetector)
	 */
	@Override
	public final boolean onScaleBegin(final ScaleGestureDetector detector) {
		// The default implementation returns true, which lets every pinch begin scaling.
		return super.onScaleBegin(detector);
	}

}
