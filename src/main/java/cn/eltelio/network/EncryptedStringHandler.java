/*
 * String handler that decrypts a non-empty success body before passing it to onDecrypted; an empty
 * or null body passes through unchanged. Error bodies are decrypted and passed to L.i, and
 * onDecrypted is not called for them.
 */
package cn.eltelio.network;

import android.text.TextUtils;

import cn.eltelio.app.tools.EncryptHelpr;

import com.xd.sdk.network.AsyncHttp.AsyncHttpResponseHandler;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;

/**处理加密数据的Callback
 *
 */
public abstract class EncryptedStringHandler extends AsyncHttpResponseHandler {
	
	@Override
	public void onSuccess(String response) {
		if (!TextUtils.isEmpty(response)) {
			response = EncryptHelpr.decrypt(response);
			L.i(response);
		}
		onDecrypted(response);
	}
	
	@Override
	public void onFailure(HttpFailureException e, String content) {
		if (!TextUtils.isEmpty(content)) {
			content = EncryptHelpr.decrypt(content);
			L.i(content);
		}
		
	}
	
	public abstract void onDecrypted(String content);
}
