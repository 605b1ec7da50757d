// Stand-in for Baidu Mobads' com.baidu.mobads.AdViewListener (the old vendor jar; not on Maven Central):
// the banner's callbacks, as the app implements them. The stand-in AdView only ever calls onAdFailed.
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
	void onAdSwitch();

	void onAdShow(JSONObject info);

	void onAdReady(AdView adView);

	void onAdFailed(String reason);

	void onAdClick(JSONObject info);
}
