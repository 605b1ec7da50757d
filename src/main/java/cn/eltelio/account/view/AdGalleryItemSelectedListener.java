/*
 * Keeps the banner's page dots and sliding bar in step with the gallery selection. It folds the
 * gallery's large positions back to a banner index and records that index in currentAdIndex, where
 * the next slide starts from.
 */
package cn.eltelio.account.view;

import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.eltelio.fx.R;

import com.xd.sdk.utils.ScreenScal;

final class AdGalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {
	private final int count;
	final SuperRewardView superRewardView;

	AdGalleryItemSelectedListener(SuperRewardView superRewardView, int count) {
		this.superRewardView = superRewardView;
		this.count = count;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (count > 1) {
			// Gallery positions run past the banner count, so they are folded back, e.g. position
			// 301 with 3 banners gives index 1.
			int index = position % count;

			// 第几张图片被选中
			int numOfDots = superRewardView.dotContainer.getChildCount();
			// 改变底点
			for (int i = 0; i < numOfDots; i++) {
				ImageView ivDot = (ImageView) superRewardView.dotContainer.getChildAt(i);
				if (i == index) {
					ivDot.setImageResource(R.drawable.circle);
				} else {
					ivDot.setImageResource(R.drawable.circle_gray);
				}
			}

			// 改变底部状态线
			TranslateAnimation translateAnimation = new TranslateAnimation(superRewardView.currentAdIndex * ScreenScal.getScreenWidth() / count, index * ScreenScal.getScreenWidth() / count, 0f, 0f);
			// The bar slides from the old index's slot to the new one, each slot being screen
			// width / count, e.g. 1080 px and 3 banners moves it from 0 to 360; fill-after keeps
			// it there.
			translateAnimation.setFillAfter(true);
			translateAnimation.setDuration(800);
			superRewardView.barProgress.startAnimation(translateAnimation);
			superRewardView.currentAdIndex = index;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
