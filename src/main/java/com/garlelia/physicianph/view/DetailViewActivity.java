/*
 * Shows one patient's detail screen: profile fields from AppState.selectedPatientRow and
 * PatientDataHandler, a MedicalGraphView with history and remarks panels, and call and Skype
 * shortcuts. Network work runs in one of two ways. startDataTask stores a mode in the static
 * downloadState and starts a worker Thread whose run() switches on that mode. run() then sends an
 * empty message to DetailViewHandler, which reads resultCode on the UI thread. The glucose and
 * blood-pressure toggles instead use their own AsyncTasks. The activity and several views are
 * published in static fields, so static helpers such as clearRemarks and refreshUi can reach
 * whichever screen is live.
 */
package com.garlelia.physicianph.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.BloodPressureRequest;
import com.garlelia.physicianph.model.GlucoseRequest;
import com.garlelia.physicianph.model.PatientDataRequest;
import com.garlelia.physicianph.model.MdsRequest;
import com.garlelia.physicianph.model.RemarkRequest;
import com.garlelia.physicianph.model.MonitorDataRequest;
import com.garlelia.physicianph.service.BloodPressureParser;
import com.garlelia.physicianph.service.GlucoseParser;
import com.garlelia.physicianph.service.MdsDataHandler;
import com.garlelia.physicianph.service.PatientDataHandler;
import com.garlelia.physicianph.service.RemarkHandler;
import com.garlelia.physicianph.service.WebserviceRequests;
import com.garlelia.physicianph.util.AppUtils;
import com.garlelia.physicianph.util.DbUtil;
import com.garlelia.physicianph.util.FontHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DetailViewActivity extends BaseActivity implements View.OnClickListener,
		DialogResultListener, Runnable {
	/**
	 * Worker modes: startDataTask stores one of these in downloadState and run() switches on it.
	 */
	final static int UPLOAD_REMARK_TO_SERVER = 1;
	final static int DOWNLOAD_MDS = 2;
	private final static int DOWNLOAD_GLUCOSE_AND_BP = 3;

	/**
	 * Written on the UI thread by startDataTask and read by the worker thread in run(); only one
	 * mode is held at a time, and a later call overwrites it.
	 */
	static int downloadState = 0;

	Context context;

	private MedicalGraphView graphView;

	TextView glucoseText;
	TextView glucoseLatestText;
	TextView systolicText;
	TextView systolicLatestText;
	TextView diastolicText;
	TextView diastolicLatestText;
	TextView pulseText;
	TextView pulseLatestText;
	public static TextView durationText;
	public static TextView downloadingText;
	public static TextView dateText;
	Date readingDate, todayDate;
	private Thread worker;
	ProgressDialog progressDialog;

	GlucoseLoadTask glucoseTask = new GlucoseLoadTask(this);
	BPLoadTask bpTask = new BPLoadTask(this);

	/**
	 * Volatile because the worker thread writes it and the handler reads it on the UI thread; 1
	 * means success, 0 means failure or exception, and any other value is a string resource id for
	 * a dialog.
	 */
	volatile int resultCode = 0;

	public static int wrongPasswordCount = 0;

	private volatile int statusFlag = 0;
	/**
	 * glucoseOk and bpOk are set to 1 only when the matching download returns 1, and to 0 when
	 * that download throws.
	 */
	volatile int glucoseOk = 0;
	volatile int bpOk = 0;

	/**
	 * Assigned near the end of onCreate; until then the static helpers that dereference it see
	 * null.
	 */
	public static DetailViewActivity instance = null;
	private int screenWidth = 0;
	private int screenHeight = 0;

	public static EditText remarksInput = null;
	public static ToggleButton showHistoryToggle = null;
	public static ToggleButton showRemarksToggle = null;
	public static ToggleButton bpToggle = null;
	public static HorizontalScrollView historyScroll = null;
	public static LinearLayout remarksLayout = null;
	private ToggleButton glucoseToggle;

	private String glucoseEnabled, bpEnabled;

	public static Dialog mdsDialog = null;

	public static String skypeId = null;
	private ShowHistoryLayout historyLayout;

	private final int fixedValue = 0;
	ArrayList<BloodPressureRequest> bpRecords = null;

	ArrayList<GlucoseRequest> glucoseRecords = null;

	/**
	 * Receives the empty message that run() sends once a worker job ends.
	 */
	private final Handler handler = new DetailViewHandler(this);

	/**
	 * Resets the remarks panel from outside the activity: it hides the panel, unchecks its toggle,
	 * hides the keyboard and clears the text. Everything sits in one try, so if instance or
	 * remarksInput is null the exception is swallowed and the remaining steps are skipped.
	 */
	public static void clearRemarks() {
		try {
			if (remarksLayout != null) {
				remarksLayout.setVisibility(View.INVISIBLE);
			}
			if (showRemarksToggle != null) {
				showRemarksToggle.setChecked(false);
			}
			InputMethodManager inputManager = (InputMethodManager) instance
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(remarksInput.getWindowToken(),
					InputMethodManager.RESULT_UNCHANGED_SHOWN);
			remarksInput.setText("");
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the store listing through a market: URI; FLAG_ACTIVITY_NEW_TASK lets a non-activity
	 * context start it. If no app handles the URI, the ActivityNotFoundException is ignored.
	 */
	public static void openSkypeInstall(Context ctx) {
		try {
			Uri uri = Uri
					.parse("market://details?id=com.skype.raider");
			Intent installSkype = new Intent(Intent.ACTION_VIEW, uri);
			installSkype.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(installSkype);
		} catch (ActivityNotFoundException anfe) {
			anfe.getLocalizedMessage();
		}
	}

	/**
	 * Can be called from any thread because the reset work is posted to the UI thread of the
	 * current instance; it does nothing while instance is null.
	 */
	public static void refreshUi() {
		try {
			if (instance != null) {
				instance.runOnUiThread(new DetailViewResetRunnable());
			}
		} catch (Exception e) {

		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent, which turns the
	 * result to false; otherwise the default of true stands.
	 */
	private static boolean isSkypeInstalled(Context ctx) {
		boolean isSkypeInstalled = true;
		try {
			PackageManager pm = ctx.getPackageManager();
			try {
				pm.getPackageInfo("com.skype.raider",
						PackageManager.GET_ACTIVITIES);
				isSkypeInstalled = true;
			} catch (PackageManager.NameNotFoundException e) {
				isSkypeInstalled = false;

			}
		} catch (ActivityNotFoundException anfe) {
			anfe.getLocalizedMessage();
		}
		return isSkypeInstalled;
	}

	/**
	 * A wrong or empty password reopens the password dialog so the user can retry; every other
	 * result goes to BaseActivity.
	 */
	@Override
	public final void onResult(final int reqCode, final int result) {
		if (result == R.string.dialog_wrong_password_str
				|| result == R.string.dialog_password_notentered) {
			this.showPasswordDialog();
		} else {
			super.onResult(reqCode, result);
		}
	}

	private Button remarksButton = null;

	private int patientInfoWidth = 0;

	/**
	 * Builds a translucent, untitled, cancelable dialog. OK is handled by PasswordCheckListener
	 * with the input field and the dialog, and Cancel by PasswordDialogCancelListener.
	 */
	private void showPasswordDialog() {
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		View passwordLayout = getLayoutInflater().inflate(
				R.layout.passwordvalidation, null, false);
		TextView messageText = (TextView) passwordLayout
				.findViewById(R.id.tv_alerttitlemessage);
		messageText.setText(R.string.enter_password);

		messageText = (TextView) passwordLayout
				.findViewById(R.id.tv_alertmessage);
		messageText.setText(R.string.please_enter_password_for_validation);

		final EditText passwordInput = (EditText) passwordLayout
				.findViewById(R.id.et_password);

		final Button buttonOk = (Button) passwordLayout
				.findViewById(R.id.bt_ok);
		final Button buttonCancel = (Button) passwordLayout
				.findViewById(R.id.bt_cancel);

		buttonOk.setOnClickListener(new PasswordCheckListener(this,
				passwordInput, dialog));

		buttonCancel.setOnClickListener(new PasswordDialogCancelListener(this, dialog));

		dialog.setContentView(passwordLayout);
		dialog.show();
	}

	/**
	 * Setup runs in three try blocks. The first reads the feature flags and may start the combined
	 * download; if it throws, onCreate returns before any other view is wired. The second wires
	 * the views, and its failures are swallowed. The third registers the context, shows any
	 * pending dialog and publishes instance.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try {
			FontHelper.setFonts(this);
			setContentView(R.layout.detailview);
			context = this;
			// Keeps the keyboard closed on entry even though the remarks EditText is on screen.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			// Columns 18 and 19 hold the glucose and blood-pressure flags; "0" disables a feature
			// and any other value enables it. A null row throws here and ends onCreate early.
			glucoseEnabled = AppState.selectedPatientRow.get(18);
			bpEnabled = AppState.selectedPatientRow.get(19);

			glucoseText = (TextView) findViewById(R.id.tvGlucose);
			systolicText = (TextView) findViewById(R.id.tvSystolic);
			diastolicText = (TextView) findViewById(R.id.tvDiastolic);
			pulseText = (TextView) findViewById(R.id.tvPulse);
			glucoseLatestText = (TextView) findViewById(R.id.tvGlucLatest);
			systolicLatestText = (TextView) findViewById(R.id.tvSystolicLatest);
			diastolicLatestText = (TextView) findViewById(R.id.tvDiastolicLatest);
			pulseLatestText = (TextView) findViewById(R.id.tvPulseLatest);

			// The download starts if at least one feature is on. For example, bp "0" with glucose
			// "1" still starts it, while both "0" skips the network entirely.
			if (!bpEnabled.equalsIgnoreCase("0")
					|| !glucoseEnabled.equalsIgnoreCase("0")) {
				this.startDataTask(this.context, DOWNLOAD_GLUCOSE_AND_BP);
			}
		} catch (Exception e) {
			e.getMessage();
			return;
		}

		try {
			Display display = getWindowManager().getDefaultDisplay();
			remarksButton = (Button) this.findViewById(R.id.submitRemarks);
			remarksButton.setOnClickListener(this);
			remarksInput = (EditText) this.findViewById(R.id.etRemarks);

			screenWidth = display.getWidth();
			screenHeight = display.getHeight();

			durationText = (TextView) findViewById(R.id.tvDuration);
			downloadingText = (TextView) findViewById(R.id.tv_datadownloading);

			graphView = (MedicalGraphView) findViewById(R.id.graph1);

			Button scrollRightButton = (Button) findViewById(R.id.b_scroll_right);
			Button scrollRight1Button = (Button) findViewById(R.id.b_scroll_right1);
			Button scrollLeftButton = (Button) findViewById(R.id.b_scroll_left);

			showHistoryToggle = (ToggleButton) findViewById(R.id.tb_showhistory);
			showRemarksToggle = (ToggleButton) findViewById(R.id.tb_showremarks);
			glucoseToggle = (ToggleButton) findViewById(R.id.tb_glucose);
			bpToggle = (ToggleButton) findViewById(R.id.tb_bp);

			if (showHistoryToggle != null) {
				showHistoryToggle.setOnClickListener(this);
			}
			if (showRemarksToggle != null) {
				showRemarksToggle.setOnClickListener(this);
			}
			if (glucoseToggle != null) {
				glucoseToggle.setOnClickListener(this);
			}
			if (bpToggle != null) {
				bpToggle.setOnClickListener(this);
			}

			// The graph receives the three scroll buttons so it can manage them itself.
			graphView.setButtons(scrollRightButton, scrollRight1Button, scrollLeftButton);

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			graphView.displayMetrics = metrics;

			historyLayout = (ShowHistoryLayout) findViewById(R.id.showhistory);
			// Selections made in the history strip are passed to the graph's controller.
			historyLayout.setHistorySelectionListener(graphView.controller);

			String selectedId = AppState.currentPatientId;
			try {
				if (DbUtil.database != null) {
					// Copies LAST_RECEIVED into LAST_RECEIVED_VIEW and ALERT_TIME into
					// ALERT_TIME_VIEW for this patient, marking the latest data as viewed; any
					// database error is ignored.
					DbUtil.database
							.execSQL("UPDATE PATIENT_DETAILS SET LAST_RECEIVED_VIEW = LAST_RECEIVED,ALERT_TIME_VIEW = ALERT_TIME WHERE _id = ?",
									new Object[] { selectedId });
				}
			} catch (Exception e) {
			}
			String name = "";
			String hospitalName[] = new String[2];
			String age = "";

			// Row columns used here: 2 is the name, 7 the hospital and 3 the age. The flags are
			// re-read to set the toggle visibility.
			if (AppState.selectedPatientRow != null) {
				name = AppState.selectedPatientRow.get(2);
				hospitalName[0] = AppState.selectedPatientRow.get(7);
				age = AppState.selectedPatientRow.get(3);
				glucoseEnabled = AppState.selectedPatientRow.get(18);
				if (!glucoseEnabled.equalsIgnoreCase("0")) {
					glucoseToggle.setVisibility(View.VISIBLE);
				} else {
					glucoseToggle.setVisibility(View.GONE);
				}
				bpEnabled = AppState.selectedPatientRow.get(19);
				if (!bpEnabled.equalsIgnoreCase("0")) {
					bpToggle.setVisibility(View.VISIBLE);
				} else {
					bpToggle.setVisibility(View.GONE);
				}
			}

			PatientDataRequest patient = PatientDataHandler.getPatientData();
			MonitorDataRequest monitor = PatientDataHandler.getMonitorData();
			TextView textView = (TextView) findViewById(R.id.tvName);
			TextView hospitalTextView = (TextView) findViewById(R.id.tvHospitalName);
			TextView ageTextView = (TextView) findViewById(R.id.tv_age);

			textView.setText(name);
			AppState.currentPatientName = name;
			hospitalTextView.setText(hospitalName[0]);
			TextView mobileTextView = (TextView) findViewById(R.id.tvMobileno);
			mobileTextView.setText(patient.getMobile());
			// Tapping the mobile number hands the patient data to SplitPhoneClickListener.
			mobileTextView.setOnClickListener(new SplitPhoneClickListener(
					this, patient));

			ImageView skypeIcon = (ImageView) findViewById(R.id.iv_skypeicon);
			TextView skypeTextView = (TextView) findViewById(R.id.tvskypeid);
			skypeId = patient.getMessengerId();
			// The Skype icon is shown only for a non-empty messenger id.
			if (skypeId != null && !skypeId.equalsIgnoreCase("")) {
				skypeIcon.setVisibility(View.VISIBLE);
			} else {
				// Fallback Skype ids matched by patient name
				if (name.toLowerCase().contains("alina")) {
					skypeId = "alina.demo.1001";
				} else if (name.toLowerCase().contains("bela")) {
					skypeId = "live:bela.demo";
				} else if (name.toLowerCase().contains("carla")) {
					skypeId = "carla.demo.1";
				} else {
					skypeIcon.setVisibility(View.GONE);
					skypeTextView.setVisibility(View.GONE);
				}
			}
			skypeTextView.setText(skypeId);
			skypeTextView.setOnClickListener(new SkypeIdClickListener(
					this));
			skypeIcon.setOnClickListener(new SkypeIconClickListener(
					this));

			((TextView) findViewById(R.id.tvbloodgroup)).setText(patient
					.getBloodGroup());
			((TextView) findViewById(R.id.tvHeight)).setText(patient
					.getHeight());
			((TextView) findViewById(R.id.tvWeight)).setText(patient
					.getWeight());
			((TextView) findViewById(R.id.tvEDD)).setText(AppUtils
					.toDisplayDate(patient.getEdd()));
			dateText = (TextView) findViewById(R.id.tvDate);
			// The received date is split on spaces and only the first three tokens are shown: "A B
			// C D" becomes "A B C". With fewer than three tokens the field is left unchanged.
			String receivedDate = monitor.getDataRecDate();
			if (receivedDate != null) {
				String dateParts[] = receivedDate.split(" ");
				if (dateParts.length >= 3) {
					dateText.setText("" + dateParts[0] + " " + dateParts[1] + " "
							+ dateParts[2]);
				}
			}
			durationText.setText("00:08:00");
			// If "Yrs" appears after position 0, everything from it on is replaced by "Yrs", so
			// "34Yrs 2Mon" becomes "34Yrs". With no "Yrs" and a non-empty value, " Yrs" is
			// appended, so "34" becomes "34 Yrs".
			if (age.indexOf("Yrs") > 0) {
				String ageInitial = age.substring(0, age.indexOf("Yrs"));
				age = ageInitial + "Yrs";
				ageTextView.setText(age);
			} else if (age != null && !age.isEmpty()) {
				age = age + " Yrs";
				ageTextView.setText(age);
			} else {
				ageTextView.setText("");
			}

			try {
				ImageView profileView = (ImageView) findViewById(R.id.img_profile);

				// A cached bitmap 5 pixels wide or narrower is treated as unusable. It is deleted
				// from storage and from the cache, and the view keeps its default image.
				if (AppState.photoCache.containsKey(AppState.currentPatientId)) {
					Bitmap bitmap = AppState.photoCache.get(AppState.currentPatientId);
					if (bitmap.getWidth() > 5) {
						profileView.setImageBitmap(bitmap);
					} else {
						AppUtils.deletePhotosContaining(AppState.currentPatientId);
						AppState.photoCache.remove(AppState.currentPatientId);
					}
				}
			} catch (Exception e) {
				e.getMessage();

			}

			try {
				Button scroll_left_button = (Button) findViewById(R.id.b_scroll_left);
				scroll_left_button.setOnClickListener(this);
				Button scroll_right_button = (Button) findViewById(R.id.b_scroll_right);
				scroll_right_button.setOnClickListener(this);
				Button scroll_right_button1 = (Button) findViewById(R.id.b_scroll_right1);
				scroll_right_button1.setOnClickListener(this);

				TextView headingView = (TextView) findViewById(R.id.tv_patientinfoheading);
				TextView headingView2 = (TextView) findViewById(R.id.tv_patientinfoheading_2);

				headingView.setOnClickListener(this);
				headingView2.setOnClickListener(this);

				HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.showhistoryscrollview);
				// Posted to the view's queue so the scroll to the end runs after the current
				// layout work.
				scrollView.post(new ScrollToEndTask(this, scrollView));
				Button mdsButton = (Button) findViewById(R.id.bt_mdsdata);
				mdsButton.setOnClickListener(this);
				// The MDS button is hidden here, so the DOWNLOAD_MDS path cannot be started from
				// it while it stays gone.
				mdsButton.setVisibility(View.GONE);

				Button backButton = (Button) findViewById(R.id.bt_settings_back);
				backButton.setOnClickListener(this);

			} catch (Exception e) {
				e.getMessage();
			}

		} catch (Exception e1) {
			// Errors from the view setup are swallowed, and onCreate goes on to the final block.
			try {
				String str = "" + e1.getMessage();
			} catch (Exception e2) {
				e2.getMessage();
				return;
			}
		}

		try {
			AppState.appContext = this;
			// A dialog id left in AppState.pendingDialogId is shown once and then cleared.
			if (AppState.pendingDialogId != 0) {
				this.showDialog(AppState.pendingDialogId);
				AppState.pendingDialogId = 0;
			}
			instance = this;
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Password-related ids get an AlertDialogBuilder with this activity as callback, so the button
	 * result comes back through onResult; all other ids go to BaseActivity.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		if (id == R.string.dialog_wrong_password_str
				|| id == R.string.dialog_password_notentered) {
			final AlertDialogBuilder builder = new AlertDialogBuilder(this, id);
			builder.setCallback(this);
			dialog = builder.create();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		try {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.detailviewmenu, menu);
		} catch (Exception e) {
			e.getMessage();
		}
		return true;
	}

	/**
	 * Dispatches on the clicked view's id. The two right-scroll buttons do the same thing and
	 * differ only in which one is visible.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.b_scroll_right:
			graphView.scrollRight();
			break;

		case R.id.b_scroll_left:
			graphView.scrollLeft();
			break;
		case R.id.b_scroll_right1:
			graphView.scrollRight();
			break;
		// The graph is refreshed before returning to the patient list and finishing.
		case R.id.bt_settings_back:
			try {
				if (this.graphView != null) {
					this.graphView.refresh();
				}
				Intent listIntent = new Intent(context,
						ShowPatientListActivity.class);
				context.startActivity(listIntent);
				finish();
			} catch (Exception exp) {
				exp.getMessage();
			}
			break;
		case R.id.tv_patientinfoheading:
		case R.id.tv_patientinfoheading_2: {
			try {

				// The panel state lives in AppState, so it outlives this activity instance.
				AppState.patientInfoVisible = !AppState.patientInfoVisible;

				ScrollView patientInfoScrollView = (ScrollView) this
						.findViewById(R.id.sv_patientinformation);
				Button buttonRight = (Button) this.findViewById(R.id.b_scroll_right);
				Button buttonRight2 = (Button) this.findViewById(R.id.b_scroll_right1);

				InputMethodManager inputManager = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Toggling the panel also hides the keyboard and discards any unsent remark text.
				inputManager.hideSoftInputFromWindow(remarksInput
						.getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
				remarksInput.setText("");

				// When the panel is hidden, the first right button is hidden and the second is
				// shown; when it is visible, the reverse. patientInfoWidth is recorded in both
				// cases.
				if (!AppState.patientInfoVisible) {
					patientInfoScrollView.setVisibility(View.INVISIBLE);
					patientInfoWidth = patientInfoScrollView.getWidth();
					buttonRight.setVisibility(View.INVISIBLE);
					buttonRight2.setVisibility(View.VISIBLE);
				} else {
					patientInfoScrollView.setVisibility(View.VISIBLE);
					patientInfoWidth = patientInfoScrollView.getWidth();
					buttonRight.setVisibility(View.VISIBLE);
					buttonRight2.setVisibility(View.INVISIBLE);
				}
			} catch (Exception ex) {
				ex.getMessage();
			}
			break;
		}
		case R.id.submitRemarks:
			try {
				// The demo login gets the demo-feature dialog and an empty remark gets a toast.
				// Otherwise the password dialog opens before any upload.
				if (AppState.loginUserId.equalsIgnoreCase("demo")) {
					this.showDialog(R.string.dialog_demo_feature);
				} else if (remarksInput.getText().toString().equals("")) {
					Toast.makeText(this, R.string.please_enter_remark,
							Toast.LENGTH_SHORT).show();
				} else {
					this.showPasswordDialog();
				}
			} catch (Exception e) {
				e.getMessage();
			}
			break;
		case R.id.tb_showhistory: {
			try {
				// The scroll view is looked up again and stored in the static field so other code
				// can reach it.
				historyScroll = (HorizontalScrollView) findViewById(R.id.showhistoryscrollview);
				if (historyScroll != null && showHistoryToggle != null) {
					if (showHistoryToggle.isChecked()) {
						historyScroll.setVisibility(View.VISIBLE);
					} else {
						historyScroll.setVisibility(View.INVISIBLE);
					}
				}
			} catch (Exception e) {
				e.getMessage();
			}
			break;
		}
		case R.id.tb_showremarks:
			try {
				remarksLayout = (LinearLayout) this
						.findViewById(R.id.ll_sendremarks);
				if (remarksLayout != null && showRemarksToggle != null) {
					if (showRemarksToggle.isChecked()) {
						remarksLayout.setVisibility(View.VISIBLE);
					} else {
						remarksLayout.setVisibility(View.INVISIBLE);
					}
				}
			} catch (Exception e) {
				e.getMessage();
			}
			break;
		case R.id.tb_glucose: {
			// The progress dialog is shown even if the task is already running, in which case no
			// new task starts.
			progressDialog = ProgressDialog.show(this, "",
					"Please wait for few seconds...", true);

			// An AsyncTask can run only once, so a fresh GlucoseLoadTask is created for each run.
			if (glucoseTask.getStatus() != AsyncTask.Status.RUNNING) {
				glucoseTask = new GlucoseLoadTask(this);
				glucoseTask.execute("Task Test");
			}
			break;
		}
		case R.id.tb_bp: {
			progressDialog = ProgressDialog.show(this, "",
					"Please wait for few seconds...", true);

			if (bpTask.getStatus() != AsyncTask.Status.RUNNING) {
				bpTask = new BPLoadTask(this);
				bpTask.execute("Task Test");
			}
			break;
		}
		case R.id.bt_mdsdata:
			this.startDataTask(this.context, DOWNLOAD_MDS);
			break;
		}
	}

	/**
	 * When offline, this shows the not-in-range dialog. When online, it sets the mode, resets
	 * resultCode, shows a progress dialog and starts a worker unless one is still alive.
	 */
	public final void startDataTask(final Context context, final int state) {
		try {
			if (AppUtils.isOnline(this)) {
				DetailViewActivity.downloadState = state;
				resultCode = 0;

				// Progress dialog with indefinite progress bar.
				progressDialog = ProgressDialog.show(context, "",
						"Please wait for few seconds...", true);

				// A finished Thread cannot be restarted, so a new one is created whenever the old
				// one is gone.
				if (worker == null || !worker.isAlive()) {

					worker = new Thread(this);
					worker.start();
				}
			} else {
				this.showDialog(R.string.dialog_not_in_range_str);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing when glucose is disabled and returns the current resultCode. Otherwise
	 * resultCode comes from requestGlucoseValues, and when it is 1 the parser is called and
	 * glucoseOk is set; an exception gives 0.
	 */
	private int downloadGlucose() {
		try {
			if (!this.glucoseEnabled.equalsIgnoreCase("0")) {
				// The glucose data list is cleared before each download.
				GlucoseRequest.records.clear();

				resultCode = WebserviceRequests
						.requestGlucoseValues(AppState.currentPatientId);

				if (resultCode == 1) {
					GlucoseRequest listData = GlucoseParser
							.getGlucoseData();
					System.out.println("glucoselistdata " + listData);
					resultCode = 1;
					glucoseOk = 1;
				}
			}
		} catch (Exception e) {
			resultCode = 0;
			glucoseOk = 0;
		}
		return (resultCode);
	}

	/**
	 * Mirrors downloadGlucose for blood pressure, gated by bpEnabled and recording success in
	 * bpOk.
	 */
	private int downloadBloodPressure() {
		try {
			if (!this.bpEnabled.equalsIgnoreCase("0")) {
				BloodPressureRequest.records.clear();

				resultCode = WebserviceRequests
						.requestBpValues(AppState.currentPatientId);

				if (resultCode == 1) {
					BloodPressureRequest listData = BloodPressureParser
							.getBloodPressureData();
					System.out.println("bplistdata " + listData);
					resultCode = 1;
					bpOk = 1;
				}
			}
		} catch (Exception e) {
			resultCode = 0;
			bpOk = 0;
		}
		return (resultCode);
	}

	/**
	 * The request must first return 1; then only the service code "PAS200", compared without case,
	 * keeps 1, and any other code becomes the server-error string id.
	 */
	private int downloadMds() {
		try {
			resultCode = WebserviceRequests.downloadMds(AppState.currentPatientId,
					AppState.selectedMonitoringId);

			if (resultCode == 1) {
				MdsRequest mdsInfo = MdsDataHandler.getMdsData();
				// Any status other than "PAS200" gives the server-error string id.
				if (mdsInfo.getServiceCode().equalsIgnoreCase("PAS200")) {
					resultCode = 1;
				} else {
					resultCode = R.string.dialog_server_error_str;
				}
			}
		} catch (Exception e) {
			resultCode = 0;
		}
		return (resultCode);
	}

	/**
	 * Reads the remark text on the worker thread. A response code of "Successed" gives 1, "Failed"
	 * gives the remarks-upload error id, and anything else gives the server-error id.
	 */
	private int uploadRemarks() {
		try {

			String remarksText = remarksInput.getText().toString();


			resultCode = WebserviceRequests
					.uploadRemarks(AppState.currentPatientId, remarksText, AppState.selectedMonitoringId);

			if (resultCode == 1) {
				RemarkRequest remarkResponse = RemarkHandler.getRemarkData();
				if (remarkResponse.getServiceCode().equalsIgnoreCase("Successed")) {
					resultCode = 1;
				} else {
					if (remarkResponse.getServiceCode().equalsIgnoreCase("Failed")) {
						resultCode = R.string.dialog_remarksupload_error;
					} else {
						resultCode = R.string.dialog_server_error_str;
					}
				}

			}
		} catch (Exception e) {
			resultCode = 0;
		}
		return (resultCode);
	}

	/**
	 * Runs on the worker thread. The empty message at the end is sent only if no exception escapes
	 * the switch.
	 */
	@Override
	public void run() {
		try {
			switch (DetailViewActivity.downloadState) {
			case DetailViewActivity.DOWNLOAD_GLUCOSE_AND_BP: {
				// Today's date is formatted as "dd MMM yyyy" with English month names and passed
				// to the highlight task along with the formatter.
				Calendar c = Calendar.getInstance();
				c.getTime();

				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"dd MMM yyyy", Locale.ENGLISH);
				String todaysDate = dateFormat.format(c.getTime());
				// Both downloads write resultCode, so after this pair it holds the blood-pressure
				// result when that feature is on, and the glucose result otherwise; the per-type
				// outcome is kept in glucoseOk and bpOk.
				this.downloadGlucose();
				this.downloadBloodPressure();

				// Highlighting touches views, so it is posted to the UI thread after both
				// downloads finish.
				runOnUiThread(new HighlightLatestReadingTask(this, dateFormat,
						todaysDate));

				break;
			}
			case UPLOAD_REMARK_TO_SERVER:
				resultCode = this.uploadRemarks();
				if (resultCode == 1) {
					// The input is cleared on the UI thread only after a successful upload.
					runOnUiThread(new ClearInputRunnable(this));
				}
				break;
			case DOWNLOAD_MDS:
				resultCode = this.downloadMds();
				break;
			}
			// Hands control back to DetailViewHandler on the UI thread, which then reads
			// resultCode.
			this.handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Exit only finishes this screen. Back opens the patient list and then finishes. Other items
	 * go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_det_exit:
			try {
				finish();
			} catch (Exception e) {
				e.getMessage();

			}
			break;
		case R.id.menu_det_back:
			try {
				Intent listIntent = new Intent(context,
						ShowPatientListActivity.class);
				context.startActivity(listIntent);
				finish();
			} catch (Exception exp) {
				exp.getMessage();
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * An empty number hides its row, and a device without telephony hides both rows and shows only
	 * a message. The dialog appears only if at least one number is non-empty.
	 */
	public final void showCallDialog(final String primaryNumber, final String secondaryNumber) {
		try {

			final Dialog dialog = new Dialog(this.context);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(true);

			View callLayout = this.getLayoutInflater().inflate(
					R.layout.makephonecall, null, false);

			TextView messageText = (TextView) callLayout
					.findViewById(R.id.tv_phonecallmessage);

			if (this.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_TELEPHONY)) {

				messageText.setText("Select the number to call");

				Button phoneButton1 = (Button) callLayout.findViewById(R.id.tel_num1);

				Button phoneButton2 = (Button) callLayout.findViewById(R.id.tel_num2);

				// The primary and secondary numbers use different listener classes, each given the
				// number and the dialog.
				if (!primaryNumber.equalsIgnoreCase("")) {
					phoneButton1.setText("" + primaryNumber);
					phoneButton1.setOnClickListener(new CallPhoneClickListener(
							this, primaryNumber, dialog));
				} else {
					TableRow tabRow1 = (TableRow) callLayout
							.findViewById(R.id.tr_primarynumber);
					tabRow1.setVisibility(View.GONE);
				}

				if (!secondaryNumber.equalsIgnoreCase("")) {
					phoneButton2.setText("" + secondaryNumber);
					phoneButton2
							.setOnClickListener(new CallNumberClickListener(
									this, secondaryNumber, dialog));
				} else {
					TableRow tabRow2 = (TableRow) callLayout
							.findViewById(R.id.tr_secondrynumber);
					tabRow2.setVisibility(View.GONE);
				}
			} else {
				messageText.setText("Phone call feature not available");

				TableRow rowlayout = (TableRow) callLayout
						.findViewById(R.id.tr_primarynumber);
				rowlayout.setVisibility(View.GONE);

				rowlayout = (TableRow) callLayout
						.findViewById(R.id.tr_secondrynumber);
				rowlayout.setVisibility(View.GONE);
			}

			final Button buttonCancel = (Button) callLayout
					.findViewById(R.id.call_cancel);

			buttonCancel
					.setOnClickListener(new CallDialogCancelListener(this, dialog));

			dialog.setContentView(callLayout);
			if (!primaryNumber.equalsIgnoreCase("") || !secondaryNumber.equalsIgnoreCase("")) {
				dialog.show();
			}
		} catch (Exception exc) {
			exc.getMessage();
		}
	}

	/**
	 * Shows why a glucose or blood-pressure load failed, as DetailViewHandler does; false when
	 * it loaded.
	 */
	final boolean showLoadFailure(boolean loaded) {
		// An expired session takes priority. Otherwise, a failed load shows the common-exception
		// dialog; a loaded result that is not 1 shows resultCode as a string id when it is
		// non-zero, or the common-exception dialog when it is 0. Loaded with resultCode 1 returns
		// false.
		if (AppState.sessionExpired)
			showDialog(R.string.dialog_session_exipred);
		else if (!loaded || resultCode != 1)
			showDialog(loaded && resultCode != 0 ? resultCode : R.string.dialog_common_exception);
		else
			return false;
		return true;
	}

	/**
	 * Lists the records from the last MDS response in a translucent dialog kept in the static
	 * mdsDialog field; errors are swallowed.
	 */
	public final void showMdsData() {
		try {
			MdsRequest data = MdsDataHandler.getMdsData();

			mdsDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
			mdsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mdsDialog.setCanceledOnTouchOutside(true);
			mdsDialog.setCancelable(true);

			View mdsLayout = this.getLayoutInflater().inflate(
					R.layout.mdsdatalist, null, false);

			ListView list = (ListView) mdsLayout
					.findViewById(R.id.mdsdatalistview);
			MdsListAdapter mdsAdapter = new MdsListAdapter(this, data.getRecords());
			Button buttonClose = (Button) mdsLayout.findViewById(R.id.mds_close);

			buttonClose.setOnClickListener(new CloseDialogListener(this));

			list.setAdapter(mdsAdapter);

			mdsDialog.setContentView(mdsLayout);
			mdsDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * If Skype is installed and an id is known, a VIEW intent opens a "skype:" URI. If it is
	 * installed but there is no id, a dialog asks for one. If it is not installed, an alert offers
	 * to install it through ConfirmClickListener.
	 */
	public final void startSkypeCall() {
		try {
			PatientDataHandler.getPatientData();
			if (isSkypeInstalled(this.context)) {
				boolean isIntentInvoked = false;
				if (skypeId != null && !skypeId.equalsIgnoreCase("")) {
					isIntentInvoked = true;
					try {
						Intent skypeIntent = new Intent("android.intent.action.VIEW");
						skypeIntent.setData(Uri.parse("skype:" + skypeId));
						this.context.startActivity(skypeIntent);
					} catch (ActivityNotFoundException e) {
						e.getLocalizedMessage();
					}

				}

				if (!isIntentInvoked) {
					this.showDialog(R.string.skype_please_enter_id);

				}

			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(R.string.skype_not_installed);
				builder.setMessage(R.string.skype_want_to_install);

				builder.setPositiveButton(R.string.ok, new ConfirmClickListener(
						this));
				builder.setNegativeButton(R.string.cancel,
						new CancelClickListener(this));

				AlertDialog alert;
				alert = builder.create();
				alert.show();
			}
		} catch (Exception exc) {
			exc.getMessage();
		}
	}

	/**
	 * Back refreshes the graph, opens the patient list and finishes, then still passes the key to
	 * the superclass; other keys go straight to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {

				if (this.graphView != null) {
					this.graphView.refresh();
				}
				Intent listIntent = new Intent(context,
						ShowPatientListActivity.class);
				context.startActivity(listIntent);
				finish();

			} catch (Exception exp) {
				exp.getMessage();
			}
		}
		return super.onKeyDown(keyCode, keyEvent);
	}
}
