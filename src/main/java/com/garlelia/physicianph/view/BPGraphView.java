/*
 * A custom Android view that plots the current patient's systolic, diastolic and pulse readings as
 * three coloured polylines over a ruled grid, with swipe paging and touch panning. The public
 * displayMetrics field must be set before the first size change, because onSizeChanged derives the
 * pixels-per-centimetre scales from it. Each onDraw works out how many hours fit on screen and
 * calls drawGrid. drawGrid paints the background, the shaded band and the horizontal value lines,
 * then calls drawData, which draws the day columns and the curves and shows or hides the previous
 * and next buttons. The touch handler and the scroll methods share scrollOffset and zoomScale with
 * the drawing code, move scrollOffset in steps of 24 hours and invalidate. Each reading is paired
 * by index with the matching entry of AppState.readingHours.
 */
package com.garlelia.physicianph.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;

import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.BloodPressureRequest;
import com.garlelia.physicianph.model.ChartState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BPGraphView extends View {
	
	
	/**
	 * Last drawn point of each curve. Zero means there is no previous point, so the next point
	 * gets a dot but no connecting line; drawData sets these back to zero after each pass.
	 */
	int lastDiaX;
	int lastDiaY;
	int lastSysX;
	int lastSysY;
	int lastPulseX;
	int lastPulseY;
	/**
	 * X pixel of the first vertical grid line, set by drawData and added to every plotted x.
	 */
	int xGridOffset;
	GestureDetector gestureDetector;

	private ScaleGestureDetector scaleDetector;
	/**
	 * Multiplies pxPerCmX for column spacing and point positions; scrollLeft and scrollRight
	 * divide scrollOffset by it.
	 */
	float zoomScale = AppState.defaultZoom; // Scaling factor used for zoom
	/**
	 * Set once in onSizeChanged from the display's xdpi; one grid column is this many pixels times
	 * zoomScale wide.
	 */
	private int pxPerCmX;
	private int pxPerCmY;
	private int pxPerCmXInit;
	int canvasWidth;
	private int pageHours; // Number of hours per page

	private int visibleHours; // Number of hours on screen
	/**
	 * Looked up once, when the view is constructed, for the patient id current at that moment; its
	 * elements are cast to BloodPressureRequest.
	 */
	ArrayList readings = BloodPressureRequest.recordMap
			.get(AppState.currentPatientId);
	/**
	 * Values that are multiples of this get a label; 20 also selects a grid step of 5 instead of
	 * 10 and a different divisor in the vertical fitting loop.
	 */
	private int labelInterval = AppState.verticalScale;
	private int sysColor = AppState.accentColor;
	private int diaColor = AppState.primaryColor;
	private int pulseColor = 0xFFFF8040;
	private int minValue = 0;
	private int maxValue = 250;
	private final int[] buffer = new int[512];
	private String deviceName = "Device Name";
	private Button btnStart;

	private Button btnPrev;

	private Button btnNext;
	private int viewWidth = -1; // View width used to determine number of hours
								// per page
	private final int defaultPosition = -1;

	/**
	 * Stays -1 until onSizeChanged first runs with displayMetrics set, which is the only time the
	 * scales are initialised.
	 */
	private int viewHeight = -1; // View height

	int plotHeight = 20;
	/**
	 * Hours from the start of the data; the scroll methods change it in steps of 24.
	 */
	private int scrollOffset = 0; // first hour of the current page
	private float lastTouchX = -1;
	private float lastTouchY = -1;
	private int activePointerId = 0;
	private int accentColor;
	private int gridColor;
	float defaultZoom = AppState.defaultZoom;
	/**
	 * Drag distance accumulated along whichever axis dominated each move event.
	 */
	int panX = 0;
	int panY = 0;
	int focusX = 0;
	int focusY = 0;

	static float minZoom = 0.1f; // Minimum pinch zoom allowed
	static float maxZoom = 2.0f; // Maximum pinch zoom allowed
	
	public GraphDataLoader graphHelper;
	private Matrix matrix;

	// Maps a value to a y coordinate inside the plot; a value of 0 maps to the top
	private static int valueToY(int minValue, int maxValue, int viewHeight,
			int value) {
		// For any other value, y falls linearly from viewHeight at minValue to 0 at maxValue: with
		// 0..250 and a height of 500, a value of 140 gives 500 - 500*140/250 = 220.
		if (value == 0)
			return 0;
		else
			return (int) (viewHeight - (float) viewHeight
					* (value - minValue) / (maxValue - minValue));
	}

	/** Get abbreviated name of the month. [0..11] -> [Jan .. Dec] */
	private static String monthName(int i) {
		String result = "";
		// Out-of-range indexes give an empty string.
		if (i < 0 || i >= 12)
			return result;

		try {
			Calendar cal = Calendar.getInstance();
			// Setting the day to 1 before the month keeps a current day such as 31 from rolling
			// the date into the following month; the name uses the default locale.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, i);
			SimpleDateFormat sdf = new SimpleDateFormat("MMM");
			sdf.setCalendar(cal);
			result = sdf.format(cal.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Draws one page that starts newStart hours after the first reading. Any exception ends the
	 * whole page silently.
	 */
	private void drawData(long newStart, Canvas c, int minVal, int maxVal,
			int plotHeight, int viewHeight, int viewWidth) {

		try {

			// Nothing is drawn until ChartState reports ready.
			if (ChartState.isReady()) {
				int i = 0, startPt = 0;

				// Clamps the start so it stays below AppState.totalHours.
				if (newStart >= AppState.totalHours)
					newStart = AppState.totalHours - 1;
				Paint paint = new Paint();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
				// Expects an English date such as "dd MMM yyyy HH:mm:ss"; a parse failure goes to
				// the outer catch and no data is drawn.
				Date parsedDate = sdf.parse(AppState.firstReadingDate);
				Date pageDate = new Date();
				paint.setTextSize(20);
				// On the first page, the grid starts at the seconds left until the next full
				// minute, e.g. 15 seconds gives startPt 45.
				if (newStart == 0) {
					startPt = 60 - parsedDate.getSeconds();

				} else {

					// Later pages start whole days later: newStart / 24 uses integer division, so
					// 48 or 60 hours both advance 2 days.
					pageDate.setTime(parsedDate.getTime() + newStart / 24
							* 24l * 60l * 60l * 1000l);
					System.out.println("new date" + pageDate);
					startPt = 60 - pageDate.getSeconds();
					parsedDate = pageDate;
				}
				String dayLabel = "";
				// Converts startPt to pixels at 60 units per column, e.g. startPt 30, zoom 1 and
				// pxPerCmX 125 give 62 + 2 = 64.
				xGridOffset = (int) ((startPt) * zoomScale * pxPerCmX / 60.00) + 2;
				Date date1 = new Date();
				i = 0;

				Calendar cal = Calendar.getInstance();
				cal.setTime(parsedDate);

				// Columns are pxPerCmX*zoomScale apart and drawn while each line starts left of
				// viewWidth - 1. Each column after the first moves the calendar on one day.
				while (xGridOffset + i * pxPerCmX * zoomScale < viewWidth - 1) {
					// Print the vertical grid lines and the day label

					date1.setTime(parsedDate.getTime() + (i * 60 * 1000));

					paint.setColor(0xFF646464);

					if (i == 0) {
						cal.add(Calendar.DATE, 0);
						int day = cal.get(Calendar.DATE);
						String month = monthName(cal.get(Calendar.MONTH));
						dayLabel = String.format("%02d-", day) + month;
					} else {
						cal.add(Calendar.DATE, 1);
						int day = cal.get(Calendar.DATE);
						String month = monthName(cal.get(Calendar.MONTH));
						dayLabel = String.format("%02d-", day) + month;
					}

					paint.setAntiAlias(true);
					paint.setFakeBoldText(true);
					// The label sits just above the bottom of the plot, 1 pixel right of its line.
					c.drawText(dayLabel, xGridOffset + i * pxPerCmX * zoomScale
							+ 1, plotHeight - 1 - 1, paint);
					paint.setAntiAlias(false);
					System.out.println("check :" + (plotHeight - 1 - 1));
					paint.setStrokeWidth(2);
					paint.setColor(accentColor);
					c.drawLine(
							xGridOffset + i * pxPerCmX * zoomScale,
							1,
							xGridOffset + i * pxPerCmX * zoomScale,
							viewHeight - 1, paint);
					i++;
				}
				System.out.println("start pt " + newStart);

				int ptstart = 0;
				try {
					int count = readings.size();
					if (pageHours + newStart < AppState.totalHours) {
						ptstart = pageHours;
					}

					int m = 0;
					// A do-while, so the body runs once even for an empty list; the failing lookup
					// is caught by each series' own catch and logged.
					do {
						System.out.println("value of m:" + m);

						Paint sysPaint = new Paint();
						try {
							sysPaint.setColor(sysColor);
							sysPaint
									.setStrokeWidth(3);
							// The x position comes from the matching entry of
							// AppState.readingHours, offset by scrollOffset, at 24 units per
							// column width.
							int sysX = xGridOffset
									+ (int) ((((Integer) AppState.readingHours
											.get(m)) - scrollOffset)
											* zoomScale * pxPerCmX / 24.00f);
							// Systolic text parsed as an int; a reading of 0 maps to y 0, the top.
							int sysY = valueToY(
									minVal,
									maxVal,
									plotHeight,
									Integer.parseInt(((BloodPressureRequest) readings.get(m))
													.getSystolic()));

							// A segment is drawn only when the previous point has both coordinates
							// non-zero, so the first reading of each pass gets a dot only.
							if (lastSysY != 0 & lastSysX != 0) {
								c.drawLine(
										lastSysX,
										lastSysY,
										sysX,
										sysY,
											sysPaint);
								c.drawCircle(sysX,
										sysY, 5,
										sysPaint);
								
								
							}
							 
							 // Stored before the next reading so its segment starts here.
							 lastSysY = sysY;
							 lastSysX = sysX;

							System.out
									.println("x_aftermeal, y_aftermeal, x2, y2 :"
											+ lastSysX
											+ " "
											+ lastSysY
											+ " "
											+ sysX
											+ " " + sysY
											+ " "
											+ ((BloodPressureRequest) readings.get(m)).getDataDate());
							
							// Every point gets a dot, including the first, which has no segment.
							c.drawCircle(lastSysX, lastSysY, 5,
									sysPaint);

						} catch (Exception e) {
							// A failure skips only this series for this reading; the last point is
							// unchanged, so the next good reading connects across the gap.
							System.out
									.println("exception BPGraphView prepareLineSystolic :"
											+ e);
						}
						
						
						

						Paint diaPaint = new Paint();
						try {
							diaPaint.setColor(diaColor);
							diaPaint
									.setStrokeWidth(3);

							// Same x as the systolic point: hour 36 with scrollOffset 24, zoom 1
							// and pxPerCmX 120 lands 12*120/24 = 60 pixels right of xGridOffset.
							int diaX = xGridOffset
									+ (int) ((((Integer) AppState.readingHours
											.get(m)) - scrollOffset)
											* zoomScale * pxPerCmX / 24.00f);
							int diaY = valueToY(
									minVal,
									maxVal,
									plotHeight,
									Integer.parseInt(((BloodPressureRequest) readings.get(m))
													.getDiastolic()));
							if (lastDiaY != 0 & lastDiaX != 0) {
								c.drawLine(
										lastDiaX,
										lastDiaY,
										diaX,
										diaY,
											diaPaint);
								c.drawCircle(diaX,
										diaY, 5,
										diaPaint);
							}
							lastDiaY = diaY;
							lastDiaX = diaX;
							c.drawCircle(lastDiaX, lastDiaY, 5,
									diaPaint);
						} catch (Exception e) {
							System.out
									.println("exception BPGraphView prepareLineDiastolic :"
											+ e);
						}
						Paint pulsePaint = new Paint();
						try {
							pulsePaint.setColor(pulseColor);
							pulsePaint
									.setStrokeWidth(3);
							int pulseX = xGridOffset
									+ (int) ((((Integer) AppState.readingHours
											.get(m)) - scrollOffset)
											* zoomScale * pxPerCmX / 24.00f);
							int pulseY = valueToY(
									minVal,
									maxVal,
									plotHeight,
									Integer.parseInt(((BloodPressureRequest) readings.get(m))
													.getPulse()));
							// The pulse curve follows the same connect-and-dot rules as the other
							// two.
							if (lastPulseY != 0 & lastPulseX != 0) {
								
								c.drawLine(
										lastPulseX,
										lastPulseY,
										pulseX,
										pulseY,
											pulsePaint);
								c.drawCircle(pulseX,
										pulseY, 5,
										pulsePaint);
							}
							

							lastPulseY = pulseY;
							lastPulseX = pulseX;
							c.drawCircle(lastPulseX, lastPulseY, 5,
									pulsePaint);
						} catch (Exception e) {
							System.out
									.println("exception BPGraphView prepareLinePulseRate :"
											+ e);
						}
						m++;
					} while (m < readings.size());
					// Cleared so the next frame's first point does not join this frame's last
					// point.
					lastSysX = 0;
					lastSysY = 0;
					lastDiaX = 0;
					lastDiaY = 0;
					lastPulseX = 0;
					lastPulseY = 0;

				}

				catch (Exception e) {
					System.out
							.println("Exception in arraylist glucosedata in draw data"
									+ e);
				}

				paint.setStrokeWidth(2);
				// Buttons come from setButtons; the null checks let the view draw without them.
				// Previous shows only when scrollOffset is above 0.
				if (scrollOffset > 0) {
					if (btnPrev != null)
						btnPrev.setVisibility(View.VISIBLE);
				} else {
					if (btnPrev != null)
						btnPrev.setVisibility(View.INVISIBLE);
				}

				// Next shows while scrollOffset is below AppState.totalHours.
				if (canScrollRight(scrollOffset)) {
					if (btnNext != null)
						btnNext.setVisibility(View.VISIBLE);
				} else {
					if (btnNext != null)
						btnNext.setVisibility(View.INVISIBLE);
				}

			}
		} catch (Exception e) {
			String err = "Err in DrawData :" + e.getMessage();
		}
	}

	/**
	 * Paints the background, the shaded band and the horizontal grid, then delegates to drawData
	 * with 2 pixels less width.
	 */
	private void drawGrid(Canvas c, int newStart, int viewWidth, int viewHeight) {
		try {

			// Shrink the vertical scale until the plot fits into the view
			if (labelInterval == 30) {
				int i = 1;
				do {
					pxPerCmY = (int) ((float) pxPerCmY / i);
					i++;
					plotHeight = (int) ((maxValue - minValue) / 30.0 * pxPerCmY);
				} while (viewHeight <= plotHeight);
			} else {
				int i = 1;
				do {
					pxPerCmY /= i;
					i++;
					plotHeight = (int) ((maxValue - minValue) / 20.0 * pxPerCmY);
				} while (viewHeight <= plotHeight);
			}

			// The fitted height is then replaced by the full view height.
			plotHeight = (int) (viewHeight * 10 / 10.0f);
			// Modes 1 to 3 pick colours; any other mode keeps the colours from the previous frame.
			if (AppState.gridMode == 1) {
				accentColor =  0xFF646464;
				gridColor =  0x80969696;
			} else if (AppState.gridMode == 2) {
				accentColor =  0xFF76EE00;
				gridColor =  0xFF66CD00;
			} else if (AppState.gridMode == 3) {
				accentColor =  Color.RED;
				gridColor =  0xFFFF3300;
			}
			Paint paint = new Paint();
			
			// A 2-pixel outer border fill, then a white interior.
			paint.setColor(0xFFECE9D8);
			paint.setStyle(Paint.Style.FILL);
			c.drawRect(0, 0, viewWidth, viewHeight, paint);
			
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			c.drawRect(2, 2, viewWidth - 1, viewHeight - 1, paint);

			paint.setColor(0xFFFFD7FF);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFFFFFFC3);
			paint.setStyle(Paint.Style.FILL);
			// Shaded band from 140 down to 140 - (140 - minValue) / 2, i.e. 70 when minValue is 0,
			// padded by 1 pixel above and 2 below.
			c.drawRect(
					2,
					valueToY(minValue, maxValue, plotHeight, 140) - 1,
					viewWidth - 1,
					valueToY(minValue, maxValue, plotHeight, 140 - (140 - minValue) / 2) + 2,
					paint);
			paint.setStrokeWidth(1);
			paint.setColor(gridColor);
			paint.setTextSize(20);
			// One line per step below maxValue, so 250 itself gets none. With step 10 and interval
			// 30, 0, 30 and 60 are labelled while 10 and 20 are minor.
			int step = 10;
			if (labelInterval == 20) {
				step = 5;
			}
			int i = 0;
			while (minValue + i * step < maxValue) {
				// Print the horizontal grid lines

				int y = valueToY(minValue, maxValue, plotHeight, minValue + i
						* step);
				if (i != 0 && (minValue + i * step) % labelInterval != 0) {
					// Unlabelled minor grid line
					paint.setColor(gridColor);
				} else {
					paint.setColor(accentColor);
					paint.setAntiAlias(true);
					paint.setStrokeWidth(2);
					// The label's baseline sits on its own grid line, 3 pixels from the left.
					c.drawText(String.valueOf(minValue + i * step), 3, y, paint);
				}
				paint.setAntiAlias(false);
				paint.setStrokeWidth(1);

				c.drawLine(1, y, viewWidth - 1, y, paint);
				i++;
			}

			paint.setAntiAlias(false);
			paint.setColor(gridColor);

			Paint paint2 = new Paint();
			paint2.setColor(Color.BLACK);
			paint2.setTextSize(25);
			paint2.setFakeBoldText(true);
			paint2.setAntiAlias(true);

			// The grid has been drawn; draw the curves on top of it
			drawData(newStart, c, minValue, maxValue, plotHeight, viewHeight,
					viewWidth - 1 - 1);

		} catch (Exception e) {

			e.getMessage();
		}
	}

	// Handles touch: pans the view and pages left or right on horizontal swipes
	private boolean handleTouch(MotionEvent evt) {
		try {
			// Both detectors see every event before the pan and page logic runs.
			gestureDetector.onTouchEvent(evt);
			scaleDetector.onTouchEvent(evt);

			final int action = evt.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				final float x = evt.getX();
				final float y = evt.getY();
				lastTouchX = x;
				lastTouchY = y;
				activePointerId = evt.getPointerId(0);
				DetailViewActivity.refreshUi();
				break;
			}

			case MotionEvent.ACTION_MOVE: {

				// After UP or CANCEL the pointer id is invalid; this case then falls through into
				// the UP case, which only resets it again.
				if (activePointerId != MotionEvent.INVALID_POINTER_ID) {

					final int pointerIndex = evt
							.findPointerIndex(activePointerId);
					final float x = evt.getX(pointerIndex);
					final float y = evt.getY(pointerIndex);

					// Only move if the ScaleGestureDetector
					// isn't processing a
					// gesture.
					if (!scaleDetector.isInProgress()) {
						final float diffx = (x - lastTouchX);
						final float diffy = (y - lastTouchY);
						// Pan moves along the dominant axis of each move only.
						if (Math.abs(diffx) > Math.abs(diffy)) {
							panX = (int) (panX + diffx);
						} else {
							panY = (int) (panY + diffy);
						}

						// Measured per move event, not per gesture: a single step of more than 50
						// pixels to the right pages back 24 hours, and one to the left pages
						// forward, so slow drags only pan.
						if (diffx > 50) {
							scrollLeft();
							System.out.println("diffx :" + diffx);
						} else if (diffx < -50) {
							scrollRight();
						}

						invalidate();
					}
					lastTouchX = x;
					lastTouchY = y;
					System.out.println("mLastX + mLastY  :" + lastTouchX + ":: "
							+ lastTouchY);
					break;
				}
			}

			case MotionEvent.ACTION_UP: {

				activePointerId = MotionEvent.INVALID_POINTER_ID;
				break;
			}

			case MotionEvent.ACTION_CANCEL: {

				activePointerId = MotionEvent.INVALID_POINTER_ID;
				break;
			}

			case MotionEvent.ACTION_POINTER_UP: {
				final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = evt.getPointerId(pointerIndex);
				if (pointerId == activePointerId) {
					// This was our active pointer going up. Choose another
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					lastTouchX = evt.getX(newPointerIndex);
					lastTouchY = evt.getY(newPointerIndex);
					activePointerId = evt.getPointerId(newPointerIndex);
				}
				break;
			}
			}
			// Always true, so the view keeps receiving the rest of the gesture, even after an
			// exception.
			return true;
		} catch (Exception e) {

			e.getMessage();
			return true;
		}
	}

	/**
	 * True while the start is below AppState.totalHours.
	 */
	private static boolean canScrollRight(int start) {
		boolean canscroll;
		if (start < AppState.totalHours)
			canscroll = true;
		else
			canscroll = false;

		return canscroll;
	}

	public BPGraphView(Context context) {
		super(context);
		init();
	}

	public BPGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BPGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Reloads colours, scale and zoom from AppState and resets scroll and pan.
	 */
	private void init() {
		try {
			diaColor = AppState.primaryColor;
			sysColor = AppState.accentColor;
			labelInterval = AppState.verticalScale;
			maxValue = 250;
			minValue = 0;

			zoomScale = AppState.defaultZoom;
			defaultZoom = AppState.defaultZoom;

			// In the layout editor it returns before the detectors and the loader are created.
			if (isInEditMode())
				return;

			gestureDetector = new GestureDetector(getContext(),
					new DoubleTapListener(this,(byte)0));

			scaleDetector = new ScaleGestureDetector(getContext(),
					new ScaleListener(this,(byte)0));
			graphHelper = new GraphDataLoader(this);

			scrollOffset = 0;
			panX = 0;
			panY = 0;
			matrix = null;

		} catch (Exception e) {

			e.getMessage();
		}

	}

	public final void refresh() {
		invalidate();
	}

	public final void setButtons(Button btnStart, Button btnNext, Button btnPrev) {
		try {
			this.btnPrev = btnPrev;
			this.btnStart = btnStart;
			this.btnNext = btnNext;
		} catch (Exception e) {
			e.getMessage();
		}
	}

	public final void resetScroll() {
		scrollOffset = 0;
	}

	public final void scrollLeft() {
		try {

			String strLeft = "scrollLeft" + scrollOffset;
			// Pages back only while scrollOffset / zoomScale, truncated, is above 0; e.g. at zoom
			// 1, offset 24 goes to 0, and at 0 it stops.
			if ((int) (scrollOffset / zoomScale) > 0) {
				scrollOffset -= 24;
				String cursStart = "currenStart" + scrollOffset;
				invalidate();

			}
		} catch (Exception e) {

			e.getMessage();

		}
	}

	public final void scrollRight() {
		try {
			System.out.println("scrollRight" + scrollOffset);
			// E.g. with zoom 2 and totalHours 100, offset 192 gives 96, which is below 100, so it
			// moves on to 216.
			if (canScrollRight((int) (scrollOffset / zoomScale))) {
				scrollOffset += 24;
				System.out.println("currenStart" + scrollOffset);
				invalidate();
			}

		} catch (Exception e) {

			e.getMessage();
		}
	}

	public final void resetZoom() {
		zoomScale = AppState.defaultZoom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if (!isInEditMode()) {

				// Number of hours that fit on screen
				visibleHours = (int) ((viewWidth - 1 - 1) * 24.0 / (pxPerCmX * zoomScale) * (1.5));
				pageHours = visibleHours;
				Paint paint = new Paint();

				canvasWidth = viewWidth;

				System.out.println("tempscreen " + pageHours);
				// Saved and restored so the drawing cannot leave canvas state behind for later
				// drawing.
				canvas.save();
				drawGrid(canvas, scrollOffset, canvasWidth, viewHeight);
				canvas.restore();
			}
		} catch (Exception e) {

			e.getMessage();
		}

	}

	@Override
	protected void onSizeChanged(int width, int height, int oldwidth,
			int oldheight) {
		try {
			if (!isInEditMode()) {

				// Until displayMetrics is assigned, viewHeight stays -1 and the scales stay 0; a
				// later size change retries.
				if (viewHeight == -1 && displayMetrics != null) {
					// The height is fixed at the first initialisation; later height changes are
					// ignored, while the width is updated each time.
					viewHeight = height;
					// 2.54 cm per inch: 320 dpi gives 125 pixels per centimetre.
					pxPerCmX = (int) (displayMetrics.xdpi / (2.54));
					pxPerCmXInit = pxPerCmX;
					pxPerCmY = (int) (displayMetrics.ydpi / 2.54);
					gridStep = 4;
				}
				viewWidth = width;

				visibleHours = (int) ((viewWidth - 1 - 1) * 24.00 / (pxPerCmX * zoomScale));
			}

		} catch (Exception e) {

			e.getMessage();
		}
	}

	/**
	 * Must be assigned by the owner before layout; onSizeChanged reads it.
	 */
	public DisplayMetrics displayMetrics;
	private int gridStep;

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		return handleTouch(evt);
	}
}
