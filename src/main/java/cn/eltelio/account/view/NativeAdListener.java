/*
 * Passes native ad results to CheckinView's ad list: failures are only logged with the error name,
 * and a non-empty response list goes to the adapter when it exists.
 */
package cn.eltelio.account.view;

import android.util.Log;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;

import java.util.List;

final class NativeAdListener implements BaiduNative.BaiduNativeNetworkListener {
	final CheckinView view;

	NativeAdListener(CheckinView view) {
		this.view = view;
	}

	@Override
	public void onNativeFail(NativeErrorCode code) {
		Log.w("ListViewActivity", "onNativeFail reason:" + code.name());
	}

	@Override
	public void onNativeLoad(List<NativeResponse> responses) {
		if (responses != null && responses.size() > 0) {
			if (view.adAdapter != null) {
				view.adAdapter.setResponses(responses);
			}
		}
	}
}
