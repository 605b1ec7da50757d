/*
 * Draws a filled circle and, when progress is above zero, a ring arc running clockwise from the
 * top over progress/max of the circle, with the percentage centered in text. Sizes and colors come
 * from the TasksCompletedView styleable at construction. The center is taken from the view size on
 * each draw.
 */
package kf156.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.eltelio.fx.R;

public class TasksCompletedView extends View {

	// 画实心圆的画笔
	private Paint fillPaint;
	// 圆环进度条画笔
	private Paint strokePaint;
	// 画文字的画笔
	private Paint textPaint;
	
	// 圆心x坐标
	private int centerX;
	// 圆心y坐标
	private int centerY;
	// 实心圆半径
	private float radius;
	// 圆环进度条半径
	private float arcRadius;
	// 圆环进度条宽度
	private float strokeWidth;
	
	// 字体的宽度
	private float textWidth;
	// 衡量字体高度的一个量
	private float textBaseline;
	
	// 实心圆的颜色
	private int fillColor;
	// 圆环的颜色
	private int strokeColor;
	
	// 当前进度
	private int progress;
	// 最大进度
	private int max = 100;
	
	public TasksCompletedView(Context context,AttributeSet attrs)
	{
		super(context,attrs);	//调用父类View的构造函数，这样是为了这个View能够在xml中被直接设置参数
		// 获得自定义的样式属性
		TypedArray mTypedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TasksCompletedView,0,0);
		// Attributes are read by index; the defaults are an 80 px radius, a 10 px stroke and
		// opaque white for both colors.
		radius = mTypedArray.getDimension(0, 80);
		strokeWidth = mTypedArray.getDimension(1,10);
		fillColor = mTypedArray.getColor(2, 0xFFFFFFFF);
		strokeColor = mTypedArray.getColor(3, 0xFFFFFFFF);
		
		// A stroke is centered on its path, so this radius puts the ring's inner edge on the
		// filled circle: radius 80 and width 10 give 85, so the ring spans 80 to 90.
		arcRadius = radius + strokeWidth/2;
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);		// 去锯齿
		fillPaint.setColor(fillColor);
		fillPaint.setStyle(Paint.Style.FILL);
		
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(strokeColor);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setARGB(255, 255, 255, 255);
		textPaint.setTextSize(radius / 2);
		
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// This is the full line height of the text; onDraw adds a quarter of it to centerY to
		// roughly center the digits vertically.
		textBaseline = (int)Math.ceil(fm.descent - fm.ascent);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;
		
		canvas.drawCircle(centerX, centerY, radius, fillPaint);
		
		if( this.progress > 0 ){
			// 绘制圆环进度条
			RectF oval = new RectF();	
			oval.left = centerX - arcRadius;
			oval.top = centerY - arcRadius;
			oval.right = centerX - arcRadius + arcRadius * 2;
			oval.bottom = centerY - arcRadius + arcRadius * 2;
			// The arc starts at -90 degrees, which is the top; progress 25 of 100 sweeps 90
			// degrees. The float cast keeps the fraction that integer division would drop.
			canvas.drawArc(oval, -90, 360 * ((float)this.progress / this.max), false, strokePaint);
			
			String showPercent = String.valueOf(this.progress) + "%";
			// 计算字体宽度
			textWidth = textPaint.measureText(showPercent,0,showPercent.length());
			
			canvas.drawText(showPercent, centerX - textWidth / 2, centerY
					+ textBaseline / 4, textPaint);
		}  	
		
	}
	
	

}
