// Stand-in for Baidu Mobads' com.baidu.mobads.SplashAd (the old vendor jar; not on Maven Central). It
// never shows an ad in the container: on the main thread's next turn after it is made, it tells the
// listener onAdFailed once, which the app's SplashActivity takes as "go on to the main screen".
package com.baidu.mobads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {
	public SplashAd(Activity activity, ViewGroup container, final SplashAdListener listener, String adPlaceId,
			boolean canClick) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdFailed("no ad: ad stand-in");
			}
		});
	}
}
