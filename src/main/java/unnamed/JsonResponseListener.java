/*
 * Turns an HTTP response into exactly one ResultCallback call. A missing or non-200 response, an
 * empty body, unparsable JSON, or a response_code other than 1 goes to onError. Otherwise
 * onSuccess receives content_msg, viewRecords or an empty string.
 */
package unnamed;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the JSON body of a response and passes its content or error message to the ResultCallback.
 */
public final class JsonResponseListener extends HttpClient2.HttpCallback {
	private String tag = "OffWowDataListener";
	private ResultCallback listener;
	public JsonResponseListener(ResultCallback listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onResponse(HttpResponse2 response) {
		if (response == null || response.getCode()!=200) {
			listener.onError("无网络连接!");
			return;
		}
		Log.i(tag, response.getUrl());
		String string = response.getBody();
		Log.i(tag, string);
		if (!StringUtils2.isEmpty(string)) {
			try {
				JSONObject jsonObject = new JSONObject(string);
				// A missing response_code counts as 1, so a JSON object without a code is treated
				// as success.
				int optInt = jsonObject.optInt("response_code", 1);
				if (1 == optInt) {
					// content_msg wins when both keys are present; for example,
					// {"viewRecords":"x"} alone gives onSuccess("x").
					if (jsonObject.has("content_msg"))
						listener.onSuccess(jsonObject.optString("content_msg", ""));
					else if(jsonObject.has("viewRecords"))
						listener.onSuccess(jsonObject.optString("viewRecords", ""));
					else
						listener.onSuccess("");
				} else
					listener.onError(jsonObject.optString("response_msg",""));
					
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onError("数据解析失败!");
			}
		} else {
			listener.onError("服务器无响应!");
		}
	}
	@Override
	protected void onStart() {
		// The start of a request is reported as onCancel, which does nothing unless the callback
		// overrides it.
		listener.onCancel();
	}
	/**
	 * Subclasses must implement onSuccess and onError; overriding onCancel is optional.
	 */
	public static abstract class ResultCallback {
		public abstract void onSuccess(String data);
		public abstract void onError(String error);
		public void onCancel(){}
	}
}
