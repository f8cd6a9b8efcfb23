/*
 * Draws a scrolling chart of sampled traces on an Android View and lets touch gestures move it
 * through the data. onSizeChanged reads the screen density once, and onDraw works out how many
 * samples fit the width. drawGrid then lays out the trace area, two narrow bands and the UA area,
 * paints the grid and hands the same layout to drawWaveforms, which plots samples, markers and
 * alarm icons read from ChartState. scrollPosition is the index of the first sample drawn; swipes
 * and scrollLeft/scrollRight move it by 240 samples, one grid minute. Colours, bounds and zoom
 * come from AppState, and the optional buttons given to setButtons are shown or hidden during each
 * draw.
 */
package com.garlelia.physicianph.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;

import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.ChartState;
import com.garlelia.physicianph.model.IntTriple;
import com.garlelia.physicianph.model.Marker;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MedicalGraphView extends View {

	/**
	 * Shared by every instance: one entry per 15 samples, read as baseline[index / 15] and
	 * multiplied by 4 before scaling, like alarm limits and grid values.
	 */
	public static short[] baseline = null;
	/**
	 * A baseline segment is drawn only while index / 15 stays below this count.
	 */
	public static int baselineCount;

	private final int[] buffer;
	private String deviceName;
	private int viewWidth, viewHeight;
	int canvasWidth;
	/**
	 * Horizontal scale: at zoom 1 one minute (240 samples) spans pixelsPerCmX pixels, so each
	 * sample takes pixelsPerCmX / 240 pixels.
	 */
	float zoom;

	static float minScale = 0.1F;
	static float maxScale = 2.0F;
	private Button primaryButton;
	private Button secondaryButton;
	private Button scrollBackButton;

	/**
	 * Starting sizes only; drawGrid replaces topBandHeight, bottomBandHeight and traceHeight from
	 * the view height on every draw.
	 */
	int topBandHeight;
	int bottomBandHeight;
	int iconOffsetY;
	int iconWidth;
	int iconHeight;
	int traceHeight;

	public DisplayMetrics displayMetrics;

	/**
	 * Set in onSizeChanged from the display density; they stay 0 until a size change happens with
	 * displayMetrics assigned.
	 */
	private int pixelsPerCmX;
	private int pixelsPerCm;
	private int yPixelsPerCm;
	private int sweepSpeed = AppState.verticalScale;
	private int fhrColor = AppState.accentColor;
	private int mhrColor = AppState.primaryColor;
	private int gridColor;
	private int gridLightColor;
	private int upperBound = AppState.traceUpperBound;
	private int lowerBound = AppState.traceLowerBound;
	/**
	 * Look-back for joining points: a trace segment needs both the current sample and the one
	 * sampleStep earlier to be non-zero. onSizeChanged sets it to 4.
	 */
	private int sampleStep;
	/**
	 * Recomputed in onDraw from width and zoom; windowSamples caps how far past graphStart
	 * drawWaveforms reads.
	 */
	private int visibleSamples;
	private int windowSamples;
	/**
	 * Index of the first sample drawn, changed in steps of 240 by scrollLeft and scrollRight and
	 * set back to 0 by resetScroll.
	 */
	private int scrollPosition;
	GestureDetector gestureDetector;

	private float lastTouchX;
	private float lastTouchY;

	/**
	 * activePointerId holds the pointer whose movement drives swiping, or invalidPointerId after
	 * the gesture ends so ACTION_MOVE is ignored.
	 */
	private final int invalidPointerId = -1;
	private int activePointerId = 0;

	float initialZoom = AppState.defaultZoom;
	int panOffsetX;
	int panOffsetY;
	int anchorX;
	int anchorY;

	public MedicalGraphController controller;
	private ScaleGestureDetector scaleDetector;

	/**
	 * Alarm icons are decoded on the first type 2 marker that needs them and kept in these fields
	 * for later draws.
	 */
	private Bitmap inhibitAlarmIcon;

	private Bitmap generalAlarmIcon;

	private Bitmap snoozeAlarmIcon;

	private Matrix matrix;

	/**
	 * All three constructors set the same starting sizes and then call initialize, which reloads
	 * zoom and the other AppState values.
	 */
	public MedicalGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		buffer = new int[512];
		lastTouchX = -1f;
		lastTouchY = -1f;
		deviceName = "Device " + "Name";
		viewWidth = -1;
		viewHeight = -1;
		zoom = AppState.defaultZoom;
		topBandHeight = 30;
		bottomBandHeight = 30;
		traceHeight = 40;
		iconOffsetY = 20;
		iconWidth = 40;
		iconHeight = 40;

		initialize();

	}

	public MedicalGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		buffer = new int[512];
		lastTouchX = -1f;
		lastTouchY = -1f;
		deviceName = "Device " + "Name";
		viewWidth = -1;
		viewHeight = -1;
		zoom = AppState.defaultZoom;
		topBandHeight = 30;
		bottomBandHeight = 30;
		traceHeight = 40;
		iconOffsetY = 20;
		iconWidth = 40;
		iconHeight = 40;
		initialize();
	}

	public MedicalGraphView(Context context) {
		super(context);
		buffer = new int[512];
		lastTouchX = -1f;
		lastTouchY = -1f;
		deviceName = "Device " + "Name";
		viewWidth = -1;
		viewHeight = -1;
		zoom = AppState.defaultZoom;
		topBandHeight = 30;
		bottomBandHeight = 30;
		traceHeight = 40;
		iconOffsetY = 20;
		iconWidth = 40;
		iconHeight = 40;
		initialize();
	}

	/**
	 * Plots the samples from graphStart onward over the grid drawGrid has already painted: minute
	 * lines with time labels, the two heart-rate traces, the baseline, the shifted UA trace,
	 * quality and movement bars, markers and alarm icons, then sets button visibility. low and
	 * high are the value bounds, traceBottom the height of the trace area, uaHeight the UA area at
	 * the bottom of graphHeight, and graphRight the right limit for minute lines. Any exception
	 * ends the rest of the draw.
	 */
	private void drawWaveforms(int graphStart, Canvas canvas, int low, int high,
			int traceBottom, int uaHeight, int graphHeight, int graphRight)

	{
		try {

			// Nothing is drawn and no button visibility changes until ChartState is ready and
			// holds at least one sample.
			if (ChartState.isReady() && ChartState.getSampleCount() > 0) {
				Paint paint = new Paint();
				String timeLabel = "";
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"dd MMM yyyy HH:mm:ss");

				Date startDate = ChartState.getStartDate();

				Date currentDate = new Date();
				int leftMargin = 2;

				paint.setTextSize(20);
				// Clamp so the first sample read below lies inside the data.
				if (graphStart >= ChartState.getSampleCount()) {
					graphStart = ChartState.getSampleCount() - 1;
				}

				// Samples come at 4 per second, so graphStart / 4 seconds are added to the start
				// time; secondsToMinute is then the distance to the next full minute. Example: a
				// first sample at 12:07:45 gives 15, and with pixelsPerCmX 60 and zoom 1 the first
				// minute line sits at x = 15 * 60 / 60 + 2 = 17.
				int secondsToMinute = 60 - startDate.getSeconds();

				if (graphStart != 0) {
					currentDate.setTime(startDate.getTime() + 1000
							* (graphStart / 4));
					secondsToMinute = 60 - currentDate.getSeconds();
					startDate = currentDate;
				}
				// One vertical line per minute; every tenth minute is labelled with its time.
				int firstMinuteX = (int) (secondsToMinute * zoom * pixelsPerCmX / 60D) + 2;
				Date labelDate = new Date();
				for (int minute = 0; (float) firstMinuteX + (float) minute * pixelsPerCmX * zoom < (float) (graphRight - 1); minute++) {
					// Line number minute marks the full minute startMinutes + minute + 1; from
					// 12:07:45 the line at minute 2 is 12:10, so labelDate becomes 12:10:45, shown
					// as 12:10 just above the bottom of the trace area.
					if ((1 + (minute + startDate.getMinutes())) % 10 == 0) {

						labelDate.setTime(startDate.getTime() + 1000 * 60
								* (minute + 1));
						paint.setColor(0xff646464);
						timeLabel = String.format("%02d:%02d", new Object[] {
								Integer.valueOf(labelDate.getHours()),
								Integer.valueOf(labelDate.getMinutes()) });
						paint.setAntiAlias(true);
						paint.setFakeBoldText(true);

						canvas.drawText(timeLabel, firstMinuteX + minute
								* pixelsPerCmX * zoom + 1.0F, traceBottom - 1 - 2,
								paint);
						paint.setAntiAlias(false);
						paint.setStrokeWidth(2.0F);
						paint.setColor(gridColor);
					} else {
						paint.setColor(gridLightColor);
						paint.setStrokeWidth(1.0F);
					}
					canvas.drawLine((float) firstMinuteX + (float) minute
							* (float) pixelsPerCmX * zoom, 1.0F, (float) firstMinuteX
							+ (float) pixelsPerCmX * (float) minute * zoom, graphHeight - 1,
							paint);

				}
				// Previous points start at graphStart's own values, so the first segment begins at
				// that sample rather than at zero.
				paint.setStrokeWidth(2.0F);
				int lastX = 0;
				int prevX = 2;
				int prevFhrY = ChartState.scaleToRange(low, high, traceBottom, ChartState
						.getSample(graphStart).getFhr());
				int prevMhrY = ChartState.scaleToRange(low, high, traceBottom, ChartState
						.getSample(graphStart).getMhr());
				int prevUaY = ChartState.adjustByPercent(graphHeight, uaHeight, ChartState
						.getSample(graphStart).getUa());
				int prevBaselineY = 0;
				boolean useBaseline = baseline != null & baselineCount > graphStart;
				// prevBaselineY stays 0 when no baseline covers graphStart, which suppresses the
				// first baseline segment until a second point exists.
				if ((useBaseline) & (graphStart >= 0))
					prevBaselineY = ChartState.scaleToRange(low, high, traceBottom,
							baseline[graphStart / 15] * 4);

				// drawEnd is the smaller of the sample count and graphStart + windowSamples.
				int drawEnd = ChartState.getSampleCount();
				if (windowSamples + graphStart < ChartState.getSampleCount())
					drawEnd = windowSamples + graphStart;

				int column = 0;
				// column counts every sample, skipped ones included, so x = 2 + zoom * column *
				// pixelsPerCmX / 240 keeps samples at their time position; with zoom 1 and
				// pixelsPerCmX 60, column 240 lands at x 62.
				for (int index = graphStart; index < drawEnd;) {
					// The last sampleStep samples before drawEnd are stepped over without drawing.
					if (sampleStep + index < drawEnd) {

						// A sample with all four values zero is a gap: x advances but nothing is
						// drawn, and the previous y values are kept for the next segment.
						if ((ChartState.getSample(index).getFhr() == 0)
								&& (ChartState.getSample(index).getMhr() == 0)
								&& (ChartState.getSample(index).getUa() == 0)
								&& (ChartState.getSample(index).getMovement() == 0)) {
							prevX = leftMargin + (int) (zoom * column * pixelsPerCmX / 240.0F);
							lastX = prevX;
							column++;
							index++;
							continue;
						} else {
							paint.setColor(fhrColor);
							lastX = leftMargin + (int) (zoom * column * pixelsPerCmX / 240.0F);
							int fhrY;
							fhrY = ChartState.scaleToRange(low, high, traceBottom,
									ChartState.getSample(index).getFhr());
							// A segment is drawn only when both ends hold a value and the new
							// point lies within the trace area.
							if ((ChartState.getSample(index).getFhr() != 0)
									&& (ChartState.getSample(index - sampleStep)
											.getFhr() != 0) && (fhrY <= traceBottom)
									&& ((fhrY != 0) & (prevFhrY != 0)))
									canvas
											.drawLine(prevX, prevFhrY,
													lastX, fhrY,
													paint);
							// Baseline errors, such as a non-numeric AppState.baselineMode making
							// parseInt throw, are caught here so the other traces of this sample
							// still draw.
							try {
								if ((baseline != null) & (baselineCount > 0)
										& (index / 15 < baselineCount)) {
									int baselineY = ChartState.scaleToRange(low, high, traceBottom,
											baseline[index / 15] * 4);
									// prevBaselineY is updated even when baselineMode hides the
									// line.
									if ((baselineY != 0) & (prevBaselineY != 0)) {
										paint.setColor(0xff646464);
										if (Integer
												.parseInt(AppState.baselineMode) != 0)
											canvas.drawLine(prevX, prevBaselineY,
													lastX, baselineY,
													paint);
									}
									prevBaselineY = baselineY;
								}
							} catch (Exception exception) {
								String.valueOf("Err in MDS Baseline Draw: "
										+ exception);
							}

							paint.setStrokeWidth(2.0F);
							paint.setColor(mhrColor);
							int mhrY = ChartState.scaleToRange(low, high, traceBottom,
									ChartState.getSample(index).getMhr());
							if ((ChartState.getSample(index).getMhr() != 0)
									&& (ChartState.getSample(
											index - sampleStep).getMhr() != 0)
									&& (mhrY <= traceBottom)
									&& ((mhrY != 0) & (prevMhrY != 0))) {
								canvas.drawLine(prevX,
										prevMhrY, lastX, mhrY,
										paint);

							}
							paint.setColor(0xff646464);

							// The UA y comes from adjustByPercent within the UA area at the bottom
							// of graphHeight.
							int uaY = ChartState.adjustByPercent(graphHeight, uaHeight, ChartState
									.getSample(index).getUa());
							if ((ChartState.getSample(index).getUa() != 0)
									&& (ChartState.getSample(
											index - sampleStep).getUa() != 0)) {
								// The UA trace is shifted left by samplingFactor * 4 samples.
								int uaShift = (int) (ChartState.samplingFactor
										* 4 * zoom * pixelsPerCmX / 240.0F);
								// Segments whose shifted ends would reach x 2 or less are skipped,
								// so the UA trace stays right of the left border. Example:
								// samplingFactor 1, zoom 1 and pixelsPerCmX 60 give a shift of 4 *
								// 60 / 240 = 1 pixel.
								if (((prevX - uaShift > 2) & (lastX - uaShift > 2))
									  & (uaY != 0) & (prevUaY != 0))
									canvas.drawLine(prevX - uaShift,
											prevUaY, lastX - uaShift,
											uaY, paint);

							}

							// Quality bars rise from the bottom of the second band to the
							// normalised level times topBandHeight; noise is drawn after signal,
							// so it covers the signal bar wherever they overlap.
							IntTriple quality = ChartState.getQualityRange(index);

							if (quality != null) {
								int signal = quality.getSecond();
								int noise = quality.getThird();
								float signalLevel = ChartState
										.normalizeQuality(signal);
								float noiseLevel = ChartState
										.normalizeQuality(noise);
								int barLeft = prevX;
								// Keeps the bar off the 2 pixel border.
								if (barLeft < 2)
									barLeft = 2;
								paint.setColor(0xff32ff14);
								paint.setStyle(Paint.Style.FILL);
								canvas.drawRect(barLeft,
										(bottomBandHeight + traceBottom + topBandHeight)
												- (int) (signalLevel * topBandHeight)
												+ 1, lastX, bottomBandHeight
												+ traceBottom
												+ topBandHeight, paint);
								paint.setColor(0xffff1e0f);
								paint.setStyle(Paint.Style.FILL);
								canvas.drawRect(barLeft,
										(bottomBandHeight + traceBottom + topBandHeight)
												- (int) ((float) topBandHeight * noiseLevel)
												+ 1, lastX, bottomBandHeight
												+ traceBottom
												+ topBandHeight, paint);
							}
							// The movement bar fills the band below the trace from its bottom up,
							// a third per level: with bottomBandHeight 50, a movement of 1 starts
							// 1 + 2 * 50 / 3 = 34 pixels below the trace bottom, and 3 fills the
							// band.
							paint.setColor(0xffc8640a);
							canvas
									.drawRect(
											prevX,
											traceBottom
													+ 1
													+ ((3 - ChartState
															.getSample(
																	index)
															.getMovement())
															* bottomBandHeight / 3),
											lastX,
											bottomBandHeight
													+ traceBottom,
											paint);

							// Only drawn samples update the previous point, so the next segment
							// starts where this one ended.
							prevUaY = uaY;
							prevMhrY = mhrY;
							prevFhrY = fhrY;
							prevX = lastX;
						}
					}
					index++;
					column++;
				}

				// Markers use the same sample-to-x formula as the traces and are drawn only when
				// their position lies between graphStart and drawEnd.
				if (ChartState.markers != null) {
					int markerCount = ChartState.markers.size();
					for (int markerIndex = 0; markerIndex < markerCount; markerIndex++) {
						Marker marker = (Marker) ChartState.markers.get(markerIndex);
						if (marker != null) {
							int position = marker.getMarkerPosition();
							int type = marker.getMarkerType();
							int markerX = (int) ((float) (position - graphStart) * zoom * (float) pixelsPerCmX / 240F) + 2;
							if ((graphStart <= position) & (drawEnd >= position)) {
								// Type 0 draws the label at markerLevel percent of the total
								// height; type 1 draws a full-height vertical line.
								if (type == 0) {
									paint.setFakeBoldText(true);
									paint.setAntiAlias(true);
									paint.setColor(0xff646464);
									canvas.drawText(marker.getMarkerLabel(), markerX,
											(int) ((float) (marker.getMarkerLevel() * graphHeight) / 100F),
											paint);
								} else if (type == 1) {

									paint.setColor(0xffc800c8);
									canvas.drawLine(markerX, 1.0F, markerX, graphHeight - 1,
											paint);
								} else if (type == 2) {
									// Marker values 1 to 6 map onto the six codes checked below;
									// other values draw nothing. Values 1, 3 and 5 place the icon
									// at the low alarm limit and the rest at the high one; values
									// 1-2, 3-4 and 5-6 pick the general, snooze and inhibit icons.
									int alarmCode = marker.getMarkerValue() + 15040 - 1;
									if ((alarmCode >= 15040) & (alarmCode <= 15045)) {
										int iconTop;

										if ((alarmCode == 15040) || (alarmCode == 15042)
												|| (alarmCode == 15044))
											iconTop = ChartState.scaleToRange(
															low, high, traceBottom,
															ChartState
																	.getAlarmLimitLow() * 4);
										else
											iconTop = ChartState.scaleToRange(
															low, high, traceBottom,
															ChartState
																	.getAlarmLimitHigh() * 4);
										Bitmap bitmap;
										if (snoozeAlarmIcon == null)
											snoozeAlarmIcon = BitmapFactory
													.decodeStream(getResources()
															.openRawResource(
																	R.drawable.alarm_snooze));
										if (generalAlarmIcon == null)
											generalAlarmIcon = BitmapFactory
													.decodeStream(getResources()
															.openRawResource(
																	R.drawable.alarmgeneral));
										if (inhibitAlarmIcon == null)
											inhibitAlarmIcon = BitmapFactory
													.decodeStream(getResources()
															.openRawResource(
																	R.drawable.alarminhibit));
										bitmap = null;
										if ((alarmCode == 15040) || (alarmCode == 15041))
											bitmap = generalAlarmIcon;
										if ((alarmCode == 15042) || (alarmCode == 15043))
											bitmap = snoozeAlarmIcon;
										if ((alarmCode == 15044) || (alarmCode == 15045)) {
											bitmap = inhibitAlarmIcon;
										}
										// The whole icon is scaled into iconWidth by iconHeight,
										// with its top-left at the marker x and the limit's y.
										if (bitmap != null) {
											Rect srcRect = new Rect(0, 0, bitmap
													.getWidth(), bitmap
													.getHeight());
											Rect dstRect = new Rect(markerX,
													iconTop, markerX + iconWidth,
													iconTop + iconHeight);
											canvas.drawBitmap(bitmap, srcRect,
													dstRect, paint);
										}
									}
								}
							}
						}
					}

				}
				// Closing vertical line at the x of the last sample processed, or at 0 when none
				// was.
				paint.setColor(0xff646464);
				canvas.drawLine(lastX, 1.0F, lastX, graphHeight - 1, paint);

				// INVISIBLE buttons keep their layout space while hidden. Each button is
				// null-checked because setButtons may not have been called.
				if (ChartState.isPositive(scrollPosition)) {
					if (scrollBackButton != null)
						scrollBackButton.setVisibility(View.VISIBLE);
				} else if (scrollBackButton != null)
					scrollBackButton.setVisibility(View.INVISIBLE);
				// AppState.patientInfoVisible decides which of the two buttons appears while the
				// view is stale. The other button's visibility is left unchanged here.
				if (ChartState.isStale(scrollPosition)) {
					if (AppState.patientInfoVisible) {
						if (primaryButton != null)
							primaryButton.setVisibility(View.VISIBLE);
					} else if (secondaryButton != null)
						secondaryButton.setVisibility(View.VISIBLE);
				}

				else {
					// Outside the stale state both buttons are hidden together.
					if (primaryButton != null)
						primaryButton.setVisibility(View.INVISIBLE);
					if (secondaryButton != null)
						secondaryButton.setVisibility(View.INVISIBLE);
				}

			}
			
		} catch (Exception exception1) {
			String.valueOf("Err in DrawData :" + exception1.getMessage());
		}

	}

	/**
	 * Lays the view out top to bottom as the trace area, the band for movement bars, the band for
	 * signal and noise bars, and the UA area. It paints background, border, UA quarter lines,
	 * alarm shading and the value grid, calls drawWaveforms with that layout and then draws band
	 * letters on top. graphStart is passed straight to drawWaveforms; width and height are the
	 * view size. Any exception ends the remaining drawing.
	 */
	private void drawGrid(Canvas canvas, int graphStart, int width, int height)

	{
		int uaHeight;
		try {
			// Shrink the vertical scale until the trace and both bands fit into the view.
			if (sweepSpeed == 30) {

				int divisor = 1;
				do {
					yPixelsPerCm = (int) ((float) yPixelsPerCm / divisor);
					divisor++;
					traceHeight = (int) ((float) (upperBound - lowerBound) / 30D * yPixelsPerCm);

				} while (traceHeight + topBandHeight + bottomBandHeight >= height);
			} else {
				int divisor = 1;

				do {
					yPixelsPerCm /= divisor;
					divisor++;
					traceHeight = (int) ((float) (upperBound - lowerBound) / 20D * yPixelsPerCm);

				} while (traceHeight + topBandHeight + bottomBandHeight >= height);
			}

			// The sizes used for drawing are then fixed fractions of the height: with height 1000,
			// the trace gets 700, each band 50 and the UA area the remaining 200.
			traceHeight = (int) (height * 7 / 10.0F);
			topBandHeight = (int) (0.5D * height / 10D);
			bottomBandHeight = (int) (0.5D * height / 10D);
			uaHeight = height - traceHeight - topBandHeight - bottomBandHeight;
			int theme = AppState.gridMode;

			// Themes 1 to 3 choose grid colours; any other gridMode keeps the colours already in
			// the fields.
			if (theme == 1) {
				gridColor = 0xff646464;
				gridLightColor = 0x80969696;
			} else if (theme == 2) {
				gridColor = 0xff76ee00;
				gridLightColor = 0xff66cd00;
			} else if (theme == 3) {
				gridColor = 0xffff0000;
				gridLightColor = 0xffff3300;
			}
			Paint paint = new Paint();
			paint.setColor(0xffece9d8);
			paint.setStyle(Paint.Style.FILL);

			canvas.drawRect(0.0F, 0.0F, width, height, paint);

			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);

			canvas.drawRect(2.0F, 2.0F, width - 1, height - 1, paint);

			paint.setColor(gridColor);

			canvas.drawLine(1.0F, 1.0F, 1.0F, height - 1, paint);

			canvas.drawLine(1.0F, height - 1, width - 1, height - 1, paint);

			canvas.drawLine(width - 1, height - 1, width - 1, 1.0F, paint);

			canvas.drawLine(width - 1, 1.0F, 1.0F, 1.0F, paint);

			// These three lines mark the top of the UA area and the tops of the two bands above
			// it.
			canvas
					.drawLine(1.0F, height - uaHeight, width - 1, height
							- uaHeight, paint);
			canvas
					.drawLine(
							1.0F,
							height - uaHeight
									- topBandHeight, width - 1,
							height - uaHeight
									- topBandHeight, paint);
			canvas
					.drawLine(
							1.0F,
							height
									- uaHeight
									- topBandHeight
									- bottomBandHeight,
							width - 1,
							height
									- uaHeight
									- topBandHeight
									- bottomBandHeight,
							paint);

			paint.setColor(Color.BLUE);

			// Quarter lines of the UA area at 25, 50 and 75 percent, with a heavier top line at
			// 100; each label is drawn one text height below its line.
			canvas.drawLine(1.0F, height - (uaHeight * 1) / 4, width - 1,
					height - (uaHeight * 1) / 4, paint);
			canvas.drawLine(1.0F, height - (uaHeight * 2) / 4, width - 1,
					height - (uaHeight * 2) / 4, paint);
			canvas.drawLine(1.0F, height - (uaHeight * 3) / 4, width - 1,
					height - (uaHeight * 3) / 4, paint);
			paint.setStrokeWidth(2.0F);
			canvas.drawLine(1.0F, height - (uaHeight * 4) / 4, width - 1,
					height - (uaHeight * 4) / 4, paint);

			paint.setStrokeWidth(1.0F);
			paint.setTextSize(20);
			canvas.drawText("100", 1.0F, height - (uaHeight * 4) / 4
					+ paint.getTextSize(), paint);
			canvas.drawText("75", 1.0F, height - (uaHeight * 3) / 4
					+ paint.getTextSize(), paint);
			canvas.drawText("50", 1.0F, height - (uaHeight * 2) / 4
					+ paint.getTextSize(), paint);
			canvas.drawText("25", 1.0F, height - (uaHeight * 1) / 4
					+ paint.getTextSize(), paint);

			// Alarm shading appears only for theme 1 and only for a limit strictly inside the
			// bounds. One fill runs from the top edge to the value halfway between the high limit
			// and upperBound, and a second colour from there to the high limit; the low side
			// mirrors this toward lowerBound. Example: high limit 160 and upperBound 210 give a
			// midpoint of 185, passed to scaleToRange as 740.
			if (theme == 1) {
				paint.setColor(0xffffd7ff);
				paint.setStyle(Paint.Style.FILL);

				if (ChartState.getAlarmLimitHigh() > lowerBound
						&& ChartState.getAlarmLimitHigh() < upperBound)
					canvas.drawRect(2.0F, 2.0F, width - 1, ChartState
							.scaleToRange(lowerBound, upperBound, traceHeight,
									4 * (ChartState.getAlarmLimitHigh() + (upperBound - ChartState.getAlarmLimitHigh()) / 2)) - 1, paint);
				if (ChartState.getAlarmLimitLow() > lowerBound
						&& ChartState.getAlarmLimitLow() < upperBound)
					canvas.drawRect(2.0F, ChartState.scaleToRange(lowerBound, upperBound, traceHeight,
							4 * (ChartState.getAlarmLimitLow() -
							(ChartState.getAlarmLimitLow() - lowerBound) / 2)) - 1,
							width - 1, traceHeight + 2, paint);

				paint.setColor(0xffffffc3);
				paint.setStyle(Paint.Style.FILL);

				if (ChartState.getAlarmLimitHigh() > lowerBound
						&& ChartState.getAlarmLimitHigh() < upperBound)
					canvas.drawRect(
							2.0F,
							ChartState.scaleToRange(lowerBound, upperBound, traceHeight, 4 * (ChartState.getAlarmLimitHigh() + (upperBound - ChartState.getAlarmLimitHigh()) / 2)),
							width - 1,
							ChartState.scaleToRange(lowerBound, upperBound, traceHeight, 4 * ChartState
									.getAlarmLimitHigh()) - 1,
							paint);

				if (ChartState.getAlarmLimitLow() > lowerBound
						&& ChartState.getAlarmLimitLow() < upperBound)

					canvas.drawRect(
							2.0F,
							ChartState.scaleToRange(lowerBound, upperBound, traceHeight, 4 * ChartState
									.getAlarmLimitLow())
									- 1,
							width - 1,

							ChartState.scaleToRange(lowerBound, upperBound, traceHeight, 4 * (ChartState.getAlarmLimitLow() - (ChartState.getAlarmLimitLow() - lowerBound) / 2)) + 2,
							paint);

			}

			paint.setStrokeWidth(1.0F);
			paint.setColor(gridLightColor);
			paint.setTextSize(20);

			int gridStep;
			int lineIndex;
			// Lines fall every gridStep units from lowerBound; a line is dark and labelled when it
			// is the first or its value is a multiple of sweepSpeed. Example: lowerBound 50,
			// sweepSpeed 30 and step 10 give dark labelled lines at 50, 60 and 90 and light ones
			// at 70 and 80.
			if (sweepSpeed == 20) {
				gridStep = 5;
				lineIndex = 0;
			} else {
				gridStep = 10;
				lineIndex = 0;

			}
			while (lowerBound + lineIndex * gridStep < upperBound) {
				int lineY = ChartState.scaleToRange(lowerBound, upperBound, traceHeight,
						(lowerBound + lineIndex * gridStep) * 4);
				if ((lineIndex != 0)
						&& ((lowerBound + lineIndex * gridStep) % sweepSpeed != 0))
					paint.setColor(gridLightColor);
				else {
					paint.setColor(gridColor);
					paint.setAntiAlias(true);
					paint.setStrokeWidth(2.0F);
					String gridLabel = String.valueOf(lowerBound + lineIndex * gridStep);
					canvas.drawText(gridLabel, 3.0F, lineY - 2, paint);
				}

				paint.setAntiAlias(false);
				paint.setStrokeWidth(1.0F);
				canvas.drawLine(1.0F, lineY, width - 1, lineY, paint);
				lineIndex++;

			}

			paint.setAntiAlias(false);
			paint.setColor(gridLightColor);
			Paint labelPaint = new Paint();
			labelPaint.setColor(Color.BLACK);
		
			labelPaint.setTextSize(25);
			labelPaint.setFakeBoldText(true);
			labelPaint.setAntiAlias(true);
			// Text offsets here use paint's size 20, not labelPaint's 25.
			canvas.drawText("UA", 30+11, height - uaHeight / 2 + paint.getTextSize()/ 2,
					labelPaint);
			// The FHR and MHR names sit at the y of the values 170 and 90, again scaled by 4.
			int fhrLabelY = ChartState.scaleToRange(lowerBound, upperBound, traceHeight, 170*4);
			labelPaint.setColor(fhrColor);
			canvas.drawText("FHR", 30+11, fhrLabelY + paint.getTextSize(), labelPaint);
			int mhrLabelY = ChartState.scaleToRange(lowerBound, upperBound, traceHeight, 90*4);
			labelPaint.setColor(mhrColor);
			canvas.drawText("MHR", 30+11, mhrLabelY + paint.getTextSize(), labelPaint);
			labelPaint.setTextSize(20);
			
			// Waveforms go over the grid but under the band letters drawn next; graphRight is
			// width - 2, inside the right border.
			drawWaveforms(graphStart, canvas, lowerBound, upperBound, traceHeight, uaHeight, height,
					width - 1 - 1);
			labelPaint.setColor(Color.BLACK);
			canvas.drawText("MMov", 30+11, height - uaHeight - topBandHeight
					- bottomBandHeight / 2 + paint.getTextSize() / 2, labelPaint);
			labelPaint.setColor(Color.BLACK);
			canvas.drawText("S", 25+11, height - uaHeight - topBandHeight/ 2+paint.getTextSize()/2, labelPaint);
			labelPaint.setColor(Color.BLACK);
			canvas.drawText("N", 30+21, height - uaHeight - topBandHeight / 2
					+ paint.getTextSize() / 2, labelPaint);

		} catch (Exception exception) {
			 exception.getMessage();
		}

	}

	/**
	 * Reloads colours, scale, bounds and zoom from AppState. In edit mode the gesture detectors
	 * and controller are not created, so touches and refresh have no effect there.
	 */
	private void initialize() {
		try {

			mhrColor = AppState.primaryColor;
			fhrColor = AppState.accentColor;
			sweepSpeed = AppState.verticalScale;
			upperBound = AppState.traceUpperBound;
			lowerBound = AppState.traceLowerBound;
			zoom = AppState.defaultZoom;
			initialZoom = AppState.defaultZoom;
			if (!isInEditMode()) {
				gestureDetector = new GestureDetector(getContext(),
						new DoubleTapZoomListener(this, (byte) 0));
				scaleDetector = new ScaleGestureDetector(getContext(),
						new PinchZoomListener(this, (byte) 0));

				controller = new MedicalGraphController(this);
				scrollPosition = 0;
				panOffsetX = 0;
				panOffsetY = 0;
				matrix = null;
			}
		} catch (Exception exception) {
			exception.getMessage();
		}

	}

	/**
	 * Asks the controller for a redraw; nothing happens when the controller was not created.
	 */
	public final void refresh() {
		try {

			if (controller != null)
				controller.requestRedraw();
		} catch (Exception exception) {
			exception.getMessage();

		}
	}

	/**
	 * Stores the buttons whose visibility drawWaveforms sets on each draw; any of them may be
	 * null.
	 */
	public final void setButtons(Button primarybutton, Button secondarybutton,
			Button scrollBackButton) {
		try {
			this.scrollBackButton = scrollBackButton;
			primaryButton = primarybutton;
			secondaryButton = secondarybutton;

		} catch (Exception exception) {
			exception.getMessage();
		}
	}

	/**
	 * Schedules onDraw through invalidate.
	 */
	public final void redraw() {

		invalidate();
	}

	/**
	 * Neither resetZoom nor resetScroll invalidates, so a caller must call redraw for the change
	 * to appear.
	 */
	public final void resetZoom() {
		zoom = AppState.defaultZoom;
	}

	public final void resetScroll() {

		scrollPosition = 0;

	}

	/**
	 * The check passes scrollPosition / zoom to ChartState.isPositive; when it passes, the view
	 * moves back 240 samples, one minute, and redraws. Example: scrollPosition 480 at zoom 2
	 * checks 240.
	 */
	public final void scrollLeft() {
		try {
			int sampleIndex = (int) ((float) scrollPosition / zoom);
			if (ChartState.isPositive(sampleIndex)) {
				scrollPosition -= 240;
				invalidate();
			}
		} catch (Exception exception) {
			exception.getMessage();
		}

	}

	/**
	 * Moves forward 240 samples when ChartState.isStale accepts scrollPosition / zoom, then
	 * redraws.
	 */
	public final void scrollRight() {
		try {
			int sampleIndex = (int) ((float) scrollPosition / zoom);
			if (ChartState.isStale(sampleIndex)) {
				scrollPosition += 240;
				invalidate();
			}
		} catch (Exception exception) {
			exception.getMessage();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent motionevent) {
		return handleTouch(motionevent);
	}

	/**
	 * Feeds every event to both detectors first, then tracks one active pointer for swiping. It
	 * always returns true, exceptions included, so the view keeps receiving the rest of the
	 * gesture.
	 */
	private boolean handleTouch(MotionEvent motionevent) {

		final int action = motionevent.getAction();
		try {

			gestureDetector.onTouchEvent(motionevent);
			scaleDetector.onTouchEvent(motionevent);

			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				final float x = motionevent.getX();
				final float y = motionevent.getY();

				// Remember where we started
				lastTouchX = x;
				lastTouchY = y;

				// Save the ID of this pointer
				activePointerId = motionevent.getPointerId(0);
				// Each new touch also asks DetailViewActivity to refresh its UI.
				DetailViewActivity.refreshUi();

				break;

			case MotionEvent.ACTION_MOVE:
				if (activePointerId != invalidPointerId) {
					// Find the index of the active pointer and fetch its
					// position
					final int pointerIndex = motionevent
							.findPointerIndex(activePointerId);
					final float x1 = motionevent.getX(pointerIndex);
					final float y1 = motionevent.getY(pointerIndex);

					// Only move if the ScaleGestureDetector isn't processing a
					// gesture.
					if (!scaleDetector.isInProgress()) {
						final float dx = x1 - lastTouchX;
						final float dy = y1 - lastTouchY;

						if (Math.abs(dx) > Math.abs(dy))
							panOffsetX += dx;
						else
							panOffsetY += dy;

						// A horizontal swipe of more than 50 pixels scrolls the chart.
						if (dx > 50) {
							// Dragging right shows earlier samples, dragging left later ones.
							scrollLeft();
						} else if (dx < -50) {
							scrollRight();
						}

						invalidate();
					}

					// lastTouch moves on every event, so the 50 pixel threshold applies to the
					// distance since the previous move event, not to the whole swipe; a slow drag
					// does not scroll.
					lastTouchX = x1;
					lastTouchY = y1;
				}

				break;

			case MotionEvent.ACTION_UP: {
				activePointerId = invalidPointerId;
				break;
			}

			case MotionEvent.ACTION_CANCEL: {
				activePointerId = invalidPointerId;
				break;
			}

			case MotionEvent.ACTION_POINTER_UP: {
				final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = motionevent.getPointerId(pointerIndex);

				if (pointerId == activePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					lastTouchX = motionevent.getX(newPointerIndex);
					lastTouchY = motionevent.getY(newPointerIndex);
					activePointerId = motionevent.getPointerId(newPointerIndex);
				}
				break;
			}
			}

		} catch (Exception exception) {
			exception.getMessage();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if (!isInEditMode()) {

				// The window is the width in samples times 1.5: with viewWidth 602, pixelsPerCmX
				// 60 and zoom 1, (600 * 240 / 60) * 1.5 = 3600 samples may be read past
				// graphStart.
				visibleSamples = (int) ((float) (viewWidth - 1 - 1) * 240D / (pixelsPerCmX
						* zoom) * 1.5);
				windowSamples = visibleSamples;
				
				canvasWidth = viewWidth;

				drawGrid(canvas, scrollPosition, canvasWidth, viewHeight);
				
				canvas.restore();
			}
		} catch (Exception exception) {
			exception.getMessage();
		}
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldW, int oldH) {
		try {
			if (!isInEditMode()) {

				// Density values and viewHeight are taken only on the first call that finds
				// displayMetrics set; later calls update viewWidth but not viewHeight, so a later
				// height change is not applied.
				if (viewHeight == -1 && (displayMetrics != null)) {
					viewHeight = height;
					// Screen pixels per centimetre.
					pixelsPerCmX = (int) (displayMetrics.xdpi / 2.54);
					// pixelsPerCm copies the horizontal value; with xdpi 160, 160 / 2.54 = 62.99
					// truncates to 62.
					pixelsPerCm = pixelsPerCmX;
					yPixelsPerCm = (int) (displayMetrics.ydpi / 2.54);
					// 240 / (30 * 2) gives a step of 4 samples.
					sampleStep = 240 / (30 * 2);
				}

				viewWidth = width;

				// This count lacks the 1.5 factor that onDraw applies; onDraw recomputes it before
				// each draw.
				visibleSamples = (int) (((viewWidth - 1 - 1) * 240D) / (pixelsPerCmX * zoom));
				
			}

		} catch (Exception exception) {

			exception.getMessage();
		}

	}

}
