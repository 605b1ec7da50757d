package com.dalrozo.vj.config;

import android.os.Environment;

/**
 * Storage settings of the task wall.
 */
public class AppConfig {

    /**
     * Folder of downloaded task apks.
     */
    public static String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/vj/download";
}
