/*
 * Shows the disclaimer text from DisclaimerHandler and requires the checkbox to be ticked before
 * Accept proceeds. Accepting stores today's date as the user's policy acceptance date. When
 * online, it then starts a worker thread that downloads the patient list, writes it to the
 * database and removes photos of patients who are no longer listed. The worker then sends an empty
 * message to DisclaimerActivityHandler; onPatientListStarted releases the database helper that
 * onCreate opened, and Cancel shows the exit prompt.
 */
package com.garlelia.physicianph.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.PhysicianPatients;
import com.garlelia.physicianph.util.AppUtils;
import com.garlelia.physicianph.util.DbUtil;
import com.garlelia.physicianph.util.ThemeManager;
import com.garlelia.physicianph.util.UserDao;
import com.garlelia.physicianph.service.DisclaimerHandler;
import com.garlelia.physicianph.service.PatientListHandler;
import com.garlelia.physicianph.service.WebserviceRequests;

public class DisclaimerActivity extends BaseActivity implements View.OnClickListener, Runnable {

    private Thread worker;
    ProgressDialog progressDialog;
    Context context;

    /**
     * Tracks the checkbox state from its clicks; only when it is true does Accept go beyond a
     * prompt.
     */
    private boolean disclaimerRead = false;
    /**
     * Outcome of the download, written on the worker thread and volatile so other threads see it:
     * 1 for success, 0 for an exception or a reset, otherwise the raw request status.
     */
    volatile int result = 0;
    DbUtil dbHelper;
    private final Handler handler = new DisclaimerActivityHandler(this);

    /**
     * Runs on the worker thread. The request sends the tab position and zoom level as strings,
     * with a fixed "2" between them. Only status 1 leads to syncing the parsed list to the
     * database and cleaning photos for ids not in it.
     */
    private int downloadPatientDetails() {

        try {
            // Downloads Patient Details 
            result = WebserviceRequests.requestPatientList(AppState.loginUserId,
                    String.valueOf(AppState.selectedTabPosition), "2",
                    String.valueOf(AppState.zoomLevel));
            if (result == 1) {
                PhysicianPatients patients = PatientListHandler.getPatientListData();
                patients.syncToDatabase();
                result = 1;
                AppUtils.cleanUnusedPhotos(patients.getPatientIds());

            }
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    @Override
    public void onClick(View view) {

        try {
            switch (view.getId()) {

                case R.id.cb_read:
                    disclaimerRead = ((CheckBox) view).isChecked();
                    break;

                case R.id.b_accept:

                    if (disclaimerRead) {
                        // update the days
                        int[] dateParts = AppUtils.getToday();
                        // The date parts are joined with hyphens in index order with no zero
                        // padding. The acceptance is stored before the connection check, so it is
                        // kept even when the device is offline.
                        String todayString = dateParts[0] + "-" + dateParts[1] + "-" + dateParts[2];
                        UserDao.updatePolicyAcceptDate(AppState.loginUserId,
                                        todayString);

                        if (AppUtils.isOnline(this)) {
                            
                            // Cleared so the previous attempt's value does not carry over.
                            result = 0;

                            AppUtils.lockScreenOrientation(this);

                            progressDialog = ProgressDialog.show(this, "",
                                    getString(R.string.please_wait_few_second_patientdetails),
                                    true);

                            // thread for synchornization
                            if (worker == null || !worker.isAlive()) {
                                // A new worker starts only when none is alive, so one download
                                // runs at a time.
                                worker = new Thread(this);
                                worker.start();
                            }
                        } else {
                            showDialog(R.string.dialog_not_in_range_str);
                        }

                    } else {
                        showDialog(R.string.dialog_accpet_str);
                    }
                    break;

                case R.id.b_cancel:

                    showDialog(R.string.dialog_exit_str);

                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeManager.applyTheme(this);
        setContentView(R.layout.disclaimer);

       context =this;
        // Get Value available disclamer
        WebView disclaimerText = (WebView) findViewById(R.id.wv_disclaimer);

        // Reduce the text size
        WebSettings settings = disclaimerText.getSettings();
        settings.setTextSize(WebSettings.TextSize.SMALLER);

        // CheckBox to agree to disclaimer
        CheckBox readDisclaimer = (CheckBox) findViewById(R.id.cb_read);
        readDisclaimer.setOnClickListener(this);

        // fetch stored disclaimer detail
        String disclaimerStr = DisclaimerHandler.getDisclaimer().getDisclaimer();

        // With no stored disclaimer, the error text fills both the web view and the checkbox
        // label; the checkbox can still be ticked.
        if (disclaimerStr != null) {
            disclaimerText.loadData(disclaimerStr, "text/html; charset=UTF-8", null);
        } else {
            disclaimerText.loadData(getString(R.string.dialog_disclaimer_download_err),
                    "text/html; charset=UTF-8", null);
            readDisclaimer.setText(getString(R.string.dialog_disclaimer_download_err));
        }

        // accept Button
        Button accept = (Button) findViewById(R.id.b_accept);
        accept.setOnClickListener(this);

        // cancel Button
        Button cancel = (Button) findViewById(R.id.b_cancel);
        cancel.setOnClickListener(this);

        // Opens database
        dbHelper = new DbUtil(this);
        // The helper stays open until onPatientListStarted closes it.
        dbHelper.open();
        // AppState.appContext points at this activity for use by other code.
        AppState.appContext =this;

    }

    /**
     * Called by the handler once the patient list is started: as after a login, the grid waits
     * a full period before its first timed refresh, and the database helper is released.
     */
    void onPatientListStarted() {
        PatientGridActivity.skipInitialDelay = true;
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    @Override
    public void run() {

        try {
            // The handler message is sent even if the download threw, so each worker run sends one
            // message.
            int status = downloadPatientDetails();
            if (status == 1)
                result = 1;
        } catch (Exception e) {
        }
        // start handler
        handler.sendEmptyMessage(0);

    }

}
