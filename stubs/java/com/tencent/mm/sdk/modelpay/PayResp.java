// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayResp (old libammsdk, not on Maven Central):
// the answer to a PayReq that the stand-in IWXAPI hands to the app's WXPayEntryActivity.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}
}
