package com.dalrozo.vj.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dalrozo.vj.config.AppConfig;

/**
 * Queues an apk download on DownloadService. Progress and the result come back as broadcasts on
 * the task's download actions (see DownloadActions) and through HttpDownloader's progress
 * listener.
 */
public class ApkDownloader {

    private static final String TAG = "ApkDownloader";

    /**
     * @param countDownTime seconds the app must be tried after install, "0" when the task has no
     *                      countdown; it is stored with the download row
     * @param handler       hears 100013 when the service could not be started
     * @param taskId        the task id, used as the suffix of the download broadcast actions
     */
    public void download(String url, String packageName, String fileName, String countDownTime,
            Context context, Handler handler, String taskId) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("url", url);
        intent.putExtra("packageName", packageName);
        intent.putExtra("fileName", fileName);
        intent.putExtra("displayname", fileName);
        intent.putExtra("savePath", AppConfig.cacheDir);
        intent.putExtra("requestMethodName", "GET");
        intent.putExtra("requestType", 0);
        intent.putExtra("requestAction", taskId);
        intent.putExtra("adunitid", taskId);
        // The countdown seconds travel in the "reportUrl" extra; CountDownTask reads them back
        // from the row's getReportUrl.
        intent.putExtra("reportUrl", countDownTime);
        Logger.debug(TAG, "download() -- " + url + " -> " + AppConfig.cacheDir + "/" + fileName);
        // startService returns null when the service cannot be found; nothing is queued and the
        // handler hears 100013.
        if (context.startService(intent) == null && handler != null) {
            handler.sendEmptyMessage(100013);
        }
    }
}
