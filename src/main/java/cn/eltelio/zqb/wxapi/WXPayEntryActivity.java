/*
 * Receives WeChat Pay results. The launching or re-delivered intent goes to the shared
 * WxPayChannel.api, which calls back onResp. A pay response is shown as a toast, logged, mapped to
 * a respCode in a result bundle, and the activity finishes with RESULT_OK.
 */
package cn.eltelio.zqb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import unnamed.WxPayChannel;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	 
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        WxPayChannel.api.handleIntent(getIntent(), this);        
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls see this delivery rather than
		// the one from onCreate.
		setIntent(intent);
        WxPayChannel.api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}	
	
	@Override
	public void onResp(BaseResp baseResp) {
		if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			UIUtils.showToast("微信支付 " + baseResp.errCode + " : " + baseResp.errStr);
			L.w("微信支付 " + baseResp.errCode + " : " + baseResp.errStr);
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			// Maps errCode 0 to "00", -1 to "01" and -2 to "02". For example, a user cancel with
			// errCode -2 gives respCode "02", and any other code leaves the bundle empty.
			switch (baseResp.errCode) {
			case 0:// 成功
				// "respCode","(00=成功，01=失败)
				bundle.putString("respCode", "00");
				bundle.putString("respMsg", baseResp.errStr);
				break;
			case -1:// 错误
				// "respCode","(00=成功，01=失败)
				bundle.putString("respCode", "01");
				bundle.putString("respMsg", baseResp.errStr);
				break;
			case -2:// 用户取消
				bundle.putString("respCode", "02");
				bundle.putString("respMsg", baseResp.errStr);
				break;
			default:
				break;
			}
			data.putExtras(bundle);
			// RESULT_OK is set for every pay response, so the caller has to read respCode to learn
			// the outcome.
			setResult(RESULT_OK, data);
			finish();
		}
	}

}
