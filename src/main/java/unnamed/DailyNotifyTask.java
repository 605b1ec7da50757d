/*
 * Job that asks the server for updates and for a pay notice, and shows the notice as a status-bar
 * notification that opens SplashActivity. getDelayMillis keeps runs at least an hour apart. Once
 * the hour has passed, it aims the next run into the 10 to 22 o'clock span of the current day. The
 * run time is saved at the end of execute, whatever the replies hold.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.SplashActivity;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;

import java.util.Date;

public final class DailyNotifyTask extends CooldownTask {

    public DailyNotifyTask(Context context) {
        super(context);
    }

    @Override
    public final long getDelayMillis() {
        long lastTime = super.getLastRunTime();
        long nowTime = System.currentTimeMillis();
        // -1 means less than an hour has passed since the last run, which selects the fallback
        // formula at the end. The three branches below cover every time, so -1 survives only in
        // that case. A task that never ran has lastTime 0 and always enters the window logic.
        long delayTime = -1L;
        if ((nowTime - lastTime) > 60 * 60 * 1000) {
            Date date = new Date();
            // setHours keeps today's date, minutes, seconds and milliseconds, so start and end sit
            // at the current minute offset. For example, at 08:25 start is 10:25 and end is 22:25,
            // which gives a delay of about two hours.
            date.setHours(10);
            long start = date.getTime();
            date.setHours(22);
            long end = date.getTime();
            if (nowTime >= start && nowTime <= end) {
                delayTime = 0;
            } else if (nowTime < start) {
                delayTime = start - nowTime;
            } else if (nowTime > end) {
                // After the window, the delay is 12 hours plus end minus now. For example, at
                // 23:40 end is 22:40, so the delay is 12h − 1h = 11h, which lands at about 10:40
                // the next day.
                delayTime = 60 * 60 * 12 * 1000 + end - nowTime;
            }
        }
        if (-1 == delayTime) {
            // Inside the hour, wait out its remainder; for example, a run 40 minutes ago gives 20
            // minutes.
            return 60 * 60 * 1000 - (nowTime - lastTime);
        } else {
            return delayTime;
        }
    }

    @Override
    public final void execute() {
        // All three callbacks are empty, so the replies to this request are ignored here.
        ServerApi.checkUpdate(new ApiCallback3<AppVersion[]>(getContext()) {
            @Override
            public final void handleResult(DialogMessage message) {
            }

            @Override
            public final void onSuccessData(AppVersion[] response) {
            }

            @Override
            public final void onFailure(HttpFailureException error) {
            }
        });
        ServerApi.payNotice(new ApiCallback3<NotifyResponse>(getContext()) {

            @Override
            public final void handleResult(DialogMessage message) {
                // Passes server messages on to the base callback's handling.
                super.handleResult(message);
            }

            @Override
            public final void onSuccessData(NotifyResponse response) {
                if (response != null) {
                    L.i(response.status + " " + response.text);
                } else {
                    L.i("response is null");
                }
                // Only a non-null reply with non-empty text and status 1 produces a notification;
                // any other reply is only logged above.
                if (response != null && !TextUtils.isEmpty(response.text)
                        && response.status == 1) {
                    // The text is parsed as HTML so its markup styles the text in the custom view.
                    Spanned text = Html.fromHtml(response.text);
                    Context context = DailyNotifyTask.this.getContext();
                    NotificationManager mNotificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    long when = System.currentTimeMillis();
                    Notification notification = new Notification(R.drawable.icon, "挣钱吧", when);
                    // FLAG_AUTO_CANCEL removes the notification when it is tapped; DEFAULT_ALL
                    // adds the default sound, vibration and lights.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.defaults = Notification.DEFAULT_ALL;
                    Intent notificationIntent = new Intent(DailyNotifyTask.this.getContext(),
                            SplashActivity.class);
                    PendingIntent contentIntent = PendingIntent.getActivity(
                            context, 0, notificationIntent, 0);
                    notification.contentIntent = contentIntent;
                    notification.contentView = new RemoteViews(context.getPackageName(), R.layout.remoteview);
                    notification.contentView.setTextViewText(R.id.remoteText,
                            text);
                    // The fixed id 1 means a newer notice replaces one that is still showing.
                    mNotificationManager.notify(1, notification);
                }
            }

            @Override
            public final void onFailure(HttpFailureException error) {
            }
        });
        // Saved right after both requests are issued, so getDelayMillis counts from this moment
        // even if both requests fail.
        super.saveRunTime();
    }

    /**
     * Shape of the pay notice reply; a status of 1 together with non-empty text allows display.
     */
    private final class NotifyResponse {
        int status;
        String text;
    }

    /**
     * Only forwards to the base implementation.
     */
    @Override
    public final long getLastRunTime() {
        return super.getLastRunTime();
    }
}
