/*
 * Draws a vertical time grid that runs into the future: one tick is tickHeight pixels and stands
 * for intervalMinutes*pixelScale minutes, labels alternate sides, and local midnight gets a day
 * marker with a weekday badge. Scroll position, zoom, header offset and measured size live in
 * static fields so TrackerView can read them, and setZoom keeps tickHeight and cycleMillis in step
 * with the interval. onDraw finds the time at the now line from scrollOffset, asks TrackerView to
 * move its markers, then walks down from the next grid boundary found by distanceToNextBoundary. A
 * single animator field drives the header, and each header call cancels the running one first.
 */
package com.cyrilin.timeline;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import com.cyrilin.R;

import java.util.Calendar;
import java.util.TimeZone;

public class TimelineView extends View {
	
	/**
	 * Shared by all instances and read by TrackerView; the now marker is drawn at
	 * 98+headerOffset+scrollOffset, so negative values lift it and bring later times into view.
	 */
	public static int scrollOffset; 
	public static float tickHeight;
	/**
	 * Snapping step in minutes; one grid tick covers intervalMinutes*pixelScale minutes, which is
	 * 120 at the 30/4 zoom the constructor sets.
	 */
	public static int intervalMinutes; 
	public NowView nowView; 
	public static int centerX;
 	public static int viewHeight;
	/**
	 * Resting value is -64; the grid, top fade and now marker shift with it, and only positive
	 * values make onDraw paint the header band.
	 */
	public static float headerOffset;
	public TrackerView trackerView;
	public ActionBarView actionBarView;
	public static int screenTop;
	private int savedScrollOffset;
	
	/**
	 * Milliseconds added to UTC time so modulo arithmetic on the grid lines up with local
	 * wall-clock boundaries.
	 */
	public static int timeZoneOffset; 
	public static int pixelScale; 
	private static int cycleMillis; 
	
	// bitmaps
	private Bitmap blueMarker;
	private Bitmap tickLine;
	private Bitmap dayTickLine;
	private Bitmap dayMarker;
	private Bitmap[] weekdayBadges = new Bitmap[7];
	private Bitmap timeLapse;
	private Bitmap topFade;
	private Bitmap bottomFade;
	private Bitmap horizontalLine;
	private Bitmap nowMarker; 
	
	private Paint leftLabelPaint; 
	private Paint rightLabelPaint;
	private Paint dayLabelPaint;
	private Paint headerPaint; 
	private Paint fadePaint; 
	
	/**
	 * Day of month last sent to nowView; the -1 from resetLastDay never matches a real day, so the
	 * next onDraw sends the date again.
	 */
	private int lastDay; 
	/**
	 * Header animator shared by animateHeaderTo, setHeaderOffset and expandHeader, each of which
	 * cancels it first so only the newest header change keeps running.
	 */
	ValueAnimator animator; 
	/**
	 * Either flag makes isBusy true; resetScroll sets autoScrolling, while holdScroll and
	 * expandHeader set holding.
	 */
	boolean autoScrolling, holding; 
	
	public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // load bitmaps
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Bitmaps are decoded at their resource pixel size without density scaling; the drawing
        // code places them with fixed pixel offsets.
        opts.inScaled = false;
        blueMarker = BitmapFactory.decodeResource(getResources(),R.drawable.marker_blue, opts);
        tickLine = BitmapFactory.decodeResource(getResources(),R.drawable.tick_line, opts);
        dayTickLine = BitmapFactory.decodeResource(getResources(),R.drawable.tick_line_day, opts);
        dayMarker = BitmapFactory.decodeResource(getResources(),R.drawable.marker_day, opts);
        timeLapse = BitmapFactory.decodeResource(getResources(),R.drawable.time_lapse, opts);
        // Indexed 0 to 6 from Sunday, matching Calendar.DAY_OF_WEEK minus one in drawTick.
        weekdayBadges[0] = BitmapFactory.decodeResource(getResources(),R.drawable.sunday, opts);
        weekdayBadges[1] = BitmapFactory.decodeResource(getResources(),R.drawable.monday, opts);
        weekdayBadges[2] = BitmapFactory.decodeResource(getResources(),R.drawable.tuesday, opts);
        weekdayBadges[3] = BitmapFactory.decodeResource(getResources(),R.drawable.wednesday, opts);
        weekdayBadges[4] = BitmapFactory.decodeResource(getResources(),R.drawable.thursday, opts);
        weekdayBadges[5] = BitmapFactory.decodeResource(getResources(),R.drawable.friday, opts);
        weekdayBadges[6] = BitmapFactory.decodeResource(getResources(),R.drawable.saturday, opts);
        topFade = BitmapFactory.decodeResource(getResources(),R.drawable.top_fade, opts);
        bottomFade = BitmapFactory.decodeResource(getResources(),R.drawable.bottom_fade, opts);
        horizontalLine = BitmapFactory.decodeResource(getResources(),R.drawable.horizontal_line, opts);
        nowMarker = BitmapFactory.decodeResource(getResources(),R.drawable.now_marker_timeline, opts);
        
        // setup label paint objects
        leftLabelPaint = new Paint();
        leftLabelPaint.setTextAlign(Paint.Align.LEFT); 
        leftLabelPaint.setColor(0xFF33B5E5); 
        leftLabelPaint.setStyle(Paint.Style.FILL); 
        leftLabelPaint.setTextSize(20); 
        rightLabelPaint = new Paint(); 
        rightLabelPaint.setTextAlign(Paint.Align.RIGHT);  
        rightLabelPaint.setColor(0xFF33B5E5); 
        rightLabelPaint.setStyle(Paint.Style.FILL); 
        rightLabelPaint.setTextSize(20); 
        dayLabelPaint = new Paint(); 
        dayLabelPaint.setTextAlign(Paint.Align.RIGHT); 
        dayLabelPaint.setColor(0xFF33B5E5); 
        dayLabelPaint.setFakeBoldText(true);
        dayLabelPaint.setStyle(Paint.Style.FILL); 
        dayLabelPaint.setTextSize(22);

        // setup header paint
        headerPaint = new Paint();
        headerPaint.setColor(0xFFE0E0E0);   
        fadePaint = new Paint(); 
        
        // get time zone offset
        Calendar calendar = Calendar.getInstance(); 
        TimeZone tz = calendar.getTimeZone();
        // Raw zone offset, plus the DST savings if the current instant is in daylight time; it is
        // computed once here.
        timeZoneOffset = tz.getRawOffset(); 
        if (tz.inDaylightTime(calendar.getTime())) {
        	timeZoneOffset += tz.getDSTSavings();
        }
        
        // Zeroed before setZoom, which rescales scrollOffset by old over new interval; these
        // static fields otherwise keep values left by an earlier instance.
        scrollOffset = 0; 
        lastDay = 0;
        headerOffset = -64f; 
        setZoom(30, 4); 
    }   
	
	// store the view's screen position and size
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int[] location = new int[2];
		// screenTop is the view's top edge in screen coordinates; TrackerView subtracts it from
		// touch Y values and places markers at centerX.
		this.getLocationOnScreen(location);
		screenTop = location[1];
		viewHeight = getMeasuredHeight(); 
		centerX = getMeasuredWidth()/2; 
	}
	
	// distance to next time grid boundary; moves endDate onto that boundary
	private static float distanceToNextBoundary(Calendar endDate) {
		// Rounds down to the last local boundary (UTC millis plus timeZoneOffset, modulo
		// cycleMillis) and adds one cycle, so a time already on a boundary moves a full tick. At
		// 30/4 zoom, cycle 7,200,000 ms: local 13:30 leaves 5,400,000, so the next tick is 14:00,
		// 1,800,000 ms away.
		long nextTick = endDate.getTimeInMillis() 
				- (endDate.getTimeInMillis() + timeZoneOffset)%cycleMillis 
				+ cycleMillis; 
		long millisBetween = nextTick-endDate.getTimeInMillis();
		endDate.setTimeInMillis(nextTick); 
		// Milliseconds to pixels with one cycle mapping to tickHeight: 1,800,000 * 256 / 7,200,000
		// = 64 px in the example above.
		return millisBetween * tickHeight / (intervalMinutes * pixelScale * 60 * 1000);  
	}

	// get a calendar object for a y-position 
	public static Calendar timeAt(float yPos) {	
		Calendar calendar = Calendar.getInstance(); 
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Pixel distance from the now line times seconds per pixel. With scrollOffset 0 and yPos
		// 320 at 30/4 zoom: -256 * -28.125 = 7,200 s, two hours ahead.
		calendar.add(Calendar.SECOND, (int)((scrollOffset+64-yPos)*-intervalMinutes*pixelScale*60f/tickHeight));
		// Seconds and milliseconds are cleared, so the result lies on a whole minute.
		calendar.set(Calendar.SECOND, 0); 
		calendar.set(Calendar.MILLISECOND, 0); 
		return calendar; 
	}
	
	public final void resetScroll() {
		autoScrolling = true; 
		holding = false; 
		ValueAnimator anim; 
		// Within one page of the top the view animates straight back to 0; further down only one
		// page height is animated, and savedScrollOffset keeps the real offset so onDraw can draw
		// both pages while autoScrolling is true.
		if (scrollOffset > -viewHeight) {
			savedScrollOffset = 0; 
			anim = ValueAnimator.ofInt(scrollOffset, 0);
		} else {
			// animate two pages 
			savedScrollOffset = scrollOffset; 
			anim = ValueAnimator.ofInt(-viewHeight, 0);
		}
		anim.addUpdateListener(new TimelineScrollListener(this));
		anim.setDuration(750);
		anim.start();
	}
	
	public final void animateHeaderTo(float position) {
		// 0 stands for the collapsed header and becomes -64, the same value the constructor uses.
		if (position == 0f) position = -64f;
		if (animator != null) animator.cancel(); 
		animator = ValueAnimator.ofFloat(headerOffset, position);
        animator.addUpdateListener(new TimelineOffsetListener(this)); 
        animator.setDuration(300);
        animator.start();
	}
	
	public final boolean isBusy() {
		return autoScrolling || holding;
	}
	
	final void setAutoScrolling(boolean value) {
		autoScrolling = value; 
	}
	
	final void setHolding(boolean value) {
		holding = value; 
	}
	
	public final void holdScroll() {
		holding = true; 
		// new Handler() binds to the calling thread's Looper, so call this from a thread that has
		// one, such as the UI thread; TimelineRefreshRunnable is posted for 750 ms later.
		new Handler().postDelayed(new TimelineRefreshRunnable(this), 750);
	}
	
	// set the header offset manually
	public final void setHeaderOffset(float position) {
		// Same 0-to-minus-64 mapping as animateHeaderTo; any header animation is cancelled before
		// the value is set.
		if (position == 0f) position = -64f;
		if (animator != null) animator.cancel(); 
		headerOffset = position; 
		invalidate(); 
	}
	
	public static void setZoom(int minutes, int pixScale) {
		// Rescales the scroll so the same time stays at the same place: -512 at interval 30
		// becomes -512*30/15 = -1024 at interval 15. Integer division truncates, and minutes 0
		// throws ArithmeticException.
		scrollOffset = scrollOffset * intervalMinutes / minutes;
		intervalMinutes = minutes; 
		pixelScale = pixScale; 	
        // Seconds per pixel thus equal intervalMinutes*60/64 whatever pixelScale is; pixelScale
        // only sets how many snapping steps one tick spans.
        tickHeight = 64f * pixelScale; 
        cycleMillis = intervalMinutes * pixelScale * 60 * 1000; 	
	}
	
	public final void resetLastDay() {
		lastDay = -1; 
	}
	
	// animate the header open
	public final void expandHeader() {
		// holding is set and not cleared here; the header springs from -64 to 100 over 150 ms with
		// TimelineBounceStarter attached as the animator's lifecycle listener.
		holding = true; 
		if (animator != null) animator.cancel(); 
		animator = ValueAnimator.ofFloat(-64f, 100f);
        animator.addUpdateListener(new TimelineSpringListener(this)); 
        animator.addListener(new TimelineBounceStarter(this)); 
        animator.setDuration(150);
        animator.start();
	}
	
	// draw timeline element at yPos
	private void drawTick(Canvas canvas, Calendar time, float yPos) {					
		// Ticks fade in below the header: alpha 0 above yOffset+103, then a 20 px ramp to 255.
		// With yOffset 0 and yPos 113: 10/20*255 = 127.
		float yOffset = (headerOffset < 0f) ? 0f : headerOffset; 
		if (yPos < yOffset+103f) 
			fadePaint.setAlpha(0);
		else if (yPos < yOffset+123f)
			fadePaint.setAlpha((int)((yPos-103f-yOffset)/20f*255f)); 
		else fadePaint.setAlpha(255);					
		
		if (time.get(Calendar.HOUR_OF_DAY) == 0 && time.get(Calendar.MINUTE) == 0) {	// draw at the start of each day
			// Label paints copy the fade alpha so text fades together with the bitmaps.
			dayLabelPaint.setAlpha(fadePaint.getAlpha());
			int weekday = time.get(Calendar.DAY_OF_WEEK)-1; 	
			canvas.drawBitmap(dayMarker, (this.getMeasuredWidth()-dayMarker.getWidth())*0.5f, yPos-dayMarker.getHeight()*0.5f, fadePaint);	
			canvas.drawBitmap(dayTickLine, (this.getMeasuredWidth()*0.5f)+40, yPos-dayTickLine.getHeight()*0.5f, fadePaint);
			canvas.drawBitmap(weekdayBadges[weekday], this.getMeasuredWidth()-weekdayBadges[weekday].getWidth()-6, yPos-weekdayBadges[weekday].getHeight()*0.5f, fadePaint);	
			canvas.drawText(DateFormat.format("dd MMM", time).toString(), (this.getMeasuredWidth()*0.5f)-40, yPos+7, dayLabelPaint);		
		} else if ((time.getTimeInMillis() + timeZoneOffset) % (cycleMillis << 1) == 0) {	// draw on left (every other tick)	
			rightLabelPaint.setAlpha(fadePaint.getAlpha());
			canvas.drawText(DateFormat.format("h:mm a", time).toString(), (this.getMeasuredWidth()*0.5f)-40, yPos+7, rightLabelPaint);
			canvas.drawBitmap(tickLine, (this.getMeasuredWidth()*0.5f)+40, yPos-tickLine.getHeight()*0.5f, fadePaint);
			canvas.drawBitmap(blueMarker, (this.getMeasuredWidth()-blueMarker.getWidth())*0.5f, yPos-blueMarker.getHeight()*0.5f, fadePaint);
		} else {	// draw on right	
			leftLabelPaint.setAlpha(fadePaint.getAlpha());
			canvas.drawText(DateFormat.format("h:mm a", time).toString(), (this.getMeasuredWidth()*0.5f)+40, yPos+7, leftLabelPaint);
			canvas.drawBitmap(tickLine, (this.getMeasuredWidth()*0.5f)-tickLine.getWidth()-40, yPos-tickLine.getHeight()*0.5f, fadePaint);	
			canvas.drawBitmap(blueMarker, (this.getMeasuredWidth()-blueMarker.getWidth())*0.5f, yPos-blueMarker.getHeight()*0.5f, fadePaint);		
		}
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // draw drop shadows
        canvas.drawBitmap(topFade, (this.getMeasuredWidth()-topFade.getWidth())*0.5f, 98+(headerOffset>0 ? headerOffset : 0), null);  
        // The bottom fade sits a fixed distance above viewHeight, while the top fade moves down
        // with an open header.
        canvas.drawBitmap(bottomFade, (this.getMeasuredWidth()-bottomFade.getWidth())*0.5f, viewHeight-98-bottomFade.getHeight(), null);
        
        // update tracker
        if (!autoScrolling || savedScrollOffset == 0) {
       		// Markers follow scrollOffset except during a two-page reset, when savedScrollOffset
       		// is nonzero and scrollOffset is reassigned later in this method.
       		trackerView.updateEventPositions(scrollOffset, scrollOffset < 0);
        } 
        
        // get time at now play line
        Calendar time = Calendar.getInstance(); 
		time.setTimeInMillis(System.currentTimeMillis()); 
		// Time at the now marker: the timeAt formula with yPos 0, kept to the second and not
		// rounded.
		time.add(Calendar.SECOND, (int)((scrollOffset+64)*-intervalMinutes*pixelScale*60f/tickHeight)); 
		
		// update now view
		if (!autoScrolling && lastDay != time.get(Calendar.DAY_OF_MONTH) && headerOffset <= 0) {
			// Runs only while idle with the header collapsed, and only when the day of month
			// differs from the last one sent.
			nowView.setDate(time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH), time.get(Calendar.DAY_OF_WEEK));
			lastDay = time.get(Calendar.DAY_OF_MONTH); 
		}
	
		// draw now element
		canvas.drawBitmap(nowMarker, (this.getMeasuredWidth()-nowMarker.getWidth())*0.5f, 98+headerOffset+scrollOffset, null);
		
		// get first time grid boundary
		float yPos = 98+headerOffset+distanceToNextBoundary(time);
		
        // Two-page mode after resetScroll from far down: ticks of the current page are drawn down
        // to the time-lapse bitmap, then drawing jumps to the page at savedScrollOffset, placed
        // one viewHeight lower.
        if (autoScrolling && savedScrollOffset != 0) {	 
        	// draw remainder of forecast
        	while (yPos < viewHeight-80f+scrollOffset) {
    			// Ticks already in the past are not drawn but still advance yPos and time, so
    			// spacing stays on the grid.
    			if (time.after(Calendar.getInstance())) // don't draw "in the past" 
    				drawTick(canvas, time, yPos);
    			yPos += tickHeight; 
    			time.add(Calendar.MINUTE, intervalMinutes*pixelScale);
    		}
        	
        	canvas.drawBitmap(timeLapse, (this.getMeasuredWidth()-timeLapse.getWidth())*0.5f, viewHeight-40f+scrollOffset, null); 
    		
        	yPos = viewHeight+scrollOffset+98f+headerOffset;
        	// From here on scrollOffset holds the saved value, and the second page's time is
        	// recomputed from it.
        	scrollOffset = savedScrollOffset; 
        	
        	// get time at top of page 2
        	time.setTimeInMillis(System.currentTimeMillis());
        	time.add(Calendar.MINUTE, (int)((scrollOffset+64)*-intervalMinutes*pixelScale/tickHeight));
        	
        	yPos += distanceToNextBoundary(time); 		
        }
        
        // draw forecast
		while (yPos < this.getMeasuredHeight()) {
			if (time.after(Calendar.getInstance())) // don't draw "in the past" 
				drawTick(canvas, time, yPos);
			yPos += tickHeight; 
			time.add(Calendar.MINUTE, intervalMinutes*pixelScale);
		}
        
        // Drawn last so the header band covers any ticks beneath it.
        if (headerOffset > 0) {
        	// draw header
        	canvas.drawRect(0f, 0f, this.getMeasuredWidth(), 98+headerOffset, headerPaint); 
        	canvas.drawBitmap(horizontalLine, (this.getMeasuredWidth()-horizontalLine.getWidth())*0.5f, 98+headerOffset-horizontalLine.getHeight(), null); 
        }
    }
}
