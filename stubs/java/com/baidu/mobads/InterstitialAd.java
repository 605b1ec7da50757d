// Stand-in for Baidu Mobads' com.baidu.mobads.InterstitialAd (the old vendor jar; not on Maven Central).
// No ad is ever loaded: loadAd tells the listener onAdFailed on the main thread, isAdReady is false, and
// showAd shows nothing.
package com.baidu.mobads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private InterstitialAdListener listener;

	public InterstitialAd(Activity activity, String adPlaceId) {
	}

	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdFailed("no ad: ad stand-in");
				}
			}
		});
	}

	public boolean isAdReady() {
		return false;
	}

	public void showAd(Activity activity) {
	}
}
