package com.dalrozo.vj.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Device queries the task wall needs: permissions, installed packages and the network kind.
 */
public class NetworkUtils {

    /**
     * Used only as the fallback when isCmwap gets a null context.
     */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean hasPermission(Context context, String permission) {
        // During a binder call this also grants when the calling process holds the permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Package names of every installed app, as an ArrayList the callers may change.
     */
    public static List<String> getInstalledPackages(Context context) {
        ArrayList<String> names = new ArrayList<String>();
        // Flags 0: only the package names are needed, so no extra details are requested.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo info : packages) {
                names.add(info.packageName);
            }
        }
        return names;
    }

    /**
     * True on a mobile connection through the "cmwap" access point, which needs the operator's
     * HTTP proxy.
     */
    public static boolean isCmwap(Context context) {
        if (context == null) {
            // Falls back to the context from init; with neither, the answer is false.
            context = appContext;
        }
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // On a mobile network the extra info holds the access point name, matched here ignoring
        // case.
        String extra = info.getExtraInfo();
        return extra != null && extra.toLowerCase().contains("cmwap");
    }
}
