// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory and the IWXAPI it makes (old
// libammsdk, not on Maven Central). No WeChat is reached. A WeChat Pay request (PayReq) is answered the
// way WeChat answers an app: the app's own "...wxapi.WXPayEntryActivity" (found among the package's
// activities) is started with the answer, which IWXAPI.handleIntent then hands to its onResp. The answer
// is always "cancelled by the user" (errCode -2, not paid), unless a test has called setPaidForTests(true).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static final String PAY_ENTRY = ".wxapi.WXPayEntryActivity";
	private static final String EXTRA_TYPE = "wxapi_standin_type";
	private static final String EXTRA_ERR_CODE = "wxapi_standin_errCode";
	private static final String EXTRA_ERR_STR = "wxapi_standin_errStr";
	private static final String EXTRA_TRANSACTION = "wxapi_standin_transaction";

	private static volatile boolean paidForTests;

	/** For tests only (nothing in the app calls it): true makes later pay requests answer paid (errCode 0). */
	public static void setPaidForTests(boolean paid) {
		paidForTests = paid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context);
	}

	private static final class StandInApi implements IWXAPI {
		private final Context context;

		StandInApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// No PayReq field is checked here, while the real sendReq returns false for a request
			// whose checkArgs fails.
			if (!(req instanceof PayReq) || context == null) {
				return false;
			}
			String entry = findPayEntry();
			if (entry == null) {
				return false;
			}
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(context.getPackageName(), entry));
			intent.putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
			if (paidForTests) {
				intent.putExtra(EXTRA_ERR_CODE, 0);
				intent.putExtra(EXTRA_ERR_STR, "");
			} else {
				intent.putExtra(EXTRA_ERR_CODE, -2);
				intent.putExtra(EXTRA_ERR_STR, "用户取消");
			}
			intent.putExtra(EXTRA_TRANSACTION, ((PayReq) req).prepayId);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		private String findPayEntry() {
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
						PackageManager.GET_ACTIVITIES);
				if (info.activities != null) {
					for (ActivityInfo activity : info.activities) {
						if (activity.name != null && activity.name.endsWith(PAY_ENTRY)) {
							return activity.name;
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
			return null;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null
					|| intent.getIntExtra(EXTRA_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
			resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
