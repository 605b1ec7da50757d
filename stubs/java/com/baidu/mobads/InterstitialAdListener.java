// Stand-in for Baidu Mobads' com.baidu.mobads.InterstitialAdListener (the old vendor jar; not on Maven
// Central): the interstitial's callbacks, as the app implements them. The stand-in only calls onAdFailed.
package com.baidu.mobads;

public interface InterstitialAdListener {
	void onAdReady();

	void onAdPresent();

	void onAdClick(InterstitialAd ad);

	void onAdDismissed();

	void onAdFailed(String reason);
}
