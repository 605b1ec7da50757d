/*
 * Draws a circular download button: a ring whose clockwise part from the top shows progress/max in
 * the progress color, with the rest in a gray background color, and a text label at the center.
 * onMeasure fixes a square ring area and its center point, and onSizeChanged fixes the text
 * baseline. onDraw translates the canvas to that center, so the arc rectangle and the text
 * coordinates are relative to it. setProgress, setText and setDownloadState change what is shown
 * and request a redraw, and progress and max survive instance-state saving through a Bundle.
 */
package cn.eltelio.zqb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.xd.sdk.utils.L;

public class CircularProgressBar extends View 
{	
	/**
	 * Set in onMeasure to half the square side less twice the stroke width, which leaves room for
	 * the stroke inside the view.
	 */
	private float radius;
	private float textX;
	private float textY;
	private float centerX;
	private float centerY;
	/**
	 * The point on the ring at angle 0, which is (radius, 0); onMeasure recomputes it.
	 */
	private float thumbX;
	private float thumbY;
	
	/**
	 * The last state passed to setDownloadState; because it starts at -2, a first call with any
	 * other value is applied.
	 */
	private int downloadState = -2; 
	
	private final Paint textPaint;
	private String text = "下载";
	/**
	 * Gates the invalidate calls in setProgress and setText; the constructor sets it false and
	 * this class never changes it, so those calls redraw.
	 */
	private boolean initialized;
	
	private Paint bgPaint = new Paint();
	private final RectF rect = new RectF();
	
	private long progress = 0;
	private long max = 10;
	private Paint fillPaint ;
	
	private int offsetX = 0;
	private int offsetY = 0;
	/**
	 * The constructor fixes this to centered on both axes, so onMeasure always centers the ring in
	 * any extra space.
	 */
	private final int gravity;
	/**
	 * True once progress reaches max; onDraw then draws a full ring in the progress color and no
	 * background arc.
	 */
	private boolean completed = false;
	
	private int progressColor = 0xFFCC6600;
	private int textColor = 0xFF000000;
	private int bgColor = 0xFFC6C8CA;
	private int strokeWidth = 5;
	/**
	 * Field initializers run after the View super constructor, so getContext() is available here;
	 * scaledDensity × 11 gives an 11sp text size in pixels.
	 */
	private float textSize = getContext().getResources().getDisplayMetrics().scaledDensity * 11;
	private final Paint progressPaint;

	public CircularProgressBar(Context context) 
	{
		this(context, null);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		bgPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaint.setColor(bgColor);
		bgPaint.setStyle(Paint.Style.STROKE);
		bgPaint.setStrokeWidth(strokeWidth);
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setFakeBoldText(true);
        
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        
        fillPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    	fillPaint.setColor(progressColor);
    	fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    	fillPaint.setStrokeWidth(strokeWidth);
        
		initialized = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.translate(centerX,centerY);
		// The sweep in degrees for the finished part, e.g. progress 3 of max 10 gives 108;
		// multiplying by 1.0F first keeps the fraction from truncating to 0 as long division
		// would.
		float progressEndAngle = 360 * (progress * 1.0F / max);
		float arcEndAngle = 360 - progressEndAngle;
		// From the top (-90), the background sweeps the remaining 252 degrees counterclockwise and
		// so meets the progress arc, which sweeps 108 degrees clockwise from the same point.
		if (!completed)
			canvas.drawArc(rect, -90, -arcEndAngle, false, bgPaint);  //外圆弧
		canvas.drawArc(rect, -90, completed ? 360 : progressEndAngle, false, progressPaint);  // 外圆弧
		// Minus half the text width, so the label is centered on the translated origin.
		textX = -textPaint.measureText(text) / 2.0f;
		canvas.drawText(text, textX, textY, textPaint);
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// Example: width 100 and height 120 give a size of 100, a measured view of 100×120, a
		// radius of 50 − 10 = 40 with stroke 5, and a vertical offset of 20.
		final int h = getDefaultSize(getSuggestedMinimumHeight(),heightMeasureSpec);
		final int w = getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec);
		final int size = Math.min(w, h);
		setMeasuredDimension(size, h);
		
		final float halfSize = size * 0.5f;
		radius = halfSize - strokeWidth*2;
		thumbX = (float)(radius * Math.cos(0));
		thumbY = (float)(radius * Math.sin(0));
		rect.set(-radius, -radius, radius, radius);
		
		// The measured width was just set to size, so this offset is 0 and only the vertical
		// offset can be non-zero.
		final int horizontalOffset = getMeasuredWidth() - size;
		final int verticalOffset = h - size;
		
		int gravity = this.gravity;
		// getLayoutDirection() exists since API 17
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			final int layoutDirection = getLayoutDirection();
			// Resolves relative START/END gravity against the layout direction; on earlier APIs
			// the raw value is used.
			gravity = Gravity.getAbsoluteGravity(this.gravity, layoutDirection);
		}
		switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
		{
    		case Gravity.LEFT:
    			offsetX = 0;
    			break;
    		case Gravity.RIGHT:
    			offsetX = horizontalOffset;
    			break;
    		case Gravity.CENTER_HORIZONTAL:
    		default:
    			offsetX = horizontalOffset / 2;
		}
		switch (gravity & Gravity.VERTICAL_GRAVITY_MASK)
		{
    		case Gravity.TOP:
    			offsetY = 0;
    			break;
    		case Gravity.BOTTOM:
    			offsetY = verticalOffset;
    			break;
    		case Gravity.CENTER_VERTICAL:
    		default:
    			offsetY = verticalOffset / 2;
		}
		
		// Continuing the example, offsetY is 10, so the center lands at (50, 60), the middle of
		// the 100×120 view.
		centerX = halfSize + offsetX;
		centerY = halfSize + offsetY;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
        super.onSizeChanged(w, h, oldw, oldh);
        final Paint.FontMetrics fm = textPaint.getFontMetrics();
        // A baseline offset that centers the glyph box on the origin: e.g. a top of −30 and a
        // bottom of 8 give (30 − 8) / 2 = 11, so the text spans −19 to 19.
        textY = (-fm.top - fm.bottom) / 2.0f;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) 
	{
		if (state instanceof Bundle)
		{
			final Bundle bundle = (Bundle) state;
			// max is restored before setProgress so that completed is judged against the restored
			// maximum and not the default of 10.
			max = bundle.getLong("max_progress");
			setProgress(bundle.getLong("progress"));
			
			final Parcelable superState = bundle.getParcelable("saved_state");
			super.onRestoreInstanceState(superState);
		} 
		else
		{
            super.onRestoreInstanceState(state);
        }
	}

	@Override
	protected Parcelable onSaveInstanceState() 
	{
		final Bundle bundle = new Bundle();
		// The super state is nested under its own key so that onRestoreInstanceState can hand it
		// back to View.
		bundle.putParcelable("saved_state", super.onSaveInstanceState());
        bundle.putLong("max_progress", max);
        bundle.putLong("progress", progress);
        return bundle;
	}
	
	public final void setProgress(long progress) 
	{
		this.progress = progress;
		// Any value at or above max, including overshoot, counts as completed.
		if (progress >= max)
		{
			completed = true;
		}
		else
		{
			completed = false;
		}
		if (!initialized)
		{
			invalidate();
		}
	}
	
	public final void setMax(long max) 
	{
		// This does not recompute completed or redraw; the next setProgress applies the new
		// maximum.
		this.max = max;
	}
	
	public final long getMax() 
	{
		return this.max;
	}

	public final void setText(String text) 
	{
		this.text = text;
		if (!initialized)
		{
			invalidate();
		}
	}
	
	public final void setDownloadState(int state) {
		// Passing the current state again does nothing, so no log line or redraw is made.
		if(downloadState != state){
			downloadState = state;
			L.w("downloadState="+downloadState);
			switch (downloadState) {
			// States 1 and 4 keep the current label; state 3 also resets progress to 0, and any
			// unlisted state gets the same label as states 3 and 7.
			case 1:
				break;
				
			case 2:
				text = "安装";
				break;
			case 3:
				text ="下载";
				setProgress(0);
				break;
			case 4:
				break;
			case 5:
				text ="等待";
				break;
			case 6:
				text ="暂停";
				break;
			case 7:
				text ="下载";
				break;
			case 8:
				text ="启动";
				break;
			default:
				text = "下载";
				break;
			}
			invalidate();
		}
	}

}
