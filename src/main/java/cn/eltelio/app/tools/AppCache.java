/*
 * Keeps a cache of raw response bodies, one file per id, in a "data/" subfolder of the configured
 * image-cache path. The static enabled flag gates it. fetchAndCache requests a task detail and
 * writes the still-encrypted body to disk during the callback's success preprocessing, before the
 * parent decrypts it. read later decrypts the stored text with EncryptHelpr and parses it into a
 * GoodsInfo. write stages content in id.tmp and renames it to id.data, and delete removes both
 * files.
 */
package cn.eltelio.app.tools;

import com.xd.sdk.BaseApplication;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;

import kf156.application.MyApplication;

import unnamed.GoodsInfo;
import unnamed.JsonParser;

public final class AppCache {
    /**
     * Gates write, read and fetchAndCache; while false they return false, null or nothing. delete
     * and exists2 ignore it.
     */
    private static boolean enabled = false;


    private static final String cacheDir;

    static {

        // The directory is created once at class load; write still re-creates it if it has since
        // gone.
        cacheDir = BaseApplication.BaseAppConfig.ImageCachedPath + "data/";
        final File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Checks only the final .data file, so a staged .tmp that was never renamed counts as absent.
     */
    public static boolean exists2(long id) {
        final File file = new File(getDataPath(id));
        return file.exists();
    }

    /**
     * For example, id 42 maps to cacheDir + "42.data".
     */
    private static String getDataPath(long id) {
        return cacheDir + id + ".data";
    }

    private static String getTempPath(long id) {
        return cacheDir + id + ".tmp";
    }

    public static void fetchAndCache(final long id) {
        if (!enabled) {
            return;
        }

        // onSuccessData and onFailure are empty, so the only effect of this request is the write
        // in preprocessSuccess.
        ServerApi.fetchTaskDetail(id, new ApiCallback3<GoodsInfo>(MyApplication.getContext()) {

            @Override
            public final void onSuccessData(GoodsInfo data) {
            }

            @Override
            protected final String preprocessSuccess(String noDecryptContent) {
                if (noDecryptContent != null) {

                    // Stores the body before decryption, which is why read must decrypt it.
                    write(id, noDecryptContent);
                }

                // The parent call decrypts the body and returns the text that the handler then
                // parses.
                return super.preprocessSuccess(noDecryptContent);
            }

            @Override
            public final void onFailure(HttpFailureException e) {

            }
        });

    }

    /**
     * Returns true only if a .data file existed and was removed; a leftover .tmp is removed too
     * but does not affect the result.
     */
    public static boolean delete(long id) {
        boolean ret = false;

        try {
            final File temp = new File(getTempPath(id));
            final File file = new File(getDataPath(id));
            if (file.exists()) {
                ret = file.delete();
            }
            if (temp.exists()) {
                temp.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static boolean write(long id, String json) {
        boolean ret = false;
        if (!enabled) {
            return false;
        }

        if (json == null) {
            return false;
        }

        try {
            final File temp = new File(getTempPath(id));
            final File file = new File(getDataPath(id));
            // Both old files go first, so createNewFile starts from nothing; a write that fails
            // later leaves no cache entry rather than the previous one.
            if (file.exists()) {
                file.delete();
            }
            if (temp.exists()) {
                temp.delete();
            }

            if (!temp.getParentFile().exists()) {
                temp.getParentFile().mkdirs();
            }
            // Writing to .tmp and then renaming means exists2 never reports a half-written .data
            // file; the result is the rename's success.
            if (temp.createNewFile()) {
                final FileOutputStream stream = new FileOutputStream(temp);
                // UTF-8 matches the charset read uses to turn the bytes back into text.
                stream.write(json.getBytes("UTF-8"));
                stream.close();

                ret = temp.renameTo(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static GoodsInfo read(long id) {
        if (!enabled) {
            return null;
        }

        if (exists2(id)) {
            final File file = new File(getDataPath(id));
            try {
                final FileInputStream stream = new FileInputStream(file);
                final DataInputStream dataStream = new DataInputStream(stream);
                final byte[] buffer = new byte[dataStream.available()];
                dataStream.readFully(buffer);
                dataStream.close();
                stream.close();

                String json = new String(buffer, "UTF-8");

                // The file holds the encrypted body, so it is decrypted before JSON parsing.
                json = EncryptHelpr.decrypt(json);

                return new JsonParser().fromJson(json, GoodsInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
