package cn.eltelio.zqb;

import android.content.Context;

import cn.eltelio.network.ApiCallback3;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;

import kf156.application.MyApplication;

import unnamed.AppStore;
import unnamed.DialogMessage;

final class MainActivity$30 extends ApiCallback3 {
    final MainActivity activity;

	MainActivity$30(MainActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
    public final void onSuccessData(Object data) {
        AppStore appData = (AppStore) data;
        MyApplication.appHelper.setHost(appData.host);
        MyApplication.appHelper.setDbmHost(appData.dbmHost);
        if (activity.managerView != null) {
            activity.runOnUiThread(new MainActivity$30$1(this));
        }
        if (appData.notice != null) {
			activity.showNoticeDialog(appData.notice.title,
					appData.notice.url, appData.notice.message);
        }
    }

	@Override
    public final void handleResult(DialogMessage message) {
        L.e(message.message);
    }

	@Override
    public final void onFailure(HttpFailureException error) {
        L.e(error.getStatusCode() + " : " + error.getMessage());
    }
}
