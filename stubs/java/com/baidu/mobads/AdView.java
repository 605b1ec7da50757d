// Stand-in for Baidu Mobads' com.baidu.mobads.AdView banner (the old vendor jar; not on Maven Central).
// It never shows an ad: it stays an empty view, and once the code that made it has set its listener
// (on the main thread's next turn) it tells that listener onAdFailed.
package com.baidu.mobads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
	private AdViewListener listener;

	public AdView(Activity activity, String adPlaceId) {
		super(activity);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdFailed("no ad: ad stand-in");
				}
			}
		});
	}

	public void setListener(AdViewListener listener) {
		this.listener = listener;
	}
}
