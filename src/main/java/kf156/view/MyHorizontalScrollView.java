/*
 * Horizontal scroll view that detects when a scroll has stopped by polling scrollX. Each drag move
 * records the position and posts scrollChecker. The checker reposts itself every delay ms until
 * two samples match, then tests whether the view rests at the left or right end. Polling runs only
 * while a listener is set.
 */
package kf156.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 水平滚动控件，检测滚动是否停止
 */
public class MyHorizontalScrollView extends HorizontalScrollView{

	private OnScrollStopListener listener;
	private int lastScrollX;
	private int contentWidth = 0;	//该控件中的子元素的宽度
	
	public interface OnScrollStopListener {
	}


	private int delay = 100;// 毫秒，两次滚动检测的间隔时间
	private Runnable scrollChecker = new Runnable(){

		@Override
		public void run()
		{
			if(listener != null){
				int scrollX = MyHorizontalScrollView.this.getScrollX();	//取得滚动条的最左起始坐标
				if(lastScrollX - scrollX == 0){
					//has stopped     
					Rect outRect = new Rect();
					MyHorizontalScrollView.this.getDrawingRect(outRect);	//可视化矩形范围
					//判断是否位于左端或右侧：
					if(MyHorizontalScrollView.this.getScrollX() == 0) { //处于左端
						return;
					} 
					int childWidth = contentWidth;
					// getDrawingRect's right edge is scrollX plus the view width, so with content
					// 1000, no padding and width 400, this holds at scrollX 600.
					if(childWidth + MyHorizontalScrollView.this.getPaddingLeft() + MyHorizontalScrollView.this.getPaddingRight() == outRect.right) {//处于末尾
						return;
					}
				} else{
					lastScrollX = MyHorizontalScrollView.this.getScrollX();
					MyHorizontalScrollView.this.postDelayed(scrollChecker, delay);
				}
			}
		}
	};
	public MyHorizontalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(ev.getAction() == MotionEvent.ACTION_MOVE){	//当进行滚动时，View进行onTouchEvent，那么滚动就开始了
			lastScrollX = MyHorizontalScrollView.this.getScrollX();
			MyHorizontalScrollView.this.postDelayed(scrollChecker, delay);
			// Child widths are summed lazily on a move and then reused for as long as the sum
			// stays positive.
			if(contentWidth<=0){
				for(int i = 0 ; i < getChildCount() ; i++)
				{
					contentWidth += getChildAt(i).getWidth();
				}
			}
		}

		return super.onTouchEvent(ev);
	}
}
