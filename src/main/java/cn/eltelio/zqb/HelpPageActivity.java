/*
 * Shows three full-screen help images in turn, moving on with each tap and closing after the last
 * one.
 */
package cn.eltelio.zqb;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.eltelio.fx.R;

import kf156.application.MyActivity;

public class HelpPageActivity extends MyActivity implements View.OnClickListener {
	/**
	 * The index of the next image to show; onCreate shows image 0 and leaves this at 1.
	 */
	private int pageIndex = 0;
	private ImageView imageView;
	
	private static final int[] helpPages = {
		R.drawable.help1,
		R.drawable.help2,
		R.drawable.help3,
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageView = new ImageView(this);
		imageView.setBackgroundResource(helpPages[pageIndex++]);
		imageView.setOnClickListener(this);
		setContentView(imageView);
	}

	@Override
	public void onClick(View v) {
		// Taps show images 1 and 2; the third tap finds the index at 3 and finishes.
		if (pageIndex < helpPages.length) {
			imageView.setBackgroundResource(helpPages[pageIndex++]);
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
