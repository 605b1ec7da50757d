// Stand-in for the WeChat SDK's com.tencent.mm.sdk.constants.ConstantsAPI (the old libammsdk; Maven Central
// serves only the later com.tencent.mm.opensdk package). Only the constant the app reads.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
	/** Type of a WeChat Pay request and of its answer (BaseReq/BaseResp.getType()). */
	int COMMAND_PAY_BY_WX = 5;
}
