/*
 * Holds the static, shared state of a trace chart. That state covers the sample list and its
 * count, markers, start and end dates, alarm limits and quality ranges, plus helpers that map
 * values to screen positions. Sample access locks on the samples list, while markers and quality
 * ranges are used without a lock. The marker methods multiply their point position by 4, and
 * getQualityRange divides its position by 4. getQualityRange keeps a cursor between calls, so
 * lookups in rising position order move it the fewest steps.
 */
package com.garlelia.physicianph.model;

import android.graphics.Color;

import com.garlelia.physicianph.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class ChartState {

    public static final int colorBlue = Color.argb(255, 0, 155, 255);
    public static final int colorOrange = Color.argb(255, 255, 159, 9);
    public static final int colorRed = Color.argb(255, 227, 33, 1);

    /**
     * The marker, scaling and range methods below use a literal 4, not this field.
     */
    public static int samplingFactor = 4;

    private static Date startDate = null;
    private static Date endDate = null;

    private static ArrayList samples = new ArrayList();

    public static ArrayList logEntries = new ArrayList();

    private static int sampleCount = 0;

    public static ArrayList markers = new ArrayList();

    /**
     * Copied from AppState once, when the class is initialized; later changes there are seen only
     * after setAlarmLimits replaces these values.
     */
    private static int alarmLimitLow = AppState.lowThreshold;
    private static int alarmLimitHigh = AppState.highThreshold;

    private static ArrayList qualityRanges = new ArrayList();
    /**
     * Cursor into qualityRanges that persists between getQualityRange calls; clearQualityRanges
     * resets it to 0.
     */
    private static int qualityIndex = 0;



    public static boolean isReady() {
        return samples != null;
    }

    public static void addWarningMarker(int pointPosition) {

        // A point position of 10 is stored as marker position 40.
        int position = pointPosition * 4;

        // markers is public and may be replaced or set to null from outside, so it is recreated
        // before use.
        if (markers == null)
            markers = new ArrayList();

        int sz = markers.size();

        // Linear scan; a warning marker (type 1) is added at most once per position.
        for (int i = 0; i < sz; i++) {
            Marker marker = (Marker) markers.get(i);
            if (marker.getMarkerPosition() == position
                    && marker.getMarkerType() == 1) {
                return;
            }
        }

        Marker m = new Marker();
        m.setMarkerPosition(position);
        m.setMarkerType(1);
        markers.add(m);
    }

    public static void addAlarmMarker(int pointPosition, int value) {

        int position = pointPosition * 4;

        if (markers == null)
            markers = new ArrayList();

        int sz = markers.size();
        for (int i = 0; i < sz; i++) {
            Marker marker = (Marker) markers.get(i);
            // Only type 2 markers are compared, so a warning and an alarm can share a position.
            if (marker.getMarkerPosition() == position
                    && marker.getMarkerType() == 2) {
                return;
            }
        }

        Marker m = new Marker();
        m.setMarkerPosition(position);
        m.setMarkerType(2);
        m.setMarkerValue(value);
        markers.add(m);
    }

    public static void addLabelMarker(int pointPosition, int maxValue,
                                      String label) {

        int position = pointPosition * 4;

        if (markers == null)
            markers = new ArrayList();

        int sz = markers.size();
        for (int i = 0; i < sz; i++) {

            Marker marker = (Marker) markers.get(i);
            if (marker.getMarkerPosition() == position
                    && marker.getMarkerType() == 0) {
                return;
            }
        }

        // The type is left to setMarkerLabel, which sets it to 0 and so matches the duplicate
        // check above; the int maxValue widens to the float level.
        Marker m = new Marker();
        m.setMarkerPosition(position);
        m.setMarkerLabel(label);
        m.setMarkerLevel(maxValue);
        markers.add(m);
    }

    public static void setStartDate(String date) {

        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
        Date d = new Date();

        // If parsing throws, the current time created above is kept, so startDate is not null
        // after this call.
        try {
            d = format.parse(date);
        } catch (Exception e) {
        }

        startDate = d;
    }

    public static void setEndDate(String date) {

        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
        Date d = new Date();

        try {
            d = format.parse(date);
        } catch (Exception e) {
        }

        endDate = d;
    }

    public static void setAlarmLimits(String lowStr, String highStr) {

        int val = AppUtils.parseIntSafe(lowStr);
        // Accepted only in 50..150, otherwise 110; a parsed 40 gives 110 and a parsed 120 gives
        // 120.
        if (val >= 50 && val <= 150)
            alarmLimitLow = val;
        else
            alarmLimitLow = 110;

        val = AppUtils.parseIntSafe(highStr);
        // Accepted only in 80..220, otherwise 150. The two limits are checked separately, so low
        // can end up above high, for example 150 and 80.
        if (val >= 80 && val <= 220)
            alarmLimitHigh = val;
        else
            alarmLimitHigh = 150;

    }

    public static void addQualityRange(String startStr, String endStr,
                                       String levelStr) {

        IntTriple range = new IntTriple();

        int start = AppUtils.parseIntSafe(startStr);
        int end = AppUtils.parseIntSafe(endStr);
        int quality = AppUtils.parseIntSafe(levelStr);

        // The values are appended in call order. getQualityRange compares start values in list
        // order, so ranges are expected to be added with rising starts.
        range.setValues(start, end, quality);

        qualityRanges.add(range);
    }

    public static void resetAll() {
        // Counter and list are reset under the same lock that addSample and getSample use; markers
        // are cleared outside it.
        synchronized (samples) {
            resetSampleCount();
            samples.clear();
        }
        if (markers != null)
            markers.clear();
    }

    public static Date getStartDate() {
        return startDate;
    }

    public static int getSampleCount() {
        return sampleCount;
    }

    public static int adjustByPercent(int baseValue, int adjustment, int range) {

        // Works out to baseValue minus adjustment*range/255, truncated; with base 300, adjustment
        // 128 and range 255 it returns 172.
        float pct = (range * 100.0f / 255.0f);

        float delta = adjustment * pct / 100.0f;
        return baseValue - (int) delta;
    }

    public static int scaleToRange(int lowLimit, int highLimit, int displayHeight,
                                   int value) {

        // A zero value maps straight to y 0 instead of being scaled.
        if (value == 0) {
            return 0;
        }

        // With limits 50 and 210, low is 200, high 840 and range 640. With a height of 320, a
        // value of 520 maps to 320 - 320*320/640 = 160. A value equal to low maps to the full
        // height and one equal to high maps to 0.
        int low = lowLimit * 4;
        int high = highLimit * 4;

        int range = high - low;

        float top = displayHeight;
        float scaled = value - low;

        float scaledPos = top - top * scaled / range;

        return (int) scaledPos;
    }

    public static float normalizeQuality(int quality) {

        if (quality < 0)
            quality = 0;

        if (quality > 65535)
            quality = 65535;

        float max = 65535.0f;
        float threshold = 10000.0f;

        float factor;
        float normalized;

        // Piecewise scale: 0..10000 maps linearly onto 0..0.7 and the rest up to 65535 onto
        // 0.7..1.0, so 5000 gives 0.35 and 10000 gives 0.7.
        if (quality <= threshold) {
            factor = quality / (threshold + 0.0f);
            factor *= 0.7f;
            normalized = 0.0f + (factor);
        } else {
            factor = (quality - threshold) / (max - threshold);
            factor *= 0.3f;
            normalized = 0.7f + (factor);
        }

        return normalized;

    }

    public static SampleRecord getSample(int index) {

        SampleRecord sample;

        synchronized (samples) {

            // An out-of-range index yields a new all-zero record instead of throwing.
            if (samples != null && samples.size() > index && index >= 0) {

                sample = (SampleRecord) samples.get(index);
            } else {
                sample = new SampleRecord();
            }
        }

        return sample;
    }

    public static boolean addSample(int fhr, int mhr, byte movement, int ua) {

        boolean ok = false;

        synchronized (samples) {

            if (samples != null) {

                SampleRecord record = new SampleRecord();

                record.setFhr(fhr);
                record.setMhr(mhr);
                record.setMovement(movement);
                record.setUa(ua);

                // resetSampleCount can zero the count without clearing the list, so sampleCount
                // need not equal samples.size().
                sampleCount++;
                samples.add(record);
                ok = true;

            }
        }

        return ok;
    }

    public static void resetSampleCount() {
        sampleCount = 0;
    }

    public static boolean isStale(int earliestIndex) {

        // 5*60*4 = 1200 samples back; with a count of 1500 the stale point is 300, so index 299 is
        // stale and 300 is not.
        int stalePoint = sampleCount - 5 * 60 * 4;

        boolean isStale = earliestIndex < stalePoint;

        return isStale;
    }

    public static int getAlarmLimitLow() {
        return alarmLimitLow;
    }

    public static int getAlarmLimitHigh() {
        return alarmLimitHigh;
    }

    public static boolean isPositive(int value) {
        return value > 0;
    }

    public static IntTriple getQualityRange(int pointPosition) {

        // A point position of 400 is compared against range starts as 100.
        int position = pointPosition / 4;

        int count = qualityRanges.size();

        IntTriple range = null;

        if (count > 0) {

            // Pulls the cursor back inside the list if it shrank since the last call.
            if (qualityIndex >= count) {
                qualityIndex = count - 1;
            }

            // Steps back until a range starts at or before the position, or index 0 is reached.
            while (qualityIndex > 0) {
                range = (IntTriple) qualityRanges.get(qualityIndex);
                if (range.getFirst() <= position)
                    break;

                qualityIndex--;
            }

            // Steps forward while the next range also starts at or before the position. With
            // starts 0, 100, 250 and position 180, the cursor moves from 0 to 1 and returns the
            // range that starts at 100.
            while (qualityIndex < count - 1) {
                range = (IntTriple) qualityRanges.get(qualityIndex);
                if (range.getFirst() <= position) {

                    range = (IntTriple) qualityRanges.get(qualityIndex + 1);
                    if (range.getFirst() <= position) {
                        qualityIndex++;
                    } else {

                        range = (IntTriple) qualityRanges.get(qualityIndex);
                        break;
                    }
                } else {
                    // The first range starts after the position, so no range covers it.
                    if (qualityIndex == 0) {
                        range = null;
                        break;
                    }
                    range = (IntTriple) qualityRanges.get(qualityIndex);
                    break;
                }
            }

            // Only start values are compared, so a position past the last range's end still
            // returns that last range. A single range that starts after the position returns null.
            if (qualityIndex >= count - 1) {

                range = (IntTriple) qualityRanges.get(count - 1);

                if (qualityIndex == 0 && range.getFirst() > position) {

                    range = null;
                }
            }
        }

        return range;
    }

    public static void clearQualityRanges() {
        qualityRanges.clear();
        qualityIndex = 0;
    }

}
