/*
 * Shows one patient's blood pressure readings as a scrollable graph. onCreate applies the theme,
 * colours the legend labels and fetches the patient's reading list from
 * BloodPressureRequest.recordMap, keyed by AppState.currentPatientId. onResume binds the scroll
 * and back buttons to BPGraphView and hands it the display metrics. It then turns the reading
 * timestamps into hour offsets and writes them, with the first and last dates and the total span,
 * into shared AppState fields. Timestamps use the pattern "dd MMM yyyy kk:mm:ss:SSS".
 */
package com.garlelia.physicianph.view;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.BloodPressureRequest;
import com.garlelia.physicianph.model.GlucoseRequest;
import com.garlelia.physicianph.util.ThemeManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * BPGraphDisplayAcivity :This activity is displaying the blood pressure
 * readings of the selected patient as a graph that can be scrolled.
 * 
 * 
 */
public class BPGraphDisplayAcivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Used to store temporary data response
	 */
	ArrayList readings;
	/**
	 * Assigned in onResume, so the scroll clicks in onClick depend on onResume having run.
	 */
	private BPGraphView graphView;

	Button scrollDefaultButton;

	Button scrollRightButton;

	Button scrollLeftButton;

	Button backButton;

	/**
	 * Together with currentDate, this walks consecutive reading pairs in onResume.
	 */
	String previousDate;

	String currentDate;

	// Whole hours between two dates; a remainder above 50 minutes counts as an extra hour
	private static int hoursBetween(String start, String end) {
		// The kk field is hour-of-day 1 to 24. A string that fails to parse makes the method
		// return 0.
		SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy kk:mm:ss:SSS", Locale.ENGLISH);
		Date startDate;
		Date endDate;
		long result = 0;
		try {
			startDate = format.parse(start);
			endDate = format.parse(end);
			long diff = endDate.getTime() - startDate.getTime();
			// The difference is split into days, leftover hours and leftover minutes. For a gap of
			// 1 day 2 h 55 min, days=1, hour=2 and minutes=55. Because 55 > 50, hour becomes 3,
			// and the result is 24+3=27. A 40-minute gap gives 0. If end precedes start, the parts
			// are negative and so is the result.
			long minutes = (diff / (60 * 1000) % 60);
			long hour = (diff / (60 * 1000 * 60) % 24);
			long days = (diff / (24 * 60 * 60 * 1000));
			if (minutes > 50) {
				hour = hour + 1;
			}
			days = days * 24;
			hour = hour + days;
			result = hour;
		} catch (Exception e) {
			result = 0;
			e.printStackTrace();
		}
		return (int) result;
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_gluco_back:
			finish();
			break;
		case R.id.b_scroll_left: {
			graphView.scrollLeft();
			break;
		}

		case R.id.b_scroll_right:
		// Both right-scroll ids scroll the graph, but onResume attaches a listener only to
		// b_scroll_right1.
		case R.id.b_scroll_right1: {
			graphView.scrollRight();
			break;
		}

		default:
			break;
		}

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.applyTheme(this);
		setContentView(R.layout.bpgraphplot);
		TextView tvPatientName = (TextView) findViewById(R.id.tvPatName);

		tvPatientName.setText(AppState.currentPatientName);
		LinearLayout patientInfoLayout = (LinearLayout) findViewById(R.id.ll_patientinformation);

		TextView systolicTextView = (TextView) findViewById(R.id.tvSystolic);
		systolicTextView.setBackgroundColor(AppState.accentColor);
		TextView diastolicTextView = (TextView) findViewById(R.id.tvDiastolic);
		diastolicTextView.setBackgroundColor(AppState.primaryColor);
		TextView bpPulseRateTextView = (TextView) findViewById(R.id.tvPulseRate);
		// The pulse label gets a fixed opaque ARGB colour instead of a theme colour.
		bpPulseRateTextView.setBackgroundColor(0xffff8040);

		// The reading list is looked up under the current patient id; a missing entry leaves it
		// null and the parsing in onResume falls into its catch.
		readings = BloodPressureRequest.recordMap.get(AppState.currentPatientId);
		// hide info panel button

		ToggleButton hideInfoBtn = (ToggleButton) findViewById(R.id.btnHideLegnd);

		// The toggle is null-checked because the inflated layout may not contain it.
		if (hideInfoBtn != null) {
			hideInfoBtn.setOnClickListener(new ToggleLayoutListener(this, patientInfoLayout, hideInfoBtn));
		}

	}

	@Override
	protected void onResume() {
		// The views are looked up again and the listeners reattached on every resume.
		graphView = (BPGraphView) findViewById(R.id.graph2);
		scrollRightButton = (Button) findViewById(R.id.b_scroll_right1);
		scrollRightButton.setOnClickListener(this);

		scrollLeftButton = (Button) findViewById(R.id.b_scroll_left);
		scrollLeftButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.bt_gluco_back);
		backButton.setOnClickListener(this);
		graphView.setButtons(scrollDefaultButton, scrollRightButton, scrollLeftButton);

		DisplayMetrics metrics = new DisplayMetrics();
		// The screen metrics are handed to the graph view.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		graphView.displayMetrics = metrics;
		try {

			System.out.println("--0--"+ GlucoseRequest.recordMap.get(AppState.currentPatientId));
			// A null or empty list throws here. The catch only logs, so the AppState fields below
			// keep their earlier values.
			BloodPressureRequest firstReading = (BloodPressureRequest) readings.get(0);
			System.out.println("--1--");
			BloodPressureRequest lastReading = (BloodPressureRequest) readings.get(readings.size() - 1);
			AppState.firstReadingDate = firstReading.getDataDate();
			AppState.lastReadingDate = lastReading.getDataDate();
			AppState.totalHours = hoursBetween(AppState.firstReadingDate, AppState.lastReadingDate);
			System.out.println("total hours :" + AppState.totalHours);
			// Index 3 of the space split is the time part "kk:mm:ss:SSS". Its first field is the
			// starting hour, so "14:05:00:000" gives 14.
			String firstTime = ((BloodPressureRequest) readings.get(0)).getDataDate().split(" ")[3];
			int hour = Integer.parseInt(firstTime.split(":")[0]);
			previousDate = ((BloodPressureRequest) readings.get(0)).getDataDate();
			// Sessions are appended to readingHours without clearing it, so each resume adds
			// another set.
			AppState.readingHours.add(hour);
			// Each entry is the previous hour plus the rounded hours since the previous reading. A
			// first reading at 14 followed by one 2 h 55 min later gives 14, then 17. Rounding is
			// applied per gap, so the final offset can differ from totalHours.
			for (int index = 1; index < readings.size(); index++) {
				currentDate = ((BloodPressureRequest) readings.get(index)).getDataDate();
				int currentHour = hour + hoursBetween(previousDate, currentDate);
				System.out.println("first + next hour" + hour + " " + currentHour);
				hour = currentHour;
				AppState.readingHours.add(hour);
				previousDate = currentDate;
			}
		} catch (Exception e) {
			System.out.println("exception GlucoseGraphDisplayActivity create date parsing " + e);
		}

		super.onResume();
	}

}
