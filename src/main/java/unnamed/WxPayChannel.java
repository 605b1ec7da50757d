/*
 * Builds a WeChat pay request from fields packed into PayInfo's tn string, logs them and sends it
 * through a WXAPI instance. The send result is only logged, and no outcome is reported through
 * notifyResult here.
 */
package unnamed;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xd.sdk.utils.L;

public final class WxPayChannel extends PayChannel {
	
	/**
	 * Static and replaced on every pay call, so it holds the instance created for the latest
	 * payment.
	 */
	public static IWXAPI api;
	
	public WxPayChannel(PayCallback callback, PayType payType) {
		super(callback, payType);
	}

	@Override
	public void pay(Activity activity, PayInfo payInfo) {
		super.pay(activity, payInfo);
		api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
		L.w("tn="+payInfo.getTn());
		PayReq request = new PayReq();  
		// Each field is read from tn separately; a missing key gives an empty string.
		request.appId = extractParam(payInfo.getTn(), "appId");
		request.partnerId = extractParam(payInfo.getTn(), "partnerId");
		request.prepayId= extractParam(payInfo.getTn(), "prepayId");
		request.packageValue = extractParam(payInfo.getTn(), "packageValue"); 
		request.nonceStr= extractParam(payInfo.getTn(), "nonceStr"); 
		request.timeStamp= extractParam(payInfo.getTn(), "timeStamp"); 
		request.sign= extractParam(payInfo.getTn(), "sign"); 
		L.w("appId=" + request.appId);
		L.w("partnerId=" + request.partnerId);
		L.w("prepayId=" + request.prepayId);
		L.w("packageValue=" + request.packageValue);
		L.w("nonceStr=" + request.nonceStr);
		L.w("timeStamp=" + request.timeStamp);
		L.w("sign=" + request.sign);
		
		boolean flag = api.sendReq(request);
		L.w("flag=" + flag);
	}

	/**
	 * Reads the value of key from a "key=value&key=value" string.
	 */
	private static String extractParam(String src, String key) {
		if (src == null || src.length() == 0 || key == null || key.length() == 0)
			return "";

		String tmp = key + "=";
		int i = src.indexOf(tmp);

		if (i == -1)
			return "";

		// Moves past the key and its '=' to where the value starts.
		i = i + key.length() + 1;

		key = src.substring(i);
		int idx = key.indexOf("&");
		// Example: src "appId=a1&sign=s9" gives "a1" for appId (cut at '&') and "s9" for sign
		// (runs to the end).
		return "".equals(key) ? "" : (idx == -1 ? key : key.substring(0, idx));
	}
}
