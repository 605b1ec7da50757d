/*
 * Progress bar that draws its percentage as bold blue text centered over the bar. setProgress
 * recomputes the label, and onDraw paints it after the bar itself.
 */
package kf156.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.xd.sdk.utils.ScreenScal;

public class MyProgress extends ProgressBar {

	Paint paint; //画笔  
	String text; //文本  

	/** 
	 * 带参数构造 
	 * @param context 
	 */  
	public MyProgress(Context context) {  
	    super(context);  
	    initPaint();  
	}  
	  
	/* 
	 * 带参数构造 
	 * @param context 
	 * @param attrs 
	 * @param defStyle 
	 */   
	public MyProgress(Context context, AttributeSet attrs, int defStyle) {  
	    super(context, attrs, defStyle);  
	    initPaint();  
	}  
	  
	/** 
	 * 带参数构造 
	 * @param context 
	 * @param attrs 
	 */  
	public MyProgress(Context context, AttributeSet attrs) {  
	    super(context, attrs);  
	    initPaint();  
	}  
  
	/** 
	 * 重写setProgress方法，同步更新文本内容 
	 */  
	@Override  
	public synchronized void setProgress(int progress) {  
	    // The value truncates toward zero: progress 37 with max 200 gives 18.5, stored as "18%".
	    // The label is only built here, so it reflects the last setProgress call.
	    int value = (int) ((progress  * 100.0)/getMax());  
	    text = String.valueOf(value) + "%";  
	    super.setProgress(progress);  
	}  
	  
	@Override  
	protected synchronized void onDraw(Canvas canvas) {  
	    super.onDraw(canvas);  
	    int x,y;  
	    Rect rect = new Rect();  
	    paint.getTextBounds(text, 0, text.length(), rect);  
	    // Text bounds are relative to the baseline, so subtracting their center puts the text's
	    // visual center on the view center in both directions.
	    x = getWidth()/2 - rect.centerX();  
	    y = getHeight()/2 - rect.centerY();  
	    canvas.drawText(text, x, y, paint);  
	}  
	  
	/** 
	 * 初始化画笔 
	 */  
	private void initPaint(){  
	    paint = new Paint();
	    paint.setColor(Color.BLUE);
	    paint.setTextSize(ScreenScal.dip2px(14f));
	    paint.setFakeBoldText(true);
	    paint.setAntiAlias(true);		// 去锯齿
	}  
}
