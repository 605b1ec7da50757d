/*
 * Handles the server's answer to a task completion report started by FloatView. On success the
 * message shows as a toast and, once HTML is stripped, as a notification that opens
 * SplashActivity; then the overlay is destroyed and MainActivity ends the experience. handleResult
 * and onFailure both go to retryTask, which resubmits until the shared counter reaches 3 and then
 * marks the stored experience as successful.
 */
package cn.eltelio.app.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.SplashActivity;
import cn.eltelio.network.ApiCallback2;
import cn.eltelio.network.ServerApi;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.util.regex.Pattern;

import unnamed.DialogMessage;
import unnamed.ProductResult;

final class TaskCallback extends ApiCallback2 {

	final FloatView floatView;

	TaskCallback(FloatView floatView, Context context) {
		super(context);
		this.floatView = floatView;
	}

	@Override
	public final void applyResponse(DialogMessage obj) {
		super.applyResponse(obj);
		UIUtils.showToast(obj.message);
		// 消息提示
		String str = obj.message;
		Context ctx = floatView.context;
		// strip scripts, styles and remaining tags for the ticker text
		str = Pattern.compile("<script[^>]*?>[\\s\\S]*?<\\/script>", Pattern.CASE_INSENSITIVE).matcher(str).replaceAll("");
		str = Pattern.compile("<style[^>]*?>[\\s\\S]*?<\\/style>", Pattern.CASE_INSENSITIVE).matcher(str).replaceAll("");
		String ticker = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE).matcher(str).replaceAll("").trim();
		if (!TextUtils.isEmpty(ticker)) {
			NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			int id = 0x45678;

			// A fixed id, cancelled first, means each new message replaces the previous
			// notification.
			nm.cancel(id);
			Intent intent = new Intent(ctx, SplashActivity.class);
			intent.setData(Uri.parse(""));
			intent.setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);

			PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
			builder.setSmallIcon(R.drawable.icon).setTicker(ticker).setWhen(System.currentTimeMillis())
					.setContentTitle(ctx.getText(R.string.app_name)).setContentText(Html.fromHtml(ticker)).setContentIntent(pendingIntent);
			Notification n = builder.build();
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults = Notification.DEFAULT_ALL;
			n.icon = R.drawable.icon;
			nm.notify(id, n);
		}
		floatView.destroy();
		MainActivity.instance.finishExperience();
	}

	@Override
	public final void handleResult(DialogMessage obj) {
		super.handleResult(obj);
		retryTask();
	}

	@Override
	public final void onFailure(HttpFailureException e) {
		L.e(e);
		UIUtils.showToast(e.getStatusCode() + " : " + e.getMessage());
		retryTask();
	}

	/**
	 * The counter lives on the FloatView, so it survives the new callback each retry creates:
	 * failures raise it to 1 and 2 with a resend each, and the third stops, for three sync calls
	 * in all.
	 */
	private void retryTask() {
		floatView.retryCount++;
		if (floatView.retryCount < 3) {
			L.w("taskDone");
			TaskCallback tc = new TaskCallback(floatView, floatView.context);
			ServerApi.syncTask(floatView.task, tc);
		} else {
			ProductResult result = DataPool.loadExperience();
			if (result != null) {
				result.success = true;
				DataPool.saveExperience(result);
			}
		}
	}

}
