/*
 * Applies the same measuring to a ListView, so every row is laid out at once inside a ScrollView.
 */
package kf156.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FullListView extends ListView{
	
	public FullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FullListView(Context context) {
		super(context);
	}
	
	public FullListView(Context context, AttributeSet attrs, int defStyle) {      
		super(context, attrs, defStyle);   
		} 
	
	/** 
	 * 重写该方法，达到使ListView适应ScrollView的效果 
	 */   
	@Override   
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {     
		// The height limit is effectively unbounded, so the ListView measures all of its rows
		// instead of filling the parent.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);      
		super.onMeasure(widthMeasureSpec, expandSpec);    
		}
}
