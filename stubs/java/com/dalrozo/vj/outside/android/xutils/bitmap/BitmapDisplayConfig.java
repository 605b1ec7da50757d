package com.dalrozo.vj.outside.android.xutils.bitmap;

import android.graphics.Bitmap;

/**
 * Stand-in for xUtils 2.x com.lidroid.xutils.bitmap.BitmapDisplayConfig (repackaged in this
 * module): how a loaded bitmap is decoded. Only the members the module calls.
 */
public class BitmapDisplayConfig {

    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

    private BitmapCommonUtils.BitmapSize bitmapMaxSize;

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    public void setBitmapMaxSize(BitmapCommonUtils.BitmapSize bitmapMaxSize) {
        this.bitmapMaxSize = bitmapMaxSize;
    }
}
