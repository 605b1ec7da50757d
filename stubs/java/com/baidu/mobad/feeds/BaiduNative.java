// Stand-in for Baidu Mobads' com.baidu.mobad.feeds.BaiduNative (the old vendor jar; not on Maven Central):
// native (feed) ads. No ad is ever loaded: makeRequest tells the listener onNativeFail on the main thread.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNative {
	private final BaiduNativeNetworkListener listener;

	public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
		this.listener = listener;
	}

	public void makeRequest(RequestParameters parameters) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
			}
		});
	}

	/** The outcome of a request, as the app implements it. */
	public interface BaiduNativeNetworkListener {
		void onNativeLoad(List<NativeResponse> responses);

		void onNativeFail(NativeErrorCode code);
	}
}
