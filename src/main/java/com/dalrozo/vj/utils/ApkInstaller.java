package com.dalrozo.vj.utils;

import android.content.Context;
import android.content.Intent;

import com.xd.sdk.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands a downloaded apk to the system installer and opens installed apps.
 */
public class ApkInstaller {

    public static void install(File file, Context context) throws FileNotFoundException {
        // A null or missing file throws, with the path, or "null", as the message.
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        context.startActivity(FileUtils.appInstallIntent(file.getAbsolutePath()));
    }

    /**
     * Starts the app's launcher activity; false when the package is not installed or has none.
     */
    public static boolean openApp(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // Needed because context may be an application or service context, which cannot start an
        // activity outside a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
