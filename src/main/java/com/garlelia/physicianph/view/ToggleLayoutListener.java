package com.garlelia.physicianph.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

final class ToggleLayoutListener implements View.OnClickListener {
	final BPGraphDisplayAcivity activity;
	private final LinearLayout layout;
	private final ToggleButton toggleButton;

	ToggleLayoutListener(final BPGraphDisplayAcivity activity, LinearLayout layout, ToggleButton toggleButton) {
		this.activity = activity;
		this.layout = layout;
		this.toggleButton = toggleButton;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		try {
			// If either reference is null, a click does nothing.
			if( layout != null && toggleButton != null ) {
				// An unchecked button shows the layout and a checked one hides it. GONE also
				// removes the layout's space from the screen.
				if( !toggleButton.isChecked() ) {
					layout.setVisibility(View.VISIBLE);
				} else {
					layout.setVisibility(View.GONE);
				}
			}
		} catch( Exception e ) {
			e.getMessage();
		}
	}

}
