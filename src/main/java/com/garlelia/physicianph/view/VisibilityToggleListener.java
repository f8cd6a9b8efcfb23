package com.garlelia.physicianph.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

/**
 * Shows the layout while the toggle is unchecked and hides it when checked. It does nothing if
 * either view is null.
 */
final class VisibilityToggleListener implements View.OnClickListener
{
  private final LinearLayout layout;
  private final ToggleButton toggleButton;
  final GlucoseGraphDisplayAcivity activity;

  VisibilityToggleListener(GlucoseGraphDisplayAcivity paramGlucoseGraphDisplayAcivity, LinearLayout paramLinearLayout, ToggleButton paramToggleButton)
  {
    this.activity = paramGlucoseGraphDisplayAcivity;
    this.layout = paramLinearLayout;
    this.toggleButton = paramToggleButton;
  }

  @Override
  public final void onClick(View paramView)
  {
    try
    {
      if ((this.layout != null) && (this.toggleButton != null))
      {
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
