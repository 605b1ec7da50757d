// Stand-in for Baidu Mobads' com.baidu.mobad.feeds.NativeResponse (the old vendor jar; not on Maven
// Central): one native ad, with the members the app reads. The stand-in BaiduNative never delivers one.
package com.baidu.mobad.feeds;

import android.view.View;

public interface NativeResponse {
	String getTitle();

	String getDesc();

	String getIconUrl();

	String getImageUrl();

	boolean isDownloadApp();

	void handleClick(View view);
}
