/*
 * Callback for the AppStore configuration request. On success it stores the main and dbm hosts in
 * ServerApi, refreshes managerView on the UI thread, shows the notice dialog if one was sent, and
 * then loads the result products. Errors and failures are only logged.
 */
package cn.eltelio.zqb;

import android.content.Context;

import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;

import kf156.application.MyApplication;

import unnamed.AppStore;
import unnamed.DialogMessage;

final class MainActivity$30 extends ApiCallback3<AppStore> {
    final MainActivity activity;

	MainActivity$30(MainActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
    public final void onSuccessData(AppStore data) {
        AppStore appData = (AppStore) data;
        // The hosts are stored before the refresh and product load below, so those calls use the
        // servers just received.
        ServerApi.setHost(appData.host);
        ServerApi.setDbmHost(appData.dbmHost);
        // managerView may not exist yet; when it is null no refresh is posted.
        if (activity.managerView != null) {
            activity.runOnUiThread(new MainActivity$30$1(this));
        }
        // The notice is optional, and when it is null no dialog appears.
        if (appData.notice != null) {
			activity.showNoticeDialog(appData.notice.title,
					appData.notice.url, appData.notice.message);
        }
        // the shop host is set now, so the revealed results can load
        activity.loadResultProducts();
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
