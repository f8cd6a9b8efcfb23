package com.garlelia.physicianph.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;

import java.util.ArrayList;
import java.util.Timer;

/**
 * A row tap flashes the row, selects the patient and starts its data download. Taps on the
 * favorite box save the checked state and refresh the grid.
 */
public final class SelectableItemClickListener implements View.OnClickListener{
    private final String patientId;
    final View rowView;
    private Timer highlightTimer;
    private ArrayList items;
    private final Context context;

    public SelectableItemClickListener(Context context, ArrayList items, View rowView) {
        this.items = items;
        // Element 0 of items must be the patient id as a String. An empty list throws here.
        this.patientId = (String)items.get(0);
        this.context = context;
        this.rowView = rowView;
    }

    @Override
    public final void onClick(View v) {
        String TAG = "Veiw clciked "+ v.getId();

        switch(v.getId()) {
            case R.id.ll_selectableitems:
                // Temporary highlight colour as ARGB; BackgroundResetRunnable restores the colour
                // after one second.
                this.rowView.setBackgroundColor(0xc0404040);
                // A new Timer is made on every tap and never cancelled. Its thread stays until the
                // process ends.
                this.highlightTimer = new Timer();
                this.highlightTimer.schedule(new HighlightResetTask(this), 1000L);
                PatientGridActivity.setPatientSelection(this.patientId, "12/12/12");
                AppState.selectedPatientRow = this.items;
                PatientGridActivity.instance.startDownloadTask(this.context,
                        PatientGridActivity.TASK_DOWNLOAD_PATIENT_DATA);
                break;
            case R.id.cb_favorite:
                CheckBox checkBox = (CheckBox)v;
                PatientGridActivity.updateFavorite(this.patientId, checkBox.isChecked());

                PatientGridActivity.instance.refreshPatientGrid();
                break;
        }
    }
}
