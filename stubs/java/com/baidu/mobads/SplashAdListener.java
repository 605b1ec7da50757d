// Stand-in for Baidu Mobads' com.baidu.mobads.SplashAdListener (the old vendor jar; not on Maven Central):
// the splash ad's callbacks, as the app's SplashActivity implements them. The stand-in only calls
// onAdFailed.
package com.baidu.mobads;

public interface SplashAdListener {
	void onAdPresent();

	void onAdDismissed();

	void onAdFailed(String reason);

	void onAdClick();
}
