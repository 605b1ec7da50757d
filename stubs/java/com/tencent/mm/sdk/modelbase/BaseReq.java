// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (old libammsdk, not on Maven Central):
// a request the app sends to WeChat through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}
