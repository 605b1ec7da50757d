/*
 * Runnable that shows the version-update dialog. It builds the message from the update's
 * versionText, or from a default notice naming the version when that text is empty, and shows it
 * with a listener that starts the APK download through the activity when the positive button is
 * pressed. Both stats events are sent only when DataPool.isNotTestMode is true.
 */
package cn.eltelio.zqb;

import android.content.DialogInterface;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;

import cn.eltelio.fx.R;
import cn.eltelio.app.tools.DataPool;

import java.io.File;

import kf156.application.MyApplication;

import unnamed.StatsTracker;
import unnamed.UpdateDialog;
import unnamed.VersionUpdate;

final class MainActivity$26 implements Runnable {
    final MainActivity activity;
    private final VersionUpdate versionUpdate;

    MainActivity$26(final MainActivity activity, final VersionUpdate update) {
        this.activity = activity;
        this.versionUpdate = update;
    }

    @Override
    public final void run() {
        final String versionUrl = versionUpdate.versionUrl;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                // Other buttons do nothing, so dismissing the dialog starts no download.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (DataPool.isNotTestMode()) {
                        StatsTracker.track(activity, "o_update");
                    }
                    String appName = activity.getString(R.string.app_name);
                    // The download name is the app name, "_" and versionName, the same stem used
                    // for the file path below without ".apk".
                    activity.startUpdateDownload(
                            appName + "_" + versionUpdate.versionName, versionUrl);
                }
            }
        };

        // Picks the folder for the APK: zqb/app/ under external storage when
        // MyApplication.useExternalStorage is set, otherwise the absolute path of the app cache
        // directory.
        String dir = MyApplication.useExternalStorage ? Environment.getExternalStorageDirectory()
                + "/zqb/app/" : MyApplication.getContext().getCacheDir()
                .getAbsolutePath();
        String appName = activity.getString(R.string.app_name);
        String filePath = dir + appName + "_" + versionUpdate.versionName
                + ".apk";
        File fileCheck = new File(filePath);
        boolean exists = fileCheck.exists();
        String content;
        // A null or empty versionText falls back to the default text; e.g. versionName "2.1"
        // yields "当前有新版本 v2.1 发布…", and an empty versionName leaves out the " v…" part.
        if (TextUtils.isEmpty(versionUpdate.versionText)) {
            StringBuilder sb = new StringBuilder("当前有新版本");
            sb.append(TextUtils.isEmpty(versionUpdate.versionName) ? "" : " v" + versionUpdate.versionName + " ");
            sb.append("发布，建议大家即时更新，新版本会增加更多的金币任务，也会提高软件的应用体验。");
            content = sb.toString();
        } else {
            content = versionUpdate.versionText;
        }
        // The content goes through Html.fromHtml, so versionText may carry markup; the title is
        // versionName followed by "更新说明".
        UpdateDialog.showUpdateDialog(activity, versionUpdate.versionName + "更新说明", Html.fromHtml(content), listener, null);
        if (DataPool.isNotTestMode()) {
            StatsTracker.track(activity, "p_update_dialog");
        }
    }
}
