package com.dalrozo.vj.config;

import android.os.Environment;

/**
 * Folders the share helper writes to.
 */
public class StorageConfig {

    /**
     * Folder of the images prepared for a WeChat Moments share.
     */
    public static String IMAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/vj/images";
}
