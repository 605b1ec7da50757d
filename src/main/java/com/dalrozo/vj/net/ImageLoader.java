package com.dalrozo.vj.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dalrozo.vj.utils.BitmapLoader;
import com.dalrozo.vj.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image URL into an ImageView off the main thread, through BitmapLoader's file cache.
 * The URL is kept as the view's tag, so a recycled row only shows the image it asked for last.
 */
public class ImageLoader {

    /**
     * At most three images download or decode at once; further loads wait in the queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    private static Handler mainHandler;

    public static void loadImage(final ImageView view, final String url, Context context) {
        if (view == null || url == null || "".equals(url.trim())) {
            return;
        }
        // Set before the work is queued, so a later call on the same view replaces the URL the
        // result is checked against.
        view.setTag(url);
        final File file = BitmapLoader.getInstance(context).getCachedFile(url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An existing file is taken as complete, since download only renames a fully
                    // written temp file into place.
                    if (!file.exists()) {
                        download(url, file);
                    }
                    final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    // A failed download leaves no file, so decoding gives null and the view keeps
                    // whatever it showed.
                    if (bitmap == null) {
                        return;
                    }
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Dropped when the view has been given another URL meanwhile.
                            if (url.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.warn("ImageLoader", url + " failed: " + e);
                }
            }
        });
    }

    private static void download(String url, File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15 * 1000);
        connection.setReadTimeout(15 * 1000);
        try {
            // A non-200 reply writes nothing and is not reported as an error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            File tmp = new File(file.getAbsolutePath() + ".tmp");
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            tmp.renameTo(file);
        } finally {
            connection.disconnect();
        }
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
