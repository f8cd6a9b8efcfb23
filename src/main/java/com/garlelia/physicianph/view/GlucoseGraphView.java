/*
 * Custom view that draws a glucose chart: a framed background with a highlighted band, labelled
 * horizontal value lines, one labelled vertical line per day, and three coloured series
 * (after-meal, random, fasting) joined point to point. Readings come from GlucoseRequest.recordMap
 * and their x positions from AppState.readingHours, with the span from AppState.totalHours and
 * firstReadingDate, all filled by the hosting activity. onDraw calls drawGrid, which calls
 * drawTimeline, which plots every reading and then updates the scroll buttons. scrollOffset, in
 * hours, moves in 24-hour steps via the buttons or a fast horizontal drag and shifts all points
 * left. The last*X/Y fields carry each series' previous point between calls within one pass.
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
import com.garlelia.physicianph.model.ChartState;
import com.garlelia.physicianph.model.GlucoseRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GlucoseGraphView extends View {
	/**
	 * Read once at construction, so the view draws the list stored for whichever patient id was
	 * current at that moment.
	 */
	ArrayList glucoseReadings=GlucoseRequest.recordMap.get(AppState.currentPatientId);
	/**
	 * Horizontal zoom: each day column is hourScale*pixelsPerCm pixels wide.
	 */
	float hourScale=AppState.defaultZoom;
	/**
	 * Value-axis label spacing; drawGrid uses a grid step of 5 when it is 20 and 10 otherwise.
	 */
	private int labelInterval=AppState.verticalScale;
	 
	
	private int axisColor;
	private int gridColor;
	private int afterMealColor=AppState.accentColor;
	private int randomColor= AppState.primaryColor;
	 private int fastingColor=0xFFFF8040;
	 /**
	  * Previous point of each series in the current pass; 0 means none yet, and drawTimeline
	  * resets all six to 0 after plotting.
	  */
	 int lastAfterMealX;
	 int lastAfterMealY;
	 int lastRandomX;
	 int lastRandomY;
	 int lastFastingX;
	 int lastFastingY;
	 
	 private int minValue=0, maxValue=200;
	
	private final int[] pointBuffer = new int[512];
	private String deviceName = "Device Name";
	private int viewWidth = -1;
	private int viewHeight = -1;
	/**
	 * Height used for y mapping; drawGrid sets it to the view height on each draw.
	 */
	int  plotHeight = 20;
	public GraphDataController graphHelper;

	GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	/**
	 * Horizontal scroll in hours, subtracted from each reading's hour; it moves in steps of 24.
	 */
	private int scrollOffset = 0; 
	private float lastTouchX = -1; 
	private float lastTouchY = -1;
	private final int noValue = -1;
	private int activePointerId = 0;

	float defaultHourScale = AppState.defaultZoom;
	static float minScaleFactor = 0.1f;
	static float maxScaleFactor = 2.0f;
	/**
	 * pixelsPerCm and pixelsPerCmY hold screen dots per centimetre, set once in onSizeChanged.
	 */
	private int pixelsPerCmY,gridDivisions,pixelsPerCm,pixelsPerCmBackup;
	private int visibleHours,pageHours;

	private Matrix transformMatrix; 

	private Button leftButton;
	private Button rightButton;
	private Button hiddenButton;
	int graphLeft,drawWidth;
	int panOffsetX = 0;
	int panOffsetY = 0;

	int focusX = 0;
	int focusY = 0;

	
	private static int valueToY(int maxValue, int minValue, int drawHeight, int value) {
		// Maps a glucose value linearly to a y coordinate, with maxValue at 0 and minValue at
		// drawHeight. With 0..200 and drawHeight 400, a value of 140 gives 400-280=120. A value of
		// exactly 0 is pinned to y=0, the top.
		return value == 0?0:(int)(drawHeight - ((float)drawHeight * (value - minValue)) / (maxValue - minValue));
	}

	/**
	 * Returns the abbreviated name of a 0-based month through a default-locale MMM format, or an
	 * empty string outside 0..11. The day is set to 1 first so that setting the month cannot roll
	 * over into the next one.
	 */
	private static String monthName(int month) {
		String monthStr = "";
		if ((month >= 0)&&(month<12)) {
			try {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.MONTH, month);
				SimpleDateFormat monthDate = new SimpleDateFormat("MMM");
				monthDate.setCalendar(cal);
				monthStr = monthDate.format(cal.getTime());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return monthStr;
	}

	public GlucoseGraphView(Context context) {
		super(context);
		init();
	}

	public GlucoseGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GlucoseGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Draws the daily time axis from startHr, then every reading, then refreshes the scroll
	 * buttons, but only once ChartState.isReady() is true. Any exception ends the pass and is
	 * turned into an unused message string.
	 */
	private void drawTimeline(long startHr, Canvas canvas, 
			  int minValue, int maxValue, 
			  int plotHeight, int drawHeight, int drawWidth ) {
		try
		{
			if (ChartState.isReady()==true){
			
			
				// Clamped so the labels start on the day that holds the last hour of data.
				if(startHr>=AppState.totalHours)
				{
					startHr=AppState.totalHours-1;
				}
			
			Paint newPaint =new Paint();
			 // This pattern lacks the :SSS part of the stored dates. parse(String) stops when the
			 // pattern is used up, so the trailing milliseconds are ignored.
			 SimpleDateFormat parseFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);		     
	          
			 Date date = new Date();
			 Date parsedDate= parseFormat.parse(AppState.firstReadingDate);
			 Date pageDate=new Date();
		String dayLabel="";
		String monthStr;
		int i;
			 newPaint.setTextSize(20);
			if(startHr==0)
			{
				// The first day line is offset by the start time's seconds: with 0 seconds,
				// hourScale 1 and pixelsPerCm 63 it sits at 63+2=65 px.
				graphLeft=(int)((60-parsedDate.getSeconds())*
								hourScale*pixelsPerCm
								/60.0)+2;
			date=parsedDate;
			}
			else
			{
				// Moves the label start by whole days only: startHr 50 gives 50/24=2 days after
				// the first reading.
				long millis=parsedDate.getTime()+((startHr/24)*24*60*60*1000);
				 pageDate.setTime(millis);
				 System.out.println("new date"+(new Date(millis)));
				graphLeft=(int)((60-pageDate.getSeconds())*
						hourScale*pixelsPerCm
						/60.0)+2;
				date=pageDate;
				
				 
			}
			Date prev_date=new Date();
	        
	        // The calendar starts at the page date and each later column adds one day. Columns
	        // continue while their x is left of drawWidth-1.
	        Calendar c = Calendar.getInstance(); 
	        c.setTime(date); 
	       // one labelled vertical line per day
	       for(i=0; graphLeft+(float)i*pixelsPerCm*hourScale<(drawWidth-1); i++)
	        {
	        	 prev_date.setTime((date.getTime()+(i*60*1000)));
	        	 newPaint.setColor(0xff646464);
	            if(i==0)
	        	{
	        		 c.add(Calendar.DATE, 0);
	        		 c.get(Calendar.DAY_OF_MONTH);
	        		 monthStr=monthName(c.get(Calendar.MONTH));
	        	}
	            else
	        	{
	        		 c.add(Calendar.DATE, 1);
	        		 c.get(Calendar.DAY_OF_MONTH);
	        		 monthStr=monthName(c.get(Calendar.MONTH));
	        	}
	            // Label is a two-digit day, a dash and the month abbreviation, with its baseline 2
	            // px above plotHeight.
	            dayLabel = String.format("%02d-", c.get(Calendar.DAY_OF_MONTH));
	        	dayLabel+=monthStr;
	        		
	        	newPaint.setAntiAlias(true);
	        	newPaint.setFakeBoldText(true);
	            canvas.drawText(dayLabel, graphLeft+i*pixelsPerCm*hourScale+1, plotHeight-1-1, newPaint);
	            newPaint.setAntiAlias(false);
	            System.out.println("check :"+(plotHeight-1-1));
	           
	        	newPaint.setStrokeWidth(2);
	        	newPaint.setColor(axisColor);
	            canvas.drawLine (graphLeft+i*pixelsPerCm*hourScale, 1, i*pixelsPerCm*hourScale+graphLeft,drawHeight-1,newPaint);
	            
	           }
		
	       try
	       {
	       System.out.println("start pt "+startHr);
	       int range=0;
	        int temp=glucoseReadings.size();
	        if((startHr+pageHours)<AppState.totalHours)
			{
				range=pageHours;
				
			}
	        
			int m=0;
			// The do-while runs at least once, so an empty list throws on get(0) and lands in the
			// catch below.
			do
			{
				System.out.println("value of m:"+m+" "+((GlucoseRequest)glucoseReadings.get(m)).getMealCode());
				// Meal codes are numeric strings: 2 after-meal, 4 random, 5 fasting. Other codes
				// are not drawn, and a non-numeric code throws and ends the loop for the remaining
				// readings.
				switch (Integer.parseInt(((GlucoseRequest)glucoseReadings.get(m)).getMealCode()))
				{
				case 2:
	prepareLineAfterMeal(afterMealColor, canvas, minValue, maxValue, plotHeight, drawHeight, drawWidth, m);
					break;
				case 4:
	prepareLineRandom( randomColor, canvas, minValue, maxValue, plotHeight, drawHeight, drawWidth, m);
				break;
				case 5:
					prepareLineFasting(fastingColor, canvas, minValue, maxValue, plotHeight, drawHeight, drawWidth, m);
				break;
				
				}
				m++;
			} while(m<glucoseReadings.size());
			// Reset so the next draw does not join the first point of each series to this pass's
			// last point.
			lastAfterMealX=0;
			lastAfterMealY=0;
			lastRandomX=0;
			lastRandomY=0;
			lastFastingX=0;
			lastFastingY=0;
				
	       }catch(Exception ex)
	       {
	    	 System.out.println("Exception in arraylist glucosedata in draw data"+ex);
	       }
				newPaint.setStrokeWidth(2);
	        	 updateScrollButtons();
		}
		
		}catch(Exception ex)
		{
			String err = "Err in DrawData :"+ex.getMessage();
		}
	 }

	/**
	 * Plots reading m as a 5 px dot and, when the series already has a point in this pass, a 3 px
	 * line from that point. Example: hour 36, scrollOffset 24, hourScale 1 and pixelsPerCm 63 give
	 * x = graphLeft+12*63/24 = graphLeft+31.
	 */
	private void prepareLineAfterMeal(int color, Canvas canvas, int minValue, int maxValue,
			int plotHeight, int drawHeight, int drawWidth, int m)
	{
		Paint linePaint = new Paint();
		try
		{
			linePaint.setColor(color);
			linePaint.setStrokeWidth(3);
			// The x coordinate is the reading's cumulative hour minus scrollOffset, at
			// hourScale*pixelsPerCm per 24 hours. y uses plotHeight as the drawing height.
			int x = graphLeft+(int)((((Integer)AppState.readingHours.get(m)).intValue()-scrollOffset)*hourScale*pixelsPerCm/24.0f);
			int y = valueToY(maxValue, minValue, plotHeight, Integer.parseInt(((GlucoseRequest)glucoseReadings.get(m)).getGlucoseLevel()));
			// 0 doubles as "no previous point", so a point landing on x 0 or y 0 (a value of 0
			// maps to y 0) is not joined to the next one.
			if(lastAfterMealX!=0 && lastAfterMealY!=0)
			{
				canvas.drawLine(lastAfterMealX, lastAfterMealY, x, y, linePaint);
				canvas.drawCircle(x, y, 5, linePaint);
			}
			lastAfterMealY=y;
			lastAfterMealX=x;
			System.out.println("x_aftermeal, y_aftermeal, x2, y2 :"+lastAfterMealX+" "+lastAfterMealY+" "+x+" "+y+" "+((GlucoseRequest)glucoseReadings.get(m)).getGlucoseDate());
			canvas.drawCircle(lastAfterMealX, lastAfterMealY, 5, linePaint);
		}catch(Exception ex)
		{
			System.out.println("exception GlucoseGraphView prepareLineAfterMeal :"+ex);
		}
	}

	/**
	 * Same plotting as the after-meal series, but it tracks lastRandomX/Y so random readings join
	 * only to each other.
	 */
	private void prepareLineRandom(int color, Canvas canvas, int minValue, int maxValue,
			int plotHeight, int drawHeight, int drawWidth, int m)
	{
		Paint linePaint = new Paint();
		try
		{
			linePaint.setColor(color);
			linePaint.setStrokeWidth(3);
			int x = graphLeft+(int)((((Integer)AppState.readingHours.get(m)).intValue()-scrollOffset)*hourScale*pixelsPerCm/24.0f);
			int y = valueToY(maxValue, minValue, plotHeight, Integer.parseInt(((GlucoseRequest)glucoseReadings.get(m)).getGlucoseLevel()));
			if(lastRandomX!=0 && lastRandomY!=0)
			{
				canvas.drawLine(lastRandomX, lastRandomY, x, y, linePaint);
				canvas.drawCircle(x, y, 5, linePaint);
			}
			lastRandomY=y;
			lastRandomX=x;
			canvas.drawCircle(lastRandomX, lastRandomY, 5, linePaint);
		}catch(Exception ex)
		{
			System.out.println("exception GlucoseGraphView prepareLineRandom :"+ex);
		}
	}

	/**
	 * Same plotting as the other series, but it tracks lastFastingX/Y so fasting readings join
	 * only to each other.
	 */
	private void prepareLineFasting(int color, Canvas canvas, int minValue, int maxValue,
			int plotHeight, int drawHeight, int drawWidth, int m)
	{
		Paint linePaint = new Paint();
		try
		{
			linePaint.setColor(color);
			linePaint.setStrokeWidth(3);
			int x = graphLeft+(int)((((Integer)AppState.readingHours.get(m)).intValue()-scrollOffset)*hourScale*pixelsPerCm/24.0f);
			int y = valueToY(maxValue, minValue, plotHeight, Integer.parseInt(((GlucoseRequest)glucoseReadings.get(m)).getGlucoseLevel()));
			if(lastFastingX!=0 && lastFastingY!=0)
			{
				canvas.drawLine(lastFastingX, lastFastingY, x, y, linePaint);
				canvas.drawCircle(x, y, 5, linePaint);
			}
			lastFastingY=y;
			lastFastingX=x;
			canvas.drawCircle(lastFastingX, lastFastingY, 5, linePaint);
		}catch(Exception ex)
		{
			System.out.println("exception GlucoseGraphView prepareLineFasting :"+ex);
		}
	}

	//show the scroll buttons only when scrolling in their direction is possible
	private void updateScrollButtons()
	{
		// Left is possible once scrolled at all; right while the offset is still below
		// AppState.totalHours. Null buttons are skipped.
		boolean canScrollLeft = (scrollOffset > 0);
		boolean canScrollRight = isWithinData(scrollOffset);
		
		if (canScrollLeft) {
			if( leftButton != null) {
				leftButton.setVisibility(View.VISIBLE); 
			}
		} else if (leftButton != null) {
			leftButton.setVisibility(View.INVISIBLE);
		}
		
		if (canScrollRight) {
			if( rightButton != null) {
				rightButton.setVisibility(View.VISIBLE); 
			}
		} else if( rightButton != null) {
			rightButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Paints the background, highlight band and value grid, then hands off to drawTimeline;
	 * startHr is the scroll offset from onDraw.
	 */
	private void drawGrid(Canvas canvas, int startHr, int drawWidth,
			int drawHeight) {
		int i = 0,j=0;
		try
		{
		 //Draw Y axis values and also horizontal grid lines
			if(labelInterval==30)
			{
			 // Divides pixelsPerCmY by 1, 2, 3 and so on until the scaled range is below
			 // drawHeight. pixelsPerCmY is a field, so the division carries over into later draws.
			 do 
				{ 
					j++;
			    pixelsPerCmY=(int)((float)pixelsPerCmY/j);
			    
				
			    plotHeight = (int)(((maxValue - minValue)/30.0) * pixelsPerCmY);
			    
				} while(drawHeight <= plotHeight);
			}
			else
			{
				
			  // Example: with range 200, interval 20, 63 dots/cm and height 500, j=1 gives 630,
			  // and j=2 gives 31*10=310 and stops.
			  do { j++;
			    pixelsPerCmY=pixelsPerCmY/j;
			    
			    plotHeight = (int)(((maxValue - minValue)/20.0) * pixelsPerCmY);
				} while(drawHeight <= plotHeight);
			}
			// The result of the loop is discarded, and plotHeight becomes drawHeight, the height
			// used for all y mapping.
			plotHeight=(int)((drawHeight*10)/10.0f);
			
			int gridMode=AppState.gridMode;
			 
			 // Grid modes 1, 2 and 3 pick grey, green or red axis and grid colours. Any other mode
			 // keeps the previous colours, which are 0 before any match.
			 if(gridMode==1)
			 {
				 axisColor = 0xFF646464;
				 gridColor = 0x80969696;
			 }
			 else if(gridMode==2)
			 {
				 axisColor = 0xFF76EE00;
				 gridColor = 0xFF66CD00;
			 }
			  else if(gridMode==3)
			 {
				 axisColor = Color.RED;
				 gridColor = 0xffff3300;
			}
			
			// Light frame rectangle, then a white fill inset by 2 px.
			Paint paint = new Paint();
			paint.setColor(0xFFECE9D8);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(0, 0,  drawWidth, drawHeight, paint);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(2 , 2, (drawWidth-1), (drawHeight-1), paint);
			paint.setColor(0xFFFFD7FF);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFFFFFFC3);
			paint.setStyle(Paint.Style.FILL);
			
			// Highlights the band from value 140 down to halfway between 140 and minValue (70 for
			// the 0..200 range), padded 1 px above and 2 px below.
			canvas.drawRect(2, valueToY( maxValue, minValue, plotHeight,140)-1, (drawWidth-1),valueToY( maxValue, minValue, plotHeight,(140-((140-minValue)/2)))+2, paint);
			
			paint.setStrokeWidth(1);
			paint.setColor(gridColor);
			paint.setTextSize(20);
			int y=0;
			i=0;
			// With labelInterval 20 this draws lines at 0, 5, ..., 195 and labels 0, 20, ..., 180.
			if (labelInterval == 20)
			{
				j=5;
			}
			else
			{
				j=10;
			}
	      
			while ((minValue+(i*j)) < maxValue) 
	        {
	    		y=valueToY( maxValue, minValue, plotHeight, (minValue+(i*j)));
	            // The first line is always labelled; the others only on multiples of
	            // labelInterval, drawn in the axis colour.
	            if ((i==0)||((minValue+(i*j)) % labelInterval==0)) {
	            	
	            	paint.setColor(axisColor);
	            	paint.setAntiAlias(true);
	            	paint.setStrokeWidth(2);
	        
	                canvas.drawText("" + (minValue+(i*j)), 3, y, paint);
	            } else {
	            	paint.setColor(gridColor);
		           }
	           
	            paint.setAntiAlias(false);
	             paint.setStrokeWidth(1);
	            canvas.drawLine (1, y, drawWidth-1, y, paint);
	            
	            i++;
	        }
			paint.setAntiAlias(false);
				paint.setColor(gridColor);
			
			// Draw X axis points
			Paint newPaint = new Paint();
			newPaint.setColor(Color.BLACK);
			newPaint.setTextSize(25);
			newPaint.setFakeBoldText(true);
			newPaint.setAntiAlias(true);

			drawTimeline(startHr, canvas, minValue, maxValue, plotHeight, drawHeight,(drawWidth-1)-1);
		

		}catch(Exception ex)
		{
			String er=ex.getMessage();
		}
	}

	/**
	 * Feeds both gesture detectors first, then tracks one active pointer. A move whose
	 * single-event horizontal delta exceeds 50 px scrolls one day: a rightward drag goes to
	 * earlier hours, a leftward drag to later ones. Always returns true so the view keeps
	 * receiving the rest of the gesture.
	 */
	private boolean handleTouch(MotionEvent event) {
		// Handle touch events
		try {

			gestureDetector.onTouchEvent(event); 
			scaleDetector.onTouchEvent(event); 
			final int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				final float x = event.getX(); 
				final float y = event.getY(); 
				lastTouchX = x;
				lastTouchY = y;
				activePointerId = event.getPointerId(0);
				DetailViewActivity.refreshUi();
				break;
			}

			case MotionEvent.ACTION_MOVE: { 
				// Find the index of the active pointer and fetch its position
				if (activePointerId != MotionEvent.INVALID_POINTER_ID)
				{

					final int pointerIndex = event.findPointerIndex(activePointerId);
					final float x = event.getX(pointerIndex); 
					final float y = event.getY(pointerIndex); 
					if (!scaleDetector.isInProgress()) {
						final float dx = x - lastTouchX; 
						final float dy = y - lastTouchY; 
						// Only the dominant axis of each move is added to the pan offsets.
						if (Math.abs(dx) > Math.abs(dy)) {
							panOffsetX = (int)(panOffsetX+dx);
						} else {
							panOffsetY = (int)(panOffsetY+dy);
						}
						if(dx>50)
						{
							scrollLeft();
							System.out.println("diffx :"+dx);
						}
						else if(dx<-50)
							scrollRight();
						invalidate();
					}
					lastTouchX = x; 
					lastTouchY = y; 
					System.out.println("mLastX + mLastY  :" + lastTouchX+":: "+lastTouchY);
				}
				break;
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
				// Extracts the index of the pointer that went up from the packed action value.
				final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) 
				>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = event.getPointerId(pointerIndex);
				if (pointerId == activePointerId) {
					//Active pointer has gone up.  Choose new active pointer 
					//and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0? 1 : 0;
					lastTouchX = event.getX(newPointerIndex); 
					lastTouchY = event.getY(newPointerIndex); 
					activePointerId = event.getPointerId(newPointerIndex);
				}
				break;
			}
			} 
		} catch (Exception ex) {
			ex.getMessage();
		}
		return true;
	}
		

	/**
	 * True while the given hour is below AppState.totalHours; used as the right-scroll limit.
	 */
	private static boolean isWithinData(int startHr) {
		boolean isWithin = false;
			isWithin = startHr < AppState.totalHours;
		return isWithin;
	}

	/**
	 * Rereads the AppState settings that the field initialisers also read. Outside the layout
	 * editor it then creates the double-tap and scale detectors and the data controller and zeroes
	 * the scroll. In edit mode it stops after the settings, leaving no detectors.
	 */
	private void init() {

		try { 
			randomColor= AppState.primaryColor;
			afterMealColor= AppState.accentColor;
			labelInterval=AppState.verticalScale;
			minValue = 0;
	        maxValue = 200;
	        hourScale=AppState.defaultZoom;
			 defaultHourScale = AppState.defaultZoom;
			if (this.isInEditMode()) {
				return;
			}
			
			
			gestureDetector  = new GestureDetector( getContext(),new GraphDoubleTapListener(this,(byte)0));
			scaleDetector  = new ScaleGestureDetector( getContext(),new GraphScaleListener(this,(byte)0));

			graphHelper  = new GraphDataController(this);

					scrollOffset = 0; 
					panOffsetX = 0;
					panOffsetY = 0; 

			transformMatrix = null;
			
		} catch (Exception ex) {
			ex.getMessage();
		}
	}
        
	public final void redraw() {
		invalidate();
	}
	
	public final void setScrollButtons( Button hidden, Button right, Button left) {
		try {
			leftButton = left;
			hiddenButton = hidden;
			rightButton = right;
		} catch (Exception ex) {
			ex.getMessage();
		}
	}
	
	public final void resetScroll() {
		scrollOffset = 0;
	}

	/**
	 * Moves back one day only while scrollOffset/hourScale, truncated, is above 0. With hourScale
	 * 2, an offset of 24 gives 12 and moves to 0; then 0 gives 0 and stops.
	 */
	public final void scrollLeft() {
		try {
			String left = "scrollLeft"+scrollOffset;

			if ((int)(scrollOffset/hourScale )>0) {
				scrollOffset = scrollOffset - 24;
				
	String currenStart = "currenStart"+scrollOffset;
			invalidate();
			}
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	/**
	 * Moves forward one day while scrollOffset/hourScale is below totalHours. With hourScale 1 and
	 * totalHours 60, offset 48 passes and becomes 72, after which 72 fails.
	 */
	public final void scrollRight() {
		try {
			System.out.println("scrollRight"+scrollOffset);
			
				if (isWithinData((int)(scrollOffset / hourScale))) {
					scrollOffset = scrollOffset + 24;
					
					System.out.println("currenStart"+scrollOffset);
					invalidate();
			}
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	public final void resetHourScale() {
		hourScale = AppState.defaultZoom;
	}
	


	/**
	 * Draws the whole chart through drawGrid; save and restore keep canvas state from carrying
	 * past this draw.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			
			if (!this.isInEditMode()) {
				// Example: width 1082, 63 dots/cm and zoom 1 give 1080*24/63*1.5 = 617 hours.
				visibleHours = (int)((viewWidth-1-1)*24.0/(pixelsPerCm*hourScale)*1.5);
				pageHours=visibleHours;
				Paint paint = new Paint();
				drawWidth = viewWidth;
				
				System.out.println("tempscreen "+pageHours);
				canvas.save();
				drawGrid(canvas, scrollOffset, drawWidth, viewHeight );
				canvas.restore();

			}
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		try {
			if (!this.isInEditMode()) {
				


				// Runs once, on the first size change after the activity assigned displayMetrics.
				// It fixes viewHeight and converts dpi to dots per centimetre, so xdpi 160 gives
				// 160/2.54 = 62. Later height changes are not picked up.
				if (viewHeight == -1 && displayMetrics != null) {
					
					viewHeight = h;
					pixelsPerCm = (int)(displayMetrics.xdpi / 2.54);
					pixelsPerCmBackup = pixelsPerCm;
					pixelsPerCmY = (int)(displayMetrics.ydpi / 2.54);
					gridDivisions = 4;
				}
				// Width, unlike height, is updated on every size change.
				viewWidth = w;

				visibleHours = (int)((viewWidth-1-1)*24.0/(pixelsPerCm*hourScale));
			}
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return handleTouch(event);
	}


	/**
	 * Assigned by the hosting activity in onResume and read by onSizeChanged.
	 */
	public DisplayMetrics displayMetrics;

}
