// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (old libammsdk, not on Maven Central).
// Only the members the app calls; WXAPIFactory makes the stand-in object.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	/** Sends a request to WeChat; false when it could not be sent. */
	boolean sendReq(BaseReq req);

	/** Hands the request or answer that the intent carries to the handler; false when it carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
