package cn.eltelio.account.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.eltelio.fx.R;

/**
 * The first-run guide laid over the main screen. MainActivity adds it to its root layout and
 * removes it on the next key press.
 */
public class GuideView extends FrameLayout {

	public GuideView(Context context) {
		super(context);
		// Inflated into this view, so removing the guide from the root layout removes its content
		// too.
		LayoutInflater.from(context).inflate(R.layout.home_guide, this, true);
		// Taps stay on the guide instead of reaching the tabs below it.
		setClickable(true);
	}
}
