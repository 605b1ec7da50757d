/*
 * Server message that showDialog turns into either a toast or a one-button dialog. With no button
 * text, only a toast appears. Otherwise, code -1 makes the button finish the activity and start
 * the app's launch intent, and code -3 makes it only finish the activity. With a non-activity
 * context, both codes kill the process instead. Any other code gives a button with no listener.
 * MainActivity gets its confirm dialog with the message parsed as HTML, and other live activities
 * get a plain alert. A non-activity or finishing context falls back to a toast.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;

import cn.eltelio.zqb.MainActivity;

import com.xd.sdk.utils.JsonUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.io.Serializable;

import kf156.view.MessageDialog;

public class DialogMessage implements Serializable {
    @JsonField(value = "code")
    public int code;

    @JsonField(value = "msg")
    public String message;

    @JsonField(value = "bn")
    public String buttonText;

    @JsonField(value = "af")
    public String actionUrl;

    /**
     * These timing and ratio fields start at -1 before any value is assigned, and showDialog does
     * not read them.
     */
    @JsonField(value = "as")
    public float adSeconds = -1;

    @JsonField(value = "ts")
    public float totalSeconds = -1;

    @JsonField(value = "exp")
    public int expireDays = -1;
    
    @JsonField(value = "dbb")
    public float dialogBlockRatio = -1;

    public final void showDialog(final Context context) {
        L.d(this.toString());
        // Null for a non-activity context; showToast uses it to decide whether to post the toast
        // to an activity's UI thread.
        final Activity activity = (context instanceof Activity) ? (Activity) context
                : null;

        // An empty button text wins over every code, so codes -1 and -3 have no effect without a
        // button.
        if (TextUtils.isEmpty(this.buttonText)) {
            showToast(activity, this.message);
            return;
        }
        DialogInterface.OnClickListener listener = null;
        if (this.code == -1) {
            listener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                        Intent i = context.getPackageManager()
                                .getLaunchIntentForPackage(context.getPackageName());
                        context.startActivity(i);
                    } else {
                        android.os.Process.killProcess(android.os.Process
                                .myPid());
                    }
                }
            };
        } else if (this.code == -3) {
            listener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    } else {
                        android.os.Process.killProcess(android.os.Process
                                .myPid());
                    }
                }
            };
        }
        // A finishing activity cannot host a dialog, so it takes the toast path, and any listener
        // built above is then not used.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            if (context instanceof MainActivity) {
                // An empty message is passed as "" rather than run through Html.fromHtml.
                MessageDialog.showMainConfirmDialog((MainActivity) context,
                        TextUtils.isEmpty(this.message) ? "" : Html
                        .fromHtml(this.message), this.buttonText,
                        listener);
            } else {
                UIUtils.alert(context, this.message, this.buttonText,
                        listener);
            }
        } else {
            showToast(activity, this.message);
        }
    }

    /**
     * Null or empty text shows nothing. With an activity, the toast is posted to its UI thread;
     * without one, UIUtils.showToast runs on the calling thread.
     */
    private void showToast(final Activity activity, final String text) {
        if (!TextUtils.isEmpty(text)) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        UIUtils.showToast(text);
                    }
                });
            } else {
                UIUtils.showToast(text);
            }
        }
    }

    /**
     * Printed by the debug log at the start of showDialog.
     */
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
