/*
 * One tab button made of an icon, a title and a count text, inflated from R.layout.tab_btn. bind
 * sets the id, title, icons and click listener. press and release then switch the icon and
 * background between the selected and normal looks, and also the title color once setTextColors
 * has been called.
 */
package kf156.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;

public class TabBtn extends RelativeLayout {

	private View tabView;
	private TextView titleText;
	private ImageView icon;
	private TextView countText;
	
	private int normalIcon = -1;
	private int pressedIcon = -1;
	private int normalTextColor = -1;
	private int pressedTextColor;
	
	private int tabId;
	private int pressedBackground;
	private boolean bound ;
	private boolean pressed;
	
	private boolean colorsSet ;
	
	public TabBtn(Context context) {
		super(context);
		initView(context);
	}

	public TabBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		bound = false;
		pressed = false;
		pressedBackground = 0;
		// 注意inflate调用时第三个参数要设置为true，否则tab_btn.xml传递不进来
		LayoutInflater.from(context).inflate(R.layout.tab_btn, this,true);
		tabView = findViewById(R.id.tab_btn);
		titleText =(TextView)findViewById(R.id.tab_btn_text);
		icon = (ImageView)findViewById(R.id.tab_btn_icon);
		countText = (TextView)findViewById(R.id.tab_btn_count);
	}
	
	public final int getTabId(){
		return tabId;
	}
	
	public final void bind(int tabId,int titleId,int normalIconId,int pressedIconId,View.OnClickListener listener){
		bound = true;
		// 将本TabBtn与onClickListener绑定
		this.setOnClickListener(listener);
		// A titleId of -1 hides the title instead of loading a string.
		if(titleId==-1){
			titleText.setVisibility(View.GONE);
		}else{
			titleText.setText(titleId);
		}
		icon.setImageResource(normalIconId);
		this.tabId = tabId;
		this.normalIcon = normalIconId;
		this.pressedIcon = pressedIconId;
	}
	
	// 设置选中或未选中的不同颜色
	public final void setTextColors(){
		// Once these are set, press and release also switch the title color; before this they
		// leave it alone.
		normalTextColor = 0xff757576;
		pressedTextColor = 0xfff27d00;
		colorsSet = true;
		titleText.setTextColor(normalTextColor);
	}
	
	public final void press(){
		// The click animation plays only on the change from released to pressed, so repeated press
		// calls do not replay it.
		if(!pressed){
			Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.tab_btn_click);
			// 为元素设置动画效果
			tabView.startAnimation(animation);
		}
		pressed = true;
		// pressedBackground is 0 after initView, and resource 0 clears the background.
		this.setBackgroundResource(pressedBackground);
		// A pressedIcon of -1, the default before bind, leaves the icon unchanged.
		if( pressedIcon != -1 ){
			icon.setImageResource(pressedIcon);
		}
		if( colorsSet ){
			titleText.setTextColor(pressedTextColor);
		}
	}
	
	public final void release(){
		pressed = false;
		// The background is made fully transparent, so the parent's background shows through.
		this.setBackgroundColor(Color.parseColor("#00000000"));
		if( pressedIcon != -1 ){
			icon.setImageResource(normalIcon);
		}
		if( colorsSet ){
			titleText.setTextColor(normalTextColor);
		}
	}
}
