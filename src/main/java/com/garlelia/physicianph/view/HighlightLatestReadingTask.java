/*
 * Shows, on DetailViewActivity, the most recent glucose and blood-pressure readings taken on a
 * given date. Each kind is handled only when its ok flag is 1. For each kind, it loads the current
 * patient's records from the static record map and keeps the indexes of records whose date, parsed
 * with the given format, equals the parsed dateString. It then displays the values of the
 * highest-index match. Both parsed dates are written into the activity's todayDate and readingDate
 * fields, so this task shares that state with the activity.
 */
package com.garlelia.physicianph.view;

import android.widget.TextView;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.BloodPressureRequest;
import com.garlelia.physicianph.model.GlucoseRequest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class HighlightLatestReadingTask implements Runnable {
    final DetailViewActivity activity;
    private final SimpleDateFormat format;
    private final String dateString;

    HighlightLatestReadingTask(final DetailViewActivity activity,
	    final SimpleDateFormat format, final String dateString) {
		this.activity = activity;
		this.format = format;
		this.dateString = dateString;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
		long epoch = 0;
		Map.Entry<Integer, Long> latestGlucose = null;

		// Any value other than 1 skips the glucose section entirely.
		if (this.activity.glucoseOk == 1) {
		    // Replaces the activity's glucose list with the current patient's records from
		    // GlucoseRequest.recordMap.
		    this.activity.glucoseRecords = GlucoseRequest.recordMap
			    .get(AppState.currentPatientId);

		    final Map<Integer, Long> matches = new HashMap<Integer, Long>();

		    for (int i = 0; i < this.activity.glucoseRecords.size(); i++) {
			final String glucoseDate = this.activity.glucoseRecords.get(i)
				.getGlucoseDate();

			// The target date is parsed again on every pass; a record whose date fails to parse
			// matches nothing.
			try {
			    // Both strings pass through the same format and are compared with Date.equals. If
			    // the pattern has only day fields, any time of day in a record is dropped, so
			    // every record from that day matches.
			    this.activity.todayDate = this.format
				    .parse(this.dateString);
			    this.activity.readingDate = this.format
				    .parse(glucoseDate);

			    System.out.println("new date glucose"
				    + this.activity.readingDate
				    + this.activity.todayDate);

			} catch (ParseException e) {
			    this.activity.readingDate = null;
			}

			if (this.activity.todayDate.equals(this.activity.readingDate)) {
			    // If the full timestamp cannot be parsed, the value falls back to the current
			    // time. The epoch is only stored, and the choice of record uses the index.
			    Date readingTime = new Date();
			    try {
				// The pattern requires milliseconds; a date string without them fails here and
				// takes the fallback above.
				final SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS");
				readingTime = sdf.parse(glucoseDate);
			    } catch (ParseException e) {
				e.printStackTrace();
			    }
			    epoch = readingTime.getTime();
			    // The key is the record's list position; the epoch value plays no part in picking
			    // the record shown.
			    matches.put(i, epoch);
			}
		    }

		    if (!matches.isEmpty()) {
				// A TreeMap orders the keys ascending, so the loop ends on the highest matching
				// index. For example, matches at indexes 5, 2 and 3 are visited as 2, 3, 5, and
				// record 5 is shown, which is the latest in list order but not necessarily by
				// timestamp.
				final Map<Integer, Long> treeMap = new TreeMap<Integer, Long>(
					matches);
				final Set set = treeMap.entrySet();
				final Iterator iter = set.iterator();
	
				// the last entry holds the highest index
				while (iter.hasNext())
				    latestGlucose = (Map.Entry<Integer, Long>) iter.next();
	
				// The labels are only ever made visible here and never hidden, so a run with no
				// match leaves any earlier display in place.
				this.activity.glucoseLatestText.setVisibility(TextView.VISIBLE);
				this.activity.glucoseText.setVisibility(TextView.VISIBLE);
				this.activity.glucoseText.setText(this.activity.glucoseRecords.get(
					latestGlucose.getKey()).getGlucoseLevel());
		    }
		}

		// As with glucose, a flag other than 1 skips the blood-pressure section.
		if (this.activity.bpOk == 1) {
		    this.activity.bpRecords = BloodPressureRequest.recordMap
			    .get(AppState.currentPatientId);

		    // Collects index and epoch pairs in the same way as the glucose loop, using each
		    // record's data date.
		    final Map<Integer, Long> matches = new HashMap<Integer, Long>();

		    for (int i = 0; i < this.activity.bpRecords.size(); i++) {
			final String dataDate = this.activity.bpRecords.get(i)
				.getDataDate();

			try {
			    this.activity.todayDate = this.format
				    .parse(this.dateString);
			    this.activity.readingDate = this.format.parse(dataDate);

			    System.out.println("new date bp"
				    + this.activity.readingDate
				    + this.activity.todayDate);
			} catch (ParseException e) {
			    this.activity.readingDate = null;
			}
			if (this.activity.todayDate.equals(this.activity.readingDate)) {
	
			    Date readingTime = new Date();
			    try {
				final SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS");
				readingTime = sdf.parse(dataDate);
			    } catch (ParseException e) {
				e.printStackTrace();
			    }
			    epoch = readingTime.getTime();
	
			    matches.put(i, epoch);
			}
		    }

		    if (!matches.isEmpty()) {
				final Map<Integer, Long> treeMap = new TreeMap<Integer, Long>(
					matches);
				final Set set = treeMap.entrySet();
				// Sorting by index again means the last entry visited is the matching record that
				// comes latest in the list.
				final Iterator iter = set.iterator();
				Map.Entry<Integer, Long> latestBp = null;
	
				while (iter.hasNext())
				    latestBp = (Map.Entry<Integer, Long>) iter.next();
	
				// latestBp is not null here, because the map is non-empty.
				final int key = latestBp.getKey();
	
				// Systolic, diastolic and pulse are each shown separately, and only when
				// non-empty; an empty value leaves its label and text untouched.
				if (!this.activity.bpRecords.get(key).getSystolic()
					.equals("")) {
				    this.activity.systolicLatestText.setVisibility(TextView.VISIBLE);
				    this.activity.systolicText.setVisibility(TextView.VISIBLE);
				    this.activity.systolicText.setText(this.activity.bpRecords
					    .get(key).getSystolic());
				}
	
				if (!this.activity.bpRecords.get(key).getDiastolic()
					.equals("")) {
				    this.activity.diastolicLatestText.setVisibility(TextView.VISIBLE);
				    this.activity.diastolicText.setVisibility(TextView.VISIBLE);
				    this.activity.diastolicText.setText(this.activity.bpRecords
					    .get(key).getDiastolic());
				}
	
				if (!this.activity.bpRecords.get(key).getPulse()
					.equals("")) {
				    this.activity.pulseLatestText.setVisibility(TextView.VISIBLE);
				    this.activity.pulseText.setVisibility(TextView.VISIBLE);
				    this.activity.pulseText.setText(this.activity.bpRecords
					    .get(key).getPulse());
				}
		    }
		}
    }
}
