/*
 * Handles callbacks from the WeChat SDK through WechatHandlerActivity. Requests are ignored, and
 * responses are only written to the warning log.
 */
package cn.eltelio.zqb.wxapi;

import android.content.Intent;
import android.os.Bundle;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.xd.sdk.utils.L;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
        if (intent == null) {
        	;
        } else {
        }
	}

	@Override
	public void onReq(BaseReq req) {
	
	}

	@Override
	public void onResp(BaseResp baseResp) {
		if(baseResp == null) {
			L.w("baseResp is null ");
		}else{
			// The whole response is logged through toString first, so the transaction check adds a
			// second log line only when the transaction is null.
			L.w("baseResp : " + baseResp.toString());
			if(baseResp.transaction == null)
				L.w("baseResp.transaction is null ");
		}	
	}  

}
