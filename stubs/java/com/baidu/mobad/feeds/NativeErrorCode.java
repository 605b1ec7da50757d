// Stand-in for Baidu Mobads' com.baidu.mobad.feeds.NativeErrorCode (the old vendor jar; not on Maven
// Central): why a native ad request failed. The app only logs name().
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
	LOAD_AD_FAILED
}
