/*
 * Makes a GridView measure to the full height of all its rows, for use inside a ScrollView.
 */
package kf156.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FullGridView extends GridView{

	public FullGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FullGridView(Context context) {
		super(context);
	}
	
	public FullGridView(Context context, AttributeSet attrs, int defStyle) {      
		super(context, attrs, defStyle);   
		}

	/*
	 * 重写该方法，达到使GridView适应ScrollView的效果
	 * @see android.widget.GridView#onMeasure(int, int)
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
		// Shifting by 2 leaves the largest size that a measure spec's size bits can hold, so
		// AT_MOST with it lets the grid report its whole content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  
				MeasureSpec.AT_MOST);  
		super.onMeasure(widthMeasureSpec, expandSpec);  
		} 
}
