package com.dalrozo.vj.outside.android.xutils.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for xUtils 2.x com.lidroid.xutils.bitmap.BitmapCommonUtils (repackaged in this
 * module), with its BitmapSize. Only the members the module calls.
 */
public class BitmapCommonUtils {

    public static BitmapSize getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new BitmapSize(metrics.widthPixels, metrics.heightPixels);
    }

    public static class BitmapSize {
        private final int width;
        private final int height;

        public BitmapSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
