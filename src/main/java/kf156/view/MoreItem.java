/*
 * A clickable "more" row for the end of a list. Clicking it swaps its label for a progress bar and
 * notifies an OnMoreClickListener once. The caller then calls showText when loading finishes to
 * make the row clickable again.
 */
package kf156.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.eltelio.fx.R;

public class MoreItem extends LinearLayout implements View.OnClickListener {

	private TextView text;
	private ProgressBar progressBar;
	private OnMoreClickListener listener;
	
	public MoreItem(Context context){
		this(context,null);
	}
	
	public MoreItem(Context context,AttributeSet attrs){
		super(context,attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing true attaches the more_item views directly under this layout, so the
		// findViewById calls below can find them.
		inflater.inflate(R.layout.more_item, this,true);
		progressBar = (ProgressBar)findViewById(R.id.moreProgress);
		text = (TextView)findViewById(R.id.moreText);
		setOnClickListener(this);
	}
	
	/**
	 * Resets the row to its idle state, which is needed before another click will fire the
	 * listener.
	 */
	public final void showText(){
		text.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
	}
	
	public final void setListener(OnMoreClickListener listener){
		this.listener = listener;
	}


	@Override
	public void onClick(View arg0) {
		//判断是否处于显示"更多"的状态，避免重复刷新
		if(text.getVisibility()==View.VISIBLE){
			text.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			if(listener!=null){
				listener.onMoreClick();
			}
		}
	}
	
	public interface OnMoreClickListener{
		void onMoreClick();
	}
}
