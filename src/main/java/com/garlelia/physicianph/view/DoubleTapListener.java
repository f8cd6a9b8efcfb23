/*
 * Restores the chart's zoom to AppState.defaultZoom on a double tap and redraws the chart.
 */
package com.garlelia.physicianph.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import com.garlelia.physicianph.model.AppState;

/**
 * Resets the chart zoom on a double tap.
 * */
final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
	final BPGraphView view;

	private DoubleTapListener(final BPGraphView view) {
		this.view = view;
	}

	/**
	 * The byte argument is ignored; this constructor only delegates to the private one.
	 */
	DoubleTapListener(final BPGraphView view, final byte marker) {
		this(view);
	}

	@Override
	public final boolean onDoubleTap(final MotionEvent e) {
		try {
			this.view.defaultZoom = AppState.defaultZoom;

			final String info2 = "scaleFactor" + this.view.defaultZoom;

			this.view.refresh();
		} catch (Exception ex) {
			ex.getMessage();
		}

		// Returns true even when the refresh throws, so the double tap is always reported as
		// consumed.
		return true;
	}
}
