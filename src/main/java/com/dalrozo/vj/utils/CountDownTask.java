package com.dalrozo.vj.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalrozo.vj.db.DownloadDao;
import com.dalrozo.vj.model.DownloadData;

/**
 * Times the trial of an installed task app. The length in seconds is the countdown time stored
 * with the package's download row (180 when it is missing or not a number). When it has run out
 * the row is removed, the current-task flag is cleared and "com.message_count_down_succee" + package
 * is broadcast, or "com.message_count_down_faile" + package when the app was removed meanwhile.
 */
public class CountDownTask extends Thread {

    private static final String TAG = "CountDownTask";
    private static final int DEFAULT_SECONDS = 180;

    private Context context;
    private String packageName;

    public CountDownTask(Context context, String packageName) {
        // Application context, since the thread runs for minutes after the caller may be gone.
        this.context = context.getApplicationContext();
        this.packageName = packageName;
    }

    @Override
    public void run() {
        DownloadDao dao = DownloadDao.getInstance(context);
        DownloadData data = dao.findByPackageName(packageName);
        int seconds = DEFAULT_SECONDS;
        if (data != null) {
            try {
                // The seconds are stored in the row's reportUrl field; text that is not a number,
                // a null value or "" all fall back to 180.
                seconds = Integer.parseInt(data.getReportUrl().trim());
            } catch (Exception e) {
                seconds = DEFAULT_SECONDS;
            }
        }
        Logger.debug(TAG, "count down " + seconds + "s for " + packageName);
        try {
            // Example: "60" waits 60000 ms; the long factor keeps large values from overflowing
            // int. An interrupt ends the wait early, but the result is still sent.
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            Logger.printException(e);
        }

        Intent intent = new Intent();
        intent.putExtra("callbackPackageName", packageName);
        if (isInstalled()) {
            intent.setAction("com.message_count_down_succee" + packageName);
        } else {
            intent.setAction("com.message_count_down_faile" + packageName);
        }
        // The row is removed whatever the outcome, so a later countdown for the package uses the
        // default 180 s.
        dao.deleteByPackageName(packageName);
        PrefsUtils.init(context);
        PrefsUtils.setCurrentTask(false);
        context.sendBroadcast(intent);
    }

    private boolean isInstalled() {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
