// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (old libammsdk, not on Maven Central):
// WeChat's answer, handed to IWXAPIEventHandler.onResp. errCode: 0 done, -1 error, -2 cancelled by the user
// (the codes the app's WXPayEntryActivity reads).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{type=" + getType() + ", errCode=" + errCode + ", errStr=" + errStr
				+ ", transaction=" + transaction + "}";
	}
}
