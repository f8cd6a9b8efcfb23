/*
 * Shows or hides a layout in GlucoseGraphDisplayAcivity according to the state of a toggle button.
 */
package com.garlelia.physicianph.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

final class VisibilityToggleListener implements View.OnClickListener
{
  private final LinearLayout layout;
  private final ToggleButton toggleButton;
  final GlucoseGraphDisplayAcivity activity;

  VisibilityToggleListener(GlucoseGraphDisplayAcivity activity, LinearLayout layout, ToggleButton toggleButton)
  {
    this.activity = activity;
    this.layout = layout;
    this.toggleButton = toggleButton;
  }

  @Override
  public final void onClick(View v)
  {
    try
    {
      if ((this.layout != null) && (this.toggleButton != null))
      {
        // A ToggleButton flips its checked state before click listeners run, so checked means the
        // layout is now hidden and unchecked means it is shown.
        if (!this.toggleButton.isChecked())
          this.layout.setVisibility(LinearLayout.VISIBLE);
        else
          this.layout.setVisibility(LinearLayout.GONE);
      }
    }
    catch (Exception ex)
    {
      String infoStr = ex.getMessage();
    }
  }
}
