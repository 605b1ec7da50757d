package com.dalrozo.vj.utils;

import android.content.Context;

import com.xd.sdk.utils.Encript;

import java.io.File;

/**
 * File cache of the images the module loads (ImageLoader fills it). An image lives in the app's
 * cache folder under the MD5 of its URL.
 */
public class BitmapLoader {

    private static BitmapLoader instance;

    private File cacheDir;

    private BitmapLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "vj_images");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public static synchronized BitmapLoader getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context counts; the application context keeps no activity
            // alive.
            instance = new BitmapLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The cache file for the URL. It exists only once the image has been loaded.
     */
    public File getCachedFile(String url) {
        // A null URL maps to the name for the text "null", so all null URLs share one file.
        return new File(cacheDir, Encript.md5(String.valueOf(url)));
    }
}
