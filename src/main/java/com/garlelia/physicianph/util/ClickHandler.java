/*
 * Handles clicks on a patient list row and on its favourite check box. A row click tints the row,
 * schedules a ClickTimerTask one second later, stores the row's fields in AppState and starts a
 * download with code 1. The timer task then posts a ColorResetRunnable that restores the row
 * colour on the UI thread. A favourite click records the box's new state, redraws the list and
 * starts a download with code 2.
 */
package com.garlelia.physicianph.util;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.view.PatientListActivity;
import com.garlelia.physicianph.R;

import java.util.ArrayList;
import java.util.Timer;

/*
 * Click listener for a patient list row and its favourite check box
 */
public final class ClickHandler implements View.OnClickListener
{
    private final Context context;
    private final String patientId;
    private Timer timer;
    private ArrayList selectedItems;
    /**
     * Package-private so that ClickTimerTask and ColorResetRunnable can reach the row they
     * recolour.
     */
    final View rowView;

    public ClickHandler(Context context, String patientId, View v, ArrayList selectedItems)
    {
        this.patientId = patientId;
        this.selectedItems = selectedItems;
        this.context = context;
        this.rowView = v;
    }

    @Override
    public final void onClick(View v)
    {
        try
        {
            switch (v.getId())
            {
                case R.id.ll_selectableitems:
                {
                    // Theme 0 and every other theme get different highlight tints.
                    // ColorResetRunnable mirrors this split when it restores the colour.
                    if (ThemeManager.getCurrentTheme() == 0)
                    {
                        rowView.setBackgroundColor(0xCC9EB7B4);
                    }
                    else
                    {
                        rowView.setBackgroundColor(0xCCBBBBBC);
                    }
                    // Each click creates a new Timer, and the previous one is replaced without
                    // being cancelled.
                    timer = new Timer();
                    // The 1000 ms delay is how long the highlight stays before the reset is
                    // posted.
                    timer.schedule(new ClickTimerTask(this), 1000);
                    PatientListActivity.setEmailAndRemark(patientId, "12/12/12");
                    // The clicked row's fields, as the detail screen reads them.
                    AppState.selectedPatientRow = selectedItems;
                    PatientListActivity.instance.startDownload(context, 1);
                    break;
                }

                case R.id.cb_favorite:
                {
                    CheckBox cb = (CheckBox) v;
                    // By the time onClick runs, the box has already toggled, so isChecked gives
                    // the new favourite state.
                    PatientListActivity.updateFavorite(patientId, cb.isChecked());
                    PatientListActivity.instance.refreshList();
                    // The two clicks pass different codes, 1 and 2, into the same startDownload
                    // call.
                    PatientListActivity.instance.startDownload(context, 2);
                    break;
                }

                default:
                    break;
            }
        }
        catch (Exception ex) {
            // Any failure in the handler is swallowed, so a click with no effect raises no error.
            final String msg = ex.getMessage();
        }
    }
}
