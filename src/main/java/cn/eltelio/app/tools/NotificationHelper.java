/*
 * Posts a single app notification showing HTML-formatted text, which opens SplashActivity when
 * tapped and replaces any earlier notification posted under the same fixed id.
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
import cn.eltelio.zqb.SplashActivity;

public final class NotificationHelper {
    public static void showNotification(Context context, String text) {
        // Empty or null text posts nothing and leaves any existing notification in place.
        if (!TextUtils.isEmpty(text)) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelling and then notifying with the same id keeps at most one such notification;
            // FLAG_CANCEL_CURRENT likewise replaces any earlier pending intent.
            manager.cancel(284280);

            Intent intent = new Intent(context, SplashActivity.class);
            intent.setData(Uri.parse(""));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);


            // The ticker shows the raw text, while the content text is parsed as HTML.
            builder.setSmallIcon(R.drawable.icon)
            .setTicker(text)
            .setWhen(System.currentTimeMillis())
            .setContentTitle(context.getText(R.string.app_name))
            .setContentText(Html.fromHtml(text))
            .setContentIntent(contentIntent);

            Notification notification = builder.build();
            notification.icon = R.drawable.icon;
            manager.notify(284280, notification);
        }
    }
}
