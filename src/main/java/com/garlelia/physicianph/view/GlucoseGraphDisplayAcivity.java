/*
 * Shows one patient's glucose history on a scrollable graph. onCreate inflates the layout, colours
 * the legend labels to match the graph's series, and loads the patient's reading list from
 * GlucoseRequest.recordMap by AppState.currentPatientId. onResume wires the scroll and back
 * buttons into the graph and hands it the display metrics for its centimetre scale. It then
 * derives the shared AppState values the graph reads while drawing: the first and last reading
 * dates, the total span in hours, and one cumulative hour per reading in AppState.readingHours.
 */
package com.garlelia.physicianph.view;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.GlucoseRequest;
import com.garlelia.physicianph.util.ThemeManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GlucoseGraphDisplayAcivity extends BaseActivity 
implements View.OnClickListener {
	private GlucoseGraphView graphView;
	Button hiddenButton, scrollRightButton, scrollLeftButton,backButton;
	String previousDate,currentDate;
	ArrayList glucoseReadings;

	/**
	 * Returns whole hours from date1 to date2 by splitting the millisecond gap into days, leftover
	 * hours and leftover minutes, dropping seconds. Example: 2 days, 3 hours and 55 minutes gives
	 * 48+3+1=52, while 2 hours 30 minutes gives 2. A parse failure prints the trace and yields 0.
	 */
	private static int hoursBetween(String date1, String date2) {
		int totalHours=0;
		SimpleDateFormat parsedFormat = new SimpleDateFormat("dd MMM yyyy kk:mm:ss:SSS", Locale.ENGLISH);
		try {

			Date startDate = parsedFormat.parse(date1);
			Date endDate = parsedFormat.parse(date2);
			long diff = endDate.getTime() - startDate.getTime();

			long diffMinutes = diff / (60 * 1000) % 60;  
			long diffHours = diff / (60 * 60 * 1000) % 24;
			long diffDays = diff / (24 * 60 * 60 * 1000);
			
			// round up to the next hour when more than 50 minutes are left over
			if(diffMinutes>50) {
				diffHours=diffHours+1;
			}

			totalHours=(int) ((diffDays*24)+diffHours);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return totalHours;
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {

		case R.id.b_scroll_left:
			graphView.scrollLeft();
			break;
		case R.id.b_scroll_right:
			graphView.scrollRight();
			break;
		// Both right-scroll ids scroll the graph the same way.
		case R.id.b_scroll_right1:
			graphView.scrollRight();
			break;
		case R.id.bt_gluco_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.applyTheme(this);
		setContentView(R.layout.glucosegraphplot);
		TextView patName = (TextView) findViewById(R.id.tvPatName);
		patName.setText( AppState.currentPatientName );

		LinearLayout patientInfoLayout = (LinearLayout) this.findViewById(R.id.ll_patientinformation);

		// The after-meal and random legend colours come from the same AppState fields the graph
		// uses for those series.
		TextView afterMealTextView = (TextView) findViewById(R.id.tvAfterMeal);
		afterMealTextView.setBackgroundColor(AppState.accentColor);
		TextView randomTextView = (TextView) findViewById(R.id.tvRandom);
		randomTextView.setBackgroundColor(AppState.primaryColor);
		TextView fastingTextView = (TextView) findViewById(R.id.tvFasting);
		// Same fixed orange as the graph's fasting series.
		fastingTextView.setBackgroundColor(0xFFFF8040);
		System.out.println("ccc"+AppState.currentPatientId);
		glucoseReadings = GlucoseRequest.recordMap.get(AppState.currentPatientId);

		ToggleButton btnHideLegnd = (ToggleButton) findViewById(R.id.btnHideLegnd);

		// The handle to show/hide the legend
		if (btnHideLegnd != null) btnHideLegnd.setOnClickListener(new VisibilityToggleListener(this, patientInfoLayout, btnHideLegnd));

	}

	@Override
	protected void onResume() {
		
		graphView = (GlucoseGraphView)findViewById(R.id.graph1);
		
		scrollRightButton = (Button)findViewById(R.id.b_scroll_right1);
		scrollRightButton.setOnClickListener(this);
		
		scrollLeftButton = (Button)findViewById(R.id.b_scroll_left);
		scrollLeftButton.setOnClickListener(this);
		backButton = (Button)findViewById(R.id.bt_gluco_back);
		backButton.setOnClickListener(this);
		
		graphView.setScrollButtons(hiddenButton, 
				scrollRightButton, scrollLeftButton);

		// The graph converts dpi to dots per centimetre on its first size change after this field
		// is set.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		graphView.displayMetrics = displayMetrics;
		try{
		
			System.out.println("--0--"+GlucoseRequest.recordMap.get(AppState.currentPatientId));
			// An empty or missing list makes get(0) throw. The catch below only prints, so the
			// AppState values from before stay as they were.
			GlucoseRequest firstReading=(GlucoseRequest) glucoseReadings.get(0);
			System.out.println("--1--");
			GlucoseRequest lastReading=(GlucoseRequest) glucoseReadings.get(glucoseReadings.size()-1);
			AppState.firstReadingDate = firstReading.getGlucoseDate();
			AppState.lastReadingDate=lastReading.getGlucoseDate();
			// firstReadingDate and lastReadingDate hold the first and last reading's date
			// strings here, not an id or a visit date.
			AppState.totalHours = hoursBetween(AppState.firstReadingDate, AppState.lastReadingDate);
			System.out.println("total hours :"+ AppState.totalHours);
			// The date splits by spaces into day, month, year and time, so index 3 is the time and
			// its first colon field is the hour of day. The first point therefore sits that many
			// hours into the first day column.
			String[] dateParts = ((GlucoseRequest)glucoseReadings.get(0)).getGlucoseDate().split(" ");
			String[] timeParts = dateParts[3].split(":");
			 int hour = Integer.parseInt(timeParts[0]);
			previousDate=((GlucoseRequest)glucoseReadings.get(0)).getGlucoseDate();
			AppState.readingHours.add(hour);
			int n=1;
	while(n<glucoseReadings.size())
	{
		currentDate=((GlucoseRequest)glucoseReadings.get(n)).getGlucoseDate();
		// Each hour is the previous one plus the rounded gap, so rounding adds up per step.
		// Example: a first reading at hour 8 and a next one 26 h 10 min later give 34; one after
		// that, 55 min later, gives 35.
		int nextHour = hour+hoursBetween(previousDate, currentDate);
		System.out.println("first + next hour"+hour+" " +nextHour);
		// readingHours is indexed in parallel with glucoseReadings, and the graph looks up index
		// m for reading m. Entries are appended on each resume, so a second resume adds them again
		// after the first set.
		AppState.readingHours.add(nextHour);
		previousDate=currentDate;
		hour=nextHour;
		n=n+1;
	}}catch(Exception ex)
		{
			System.out.println("exception GlucoseGraphDisplayActivity create date parsing "+ex);
		}
	
		super.onResume();
	}
}
