/*
 * Frame holding a loading indicator and a retry panel, both inflated from R.layout.progress and
 * hidden at first. showProgress shows the indicator and hides the retry panel, and onClick does
 * the same.
 */
package kf156.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.eltelio.fx.R;

public class Progressbar extends FrameLayout implements View.OnClickListener{

	private View progress;				//加载中元素
	private View refresh;				//重试元素
	private Button refreshButton;		//重试按钮
	private OnRefreshListener listener;
	private boolean loading = false;
	
	public Progressbar(Context context){
		this(context,null);
	}
	
	public Progressbar(Context context,AttributeSet attrs){
		super(context,attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.progress, this,true);
		
		progress = findViewById(R.id.progress);
		refreshButton = (Button)findViewById(R.id.refresh_btn);
		refresh = findViewById(R.id.refresh);
		
		// Both views start GONE, so neither takes up space until showProgress is called.
		refresh.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
	}
	
	public final void showProgress(){
		progress.setVisibility(View.VISIBLE);
		refresh.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		this.showProgress();
	}
	
	public interface OnRefreshListener{
	}
}
