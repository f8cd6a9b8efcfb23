/*
 * Runs the login screen, its password-reset form and the first-run intro popup, and does the
 * network calls for them on a worker thread. onCreate restores saved settings, fills `savedUser`
 * from the local users table and works out `daysSinceLastLogin`. A login or reset click checks the
 * input, sets the static `requestType`, shows a progress dialog and starts a thread that runs
 * `run()`. The helper methods do the blocking web-service calls and each writes its outcome into
 * the shared `resultCode`: 1 for success, 0 for an exception, or a string resource id for an error
 * message. The thread then signals `handler`, and on success `onLoginSuccess` saves the user and
 * moves to the next screen.
 */
package com.garlelia.physicianph.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.AuthenticateRequest;
import com.garlelia.physicianph.model.ForgotPasswordRequest;
import com.garlelia.physicianph.model.PhysicianPatients;
import com.garlelia.physicianph.service.DisclaimerHandler;
import com.garlelia.physicianph.service.ForgotPasswordHandler;
import com.garlelia.physicianph.service.HttpWebserviceClient;
import com.garlelia.physicianph.service.LoginHandler;
import com.garlelia.physicianph.service.PatientListHandler;
import com.garlelia.physicianph.service.WebserviceRequests;
import com.garlelia.physicianph.util.AppUtils;
import com.garlelia.physicianph.util.DbUtil;
import com.garlelia.physicianph.util.TripleDesCipher;
import com.garlelia.physicianph.util.UserDao;

import java.util.GregorianCalendar;

public class LoginActivity extends BaseActivity implements OnClickListener, Runnable {
	private String physicianId;
	private String password;
	private Thread workerThread;
	ProgressDialog progressDialog;
	/**
	 * Written by the worker thread and read after the handler message, so it is volatile. It holds
	 * 1, 0 or an R.string id, and any value other than 1 is treated as an error.
	 */
	volatile int resultCode = 0;
	EditText physicianIdField = null;
	EditText passwordField = null;
	EditText mobileNumberField = null;
	private CheckBox forgotPwdCheckBox = null;
	private CheckBox rememberPwdCheckBox = null;
	/**
	 * Static, so it keeps its value across instances. It mirrors the "PWD_REMEMBER_VAL"
	 * preference, which onCreate reloads and the checkbox handler rewrites.
	 */
	private static boolean rememberPassword = false;

	private int savedUserCount = 0;
	/**
	 * Filled from the users table in onCreate: [0] user id, [1] decrypted password, [2] column 3
	 * of the row. Index 2 is parsed as year-month-day parts and sent with the disclaimer request.
	 * When no row is found, it defaults to today's date.
	 */
	private String[] savedUser = new String[3];
	private SharedPreferences themePrefs;
	private static boolean demoFinished = true;
	public static boolean introShown = false;
	SharedPreferences networkPrefs;
	SharedPreferences passwordPrefs;
	Context context;
	public DbUtil dbHelper;
	boolean userChanged = false;
	/**
	 * Chooses the work `run()` does: 1 logs in and fetches the disclaimer, 2 logs in and refreshes
	 * the patient list, 3 requests a password reset.
	 */
	static int requestType = 0;
	private boolean forgotPwdChecked = false;
	PopupWindow introPopup;
	/**
	 * -1 means unknown or a different user. Only values from 0 to 14 select request type 2.
	 */
	private static long daysSinceLastLogin = -1;

	/**
	 * Gets exactly one empty message, the last step of each `run()`, and reads the outcome from
	 * `resultCode`.
	 */
	private final Handler handler = new LoginResultHandler(LoginActivity.this);

	@Override
	public void run() {
		int responseCode = 0;
		// The handler reads only `resultCode`, so each branch must leave its final outcome there.
		switch (requestType) {
		case 1:
			responseCode = authenticateLogin();
			if (responseCode == 1) {
				resultCode = 1;
				// Skipped when `authenticateLogin` has just flagged a system-generated password,
				// because `onLoginSuccess` then sends the user to ChangePasswordActivity.
				if (!AppState.isFirstLaunch) {
					runOnUiThread(new FetchDisclaimerMessageRunnable(LoginActivity.this));
					// Overwrites the login's 1, so a failed disclaimer download turns the whole
					// login into an error.
					responseCode = checkDisclaimer();
				}
			}
			break;
		case 2:
			responseCode = authenticateLogin();
			if (responseCode == 1) {
				resultCode = 1;

				if (!AppState.isFirstLaunch) {
					runOnUiThread(new FetchPatientDetailsMessageRunnable(LoginActivity.this));
					responseCode = loadPatientDetails();
					if (responseCode == 1)
						resultCode = 1;
				}
			}
			break;
		case 3:
			responseCode = requestPasswordReset();
			if (responseCode == 1)
				resultCode = 1;
			break;
		}
		handler.sendEmptyMessage(0);
	}

	/**
	 * Sends the user id with the encrypted password set in onClick. A transport result other than
	 * 1 is returned as it is. On 1, the parsed status decides the result: "CHP200" gives 1,
	 * "CHP201" gives the user-not-found string, and any other or null status gives the
	 * server-error string. An exception gives 0.
	 */
	private int authenticateLogin() {
		try {
			resultCode = WebserviceRequests.requestLogin(physicianId, AppState.physicianPassword);

			if (resultCode == 1) {
				AuthenticateRequest authenticateData = LoginHandler.getLoginData();
				if (authenticateData.getLoginStatus() != null) {
					if (authenticateData.getLoginStatus().equalsIgnoreCase("CHP200")) {
						// A non-demo user with a server-generated password is marked as first
						// launch, and the typed plain password is kept in AppState.
						if (authenticateData.getSystemGeneratedPassword().equalsIgnoreCase("true")) {
							if (!physicianId.equalsIgnoreCase("demo")) {
								AppState.isFirstLaunch = true;
								AppState.plainPassword = password;
							}
						}
						resultCode = 1;
					} else if (authenticateData.getLoginStatus().equalsIgnoreCase("CHP201")) {
						resultCode = R.string.dialog_user_notfound_str;
					} else {
						resultCode = R.string.dialog_server_error_str;
					}
				} else {
					resultCode = R.string.dialog_server_error_str;
				}
			}
		} catch (Exception e) {
			resultCode = 0;
		}
		return resultCode;
	}

	private int checkDisclaimer() {
		try {
			// Sends `savedUser[2]`, which is either the stored value or today's date set in
			// onCreate. Success needs a non-null disclaimer text.
			resultCode = WebserviceRequests.requestDisclaimerText(physicianId, savedUser[2]);
			if (resultCode == 1) {
				if (DisclaimerHandler.getDisclaimer().getDisclaimer() != null)
					resultCode = 1;
				else
					resultCode = R.string.dialog_disclaimer_download_err;

			}
		} catch (Exception e) {
			resultCode = 0;
		}
		return resultCode;
	}

	private int loadPatientDetails() {
		try {
			// The tab position is the one reset to 0 in onCreate. The zoom level comes from
			// AppState.
			resultCode = WebserviceRequests.requestPatientList(physicianId, String.valueOf(AppState.selectedTabPosition),
					"2", String.valueOf(AppState.zoomLevel));

			if (resultCode == 1) {
				PhysicianPatients physicianData = PatientListHandler.getPatientListData();

				// Writes the fetched list to the local database and then passes the current
				// patient ids to the photo cleanup.
				physicianData.syncToDatabase();
				resultCode = 1;
				AppUtils.cleanUnusedPhotos(physicianData.getPatientIds());
			}
		} catch (Exception e) {
			resultCode = 0;
		}
		return resultCode;
	}

	private int requestPasswordReset() {
		try {
			// Reads the form fields directly from the worker thread.
			String id = physicianIdField.getText().toString();
			String mobileNumber = mobileNumberField.getText().toString();

			// Strips leading zeros but always keeps at least 3 characters. For example, "0012"
			// becomes "012" and stops, and "000" stays as it is.
			while (mobileNumber.startsWith("0") && mobileNumber.length() > 3) {
				mobileNumber = mobileNumber.substring(1, mobileNumber.length());
			}
			// Removes every occurrence of "+91", not only a leading one.
			resultCode = WebserviceRequests.requestForgotPassword(id, mobileNumber.replace("+91", ""));
			if (resultCode == 1) {
				ForgotPasswordRequest forgotPwdData = ForgotPasswordHandler.getForgotPwdData();
				if (forgotPwdData.getServiceCode().equalsIgnoreCase("CHP200")) {
					resultCode = 1;
				} else if (forgotPwdData.getServiceCode().equalsIgnoreCase("CHP201")) {
					resultCode = R.string.dialog_forgotpassword_error;
				} else {
					resultCode = R.string.dialog_server_error_str;
				}
			}
		} catch (Exception e) {
			resultCode = 0;
		}
		return resultCode;
	}

	/**
	 * Builds a dialog from the proxy form layout. OK hands the four fields and the view to
	 * ProxySaveListener, and Cancel goes to ProxyCancelListener.
	 */
	public final void showNetworkAuthDialog() {
		AlertDialog.Builder authenticationDialog = new AlertDialog.Builder(this);
		LayoutInflater layoutInflater = this.getLayoutInflater();

		View authenticationView = layoutInflater.inflate(R.layout.netwokauthen_mobile, null, false);
		EditText proxyUrl = (EditText) authenticationView.findViewById(R.id.et_proxyurl);
		EditText proxyPort = (EditText) authenticationView.findViewById(R.id.et_proxyport);

		EditText authenticationUserId = (EditText) authenticationView.findViewById(R.id.et_authen_user_id);
		EditText authenticationPassword = (EditText) authenticationView.findViewById(R.id.et_authenpwd);

		authenticationDialog.setView(authenticationView);
		DialogInterface.OnClickListener saveProxyListener = new ProxySaveListener(this, proxyUrl, proxyPort, authenticationUserId,
				authenticationPassword, authenticationView);
		authenticationDialog.setPositiveButton(R.string.ok, saveProxyListener);

		DialogInterface.OnClickListener cancelProxyListener = new ProxyCancelListener(this);
		authenticationDialog.setNegativeButton(R.string.cancel, cancelProxyListener);

		AlertDialog loginDialog = authenticationDialog.create();
		loginDialog.show();

	}

	/**
	 * Called with the intent of the screen to open next. A stored password is saved only when
	 * remember-password is on; otherwise an empty string is stored.
	 */
	public final void onLoginSuccess(Intent nextActivity) {
		Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
		AppState.loginUserId = physicianId;

		// A real login sets DEMO_FINISHED to false, which stops onCreate from showing the intro
		// popup, since it needs `demoFinished`.
		if (!physicianId.equalsIgnoreCase("demo")) {
			demoFinished = false;
			SharedPreferences.Editor themeEditor = themePrefs.edit();
			themeEditor.putBoolean("DEMO_FINISHED", false);
			themeEditor.commit();
		}

		try {

			String storedPassword = "";
			if (rememberPassword) {
				storedPassword = AppState.physicianPassword;
			}
			// With no saved user, a row is inserted. Otherwise the password is updated, and if
			// `updatePassword` returns false, every row is deleted and a single row for this user
			// is inserted.
			if (savedUserCount == 0) {
				UserDao.insertUser(AppState.loginUserId, storedPassword, "");
			} else {
				if (!UserDao.updatePassword(AppState.loginUserId, storedPassword)) {
					UserDao.deleteAllUsers();
					UserDao.insertUser(AppState.loginUserId, storedPassword, "");
				}
			}
			DetailViewActivity.wrongPasswordCount = 0;
			PatientGridActivity.skipInitialDelay = true;
			// Closes the database helper opened in onCreate.
			if (dbHelper != null) {
				dbHelper.close();
				dbHelper = null;
			}
		} catch (Exception e) {
		}
		forgotPwdChecked = false;
		// A first launch ignores the given intent and opens the change-password screen.
		if (AppState.isFirstLaunch) {
			nextActivity = new Intent(context, ChangePasswordActivity.class);
			context.startActivity(nextActivity);
		} else {
			context.startActivity(nextActivity);
		}
		// Removes the login screen so Back does not return to it.
		this.finish();
	}

	@Override
	public void onClick(View currentView) {
		try {
			switch (currentView.getId()) {
			// Taps on either background layout hide the keyboard for all three fields.
			case R.id.ll_loginbg:
			case R.id.ll_loginbg1:
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(physicianIdField.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(mobileNumberField.getWindowToken(), 0);

				} catch (Exception e) {
				}
				break;
			case R.id.bt_about:
				Intent aboutIntent = new Intent(context, com.garlelia.physicianph.view.AboutActivity.class);
				startActivity(aboutIntent);
				break;
			// Saves the new state to the preference and to the static flag, which `onLoginSuccess`
			// reads.
			case R.id.cb_rememberpwd:
				boolean isPwdRemember = ((CheckBox) currentView).isChecked();
				SharedPreferences.Editor editor = passwordPrefs.edit();
				if (isPwdRemember) {
					rememberPassword = true;
					editor.putBoolean("PWD_REMEMBER_VAL", true);
				} else {
					rememberPassword = false;
					editor.putBoolean("PWD_REMEMBER_VAL", false);
				}
				editor.commit();
				break;
			case R.id.bt_login:
				// Reset before each attempt; `authenticateLogin` may set it again.
				AppState.isFirstLaunch = false;
				physicianId = physicianIdField.getText().toString();
				password = passwordField.getText().toString();

				if (!(physicianIdField.getText().toString()).equals("") && !(passwordField.getText().toString()).equals("")) {
					physicianId = physicianIdField.getText().toString();
					AppState.loginUserId = physicianId;
					if (AppUtils.isValidPassword(passwordField.getText().toString())) {
						// This encrypted value is what `authenticateLogin` sends and what
						// `onLoginSuccess` stores.
						AppState.physicianPassword = TripleDesCipher.encrypt(password);
						if (AppUtils.isOnline(this)) {
							resultCode = 0;
							AppUtils.lockScreenOrientation(this);
							// A different user id from the saved row forces -1, and so a full
							// login. For example, saved "abc" with typed "xyz" gives request type
							// 1. The same user last seen 3 days ago gives type 2.
							if (savedUser != null && savedUser[0] != null) {
								if (!savedUser[0].equalsIgnoreCase(physicianId)) {
									daysSinceLastLogin = -1;
									userChanged = true;
								} else
									userChanged = false;
							}
							if (daysSinceLastLogin < 15 && daysSinceLastLogin >= 0) {
								requestType = 2;
							} else {
								requestType = 1;
							}

							progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait_few_second),
									true);
							// A new worker starts only when none is alive. `run()` reads
							// `requestType` when it starts.
							if (workerThread == null || !workerThread.isAlive()) {
								workerThread = new Thread(this);
								workerThread.start();
							}
						} else {
							showDialog(R.string.dialog_not_in_range_str);
						}
					} else {
						showDialog(R.string.dialog_pwd_notmatch_str);
					}
				} else {
					Toast.makeText(this, R.string.please_enter_credentials, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.cb_forgotpwd:
				// The demo account cannot reset its password, so the box is unticked again and a
				// dialog is shown.
				if (physicianIdField.getText().toString().equalsIgnoreCase("demo")) {
					forgotPwdCheckBox.setChecked(false);
					showDialog(R.string.dialog_demo_feature);
				} else {
					boolean isForgotPwd = ((CheckBox) currentView).isChecked();
					forgotPwdChecked = isForgotPwd;
					LinearLayout forgotPwdLayout = (LinearLayout) findViewById(R.id.ll_forgotpwd);
					if (isForgotPwd) {
						forgotPwdLayout.setVisibility(View.VISIBLE);
					} else {
						// INVISIBLE keeps the layout's space, so the screen does not shift.
						forgotPwdLayout.setVisibility(View.INVISIBLE);
					}
				}
				break;
			case R.id.bt_forgotpwd:
				if (physicianIdField.getText().toString().equalsIgnoreCase("demo")) {
					showDialog(R.string.dialog_demo_feature);
				} else {
					if (!(physicianIdField.getText().toString()).equals("") && !(mobileNumberField.getText().toString()).equals("")) {
						// Set before the online check, but used only once a worker starts.
						requestType = 3;
						if (AppUtils.isOnline(this)) {
							resultCode = 0;
							progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait_few_second),
									true);
							if (workerThread == null || !workerThread.isAlive()) {
								workerThread = new Thread(this);
								workerThread.start();
							}
						} else {
							showDialog(R.string.dialog_not_in_range_str);
						}
					} else {
						Toast.makeText(this, R.string.please_enter_id_mobilenumber, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Restores the forgot-password state written in onSaveInstanceState.
			if (savedInstanceState != null) {
				forgotPwdChecked = savedInstanceState.getBoolean("forgotPWD");
			}
			// Applied before setContentView so the layout inflates with the theme.
			com.garlelia.physicianph.util.ThemeManager.applyTheme(this);
			setContentView(R.layout.loginpage);
			context = this;

			Button loginButton = (Button) findViewById(R.id.bt_login);
			loginButton.setOnClickListener(this);
			Button forgotPwdButton = (Button) findViewById(R.id.bt_forgotpwd);
			forgotPwdButton.setOnClickListener(this);
			Button aboutButton = (Button) findViewById(R.id.bt_about);
			aboutButton.setOnClickListener(this);

			physicianIdField = (EditText) findViewById(R.id.et_physicianid);
			passwordField = (EditText) findViewById(R.id.et_password);
			mobileNumberField = (EditText) findViewById(R.id.et_mobilenumber);
			forgotPwdCheckBox = (CheckBox) findViewById(R.id.cb_forgotpwd);
			forgotPwdCheckBox.setOnClickListener(this);
			rememberPwdCheckBox = (CheckBox) findViewById(R.id.cb_rememberpwd);
			rememberPwdCheckBox.setOnClickListener(this);
			LinearLayout loginBackground = (LinearLayout) findViewById(R.id.ll_loginbg);
			LinearLayout loginBackground1 = (LinearLayout) findViewById(R.id.ll_loginbg1);
			loginBackground.setOnClickListener(this);
			loginBackground1.setOnClickListener(this);
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			networkPrefs = getSharedPreferences("networkauth", MODE_PRIVATE);
			// The saved proxy is applied only when "remember" is true and a URL is stored. The
			// port text is converted with `parseIntSafe`.
			if (networkPrefs.contains("remember") && networkPrefs.getBoolean("remember", false) && networkPrefs.contains("networkurl")) {
				String networkUrl = networkPrefs.getString("networkurl", "");
				String networkPort = networkPrefs.getString("networkport", "");
				String networkUserId = networkPrefs.getString("networkuserid", "");
				String networkPwd = networkPrefs.getString("networkpwd", "");
				HttpWebserviceClient.setProxySettings(networkUrl, AppUtils.parseIntSafe(networkPort), networkUserId,
						networkPwd);
			}

			passwordPrefs = getSharedPreferences("physicianapppwd", MODE_PRIVATE);
			// On the first run, the default false is written so later launches find the key.
			if (passwordPrefs.contains("PWD_REMEMBER_VAL")) {
				rememberPassword = passwordPrefs.getBoolean("PWD_REMEMBER_VAL", false);
			} else {
				SharedPreferences.Editor editor = passwordPrefs.edit();
				editor.putBoolean("PWD_REMEMBER_VAL", false);
				editor.commit();
			}
			dbHelper = new DbUtil(this);
			dbHelper.open();
			daysSinceLastLogin = -1;
			Cursor userCountCursor = UserDao.countUsers();
			userCountCursor.moveToFirst();
			savedUserCount = userCountCursor.getInt(0);
			userCountCursor.close();
			if (savedUserCount != 0) {
				Cursor usersCursor = UserDao.getAllUsers();
				if (usersCursor.moveToFirst()) {
					// Every row overwrites `savedUser`, so the last row read is the one kept.
					do {
						savedUser[0] = usersCursor.getString(0);
						// Column 1 is stored encrypted and is decrypted here for prefilling the
						// password field.
						savedUser[1] = TripleDesCipher.decrypt(usersCursor.getString(1));
						savedUser[2] = usersCursor.getString(3);

					} while (usersCursor.moveToNext());
				}
				usersCursor.close();
				
					// Fields are prefilled only when remember-password is on.
					if (rememberPassword) {
					physicianIdField.setText(savedUser[0]);
					passwordField.setText(savedUser[1]);
					rememberPwdCheckBox.setChecked(true);
				}

			}

			if (savedUser[2] != null) {
				int[] currentDate = AppUtils.parseDateParts(savedUser[2]);
				int[] serverDate = AppUtils.getToday();

				// GregorianCalendar months are zero-based, hence the `- 1`. The result is used
				// only when it falls between 0 and 14.
				GregorianCalendar c2 = new GregorianCalendar(serverDate[0], serverDate[1] - 1, serverDate[2]);
				GregorianCalendar c1 = new GregorianCalendar(currentDate[0], currentDate[1] - 1, currentDate[2]);
				daysSinceLastLogin = AppUtils.daysBetween(c2, c1);

			} else {
				int[] currentDate = AppUtils.getToday();
				// Stored unpadded, so a month of 3 becomes "3" rather than "03".
				savedUser[2] = String.valueOf(currentDate[0]) + "-" + currentDate[1] + "-" + currentDate[2];
			}

			LinearLayout forgotPwdLayout = (LinearLayout) findViewById(R.id.ll_forgotpwd);
			if (forgotPwdChecked) {
				forgotPwdLayout.setVisibility(View.VISIBLE);
			} else {
				forgotPwdLayout.setVisibility(View.INVISIBLE);
			}

			themePrefs = getSharedPreferences("currenttheme", MODE_PRIVATE);
			// The first run stores true, which keeps the static default of true.
			if (themePrefs.contains("DEMO_FINISHED")) {
				demoFinished = themePrefs.getBoolean("DEMO_FINISHED", false);
			} else {
				SharedPreferences.Editor editor = themePrefs.edit();
				editor.putBoolean("DEMO_FINISHED", true);
				editor.commit();
			}

			// The intro appears only after the demo state is finished and `introShown` is set
			// elsewhere. It clears the credential fields first.
			if (demoFinished && introShown) {
				Display screen = getWindowManager().getDefaultDisplay();
				int screenWidth = screen.getWidth();
				int screenHeight = screen.getHeight();
				physicianIdField.setText("");
				passwordField.setText("");

				try {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View popupView = inflater.inflate(R.layout.intropopup, (ViewGroup) findViewById(R.id.intropopup_element));

					int popupWidth = 0;
					int popupHeight = 0;
					// The popup takes three quarters of the screen, or the screen less 20 on small
					// displays. For example, a width of 480 gives 360, and a width of 240 gives
					// 220.
					if (screenWidth > 240) {
						popupWidth = screenWidth - screenWidth / 4;
					} else
						popupWidth = screenWidth - 20;

					if (screenHeight > 320) {
						popupHeight = screenHeight - screenHeight / 4;
					} else
						popupHeight = screenHeight - 20;

					introPopup = new PopupWindow(popupView, popupWidth, popupHeight, true);

					// Posting waits until the field's view is attached before the popup is shown.
					physicianIdField.post(new ShowPopupRunnable(LoginActivity.this, popupView));

					Button btnDemo = (Button) popupView.findViewById(R.id.btnIntroDemo);
					btnDemo.setOnClickListener(new DemoLoginClickListener(LoginActivity.this));

					Button btnSignin = (Button) popupView.findViewById(R.id.btnIntroSignin);
					btnSignin.setOnClickListener(new ClearLoginClickListener(LoginActivity.this));

				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		AnimationUtils.loadAnimation(LoginActivity.this, R.anim.slide_left);
		AppState.appContext = LoginActivity.this;
		// `loadPatientDetails` sends this as the tab parameter.
		AppState.selectedTabPosition = 0;
	}

	@Override
	public void onBackPressed() {
		// Back asks for exit confirmation instead of closing the screen.
		showDialog(R.string.dialog_exit_str);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Lets onCreate restore whether the forgot-password layout is visible.
		outState.putBoolean("forgotPWD", forgotPwdChecked);
		super.onSaveInstanceState(outState);
	}
}
