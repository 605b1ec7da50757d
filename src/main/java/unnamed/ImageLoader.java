package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

import cn.eltelio.fx.R;

/**
 * Loads an image into an ImageView:
 * {@code ImageLoader.with(context).load(url).placeholder(res).resize(w, h).into(view)}.
 * A url goes through BitmapCache (memory, then the file cache, then HTTP) and is set on the view
 * when it arrives; the placeholder shows meanwhile. A file is decoded off the main thread; a
 * resource id is set at once. A newer load into the same view replaces a pending one.
 */
public final class ImageLoader {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    private String url;
    private File file;
    private int resourceId;
    private int placeholderId;
    private int width;
    private int height;
    private boolean centerCrop;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        // The application sets this at start; a context that comes first gives the same place.
        if (BitmapCache.getCacheDir() == null) {
            BitmapCache.setCacheDir(context.getFilesDir().getPath() + "/img/");
        }
        return new ImageLoader(context);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader load(File file) {
        this.file = file;
        return this;
    }

    public ImageLoader load(int resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public ImageLoader placeholder(int resourceId) {
        this.placeholderId = resourceId;
        return this;
    }

    /** Decodes the image at about this size (in pixels). */
    public ImageLoader resize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** Same as {@link #resize(int, int)}. */
    public ImageLoader size(int width, int height) {
        return resize(width, height);
    }

    public ImageLoader centerCrop() {
        this.centerCrop = true;
        return this;
    }

    /** The app's default icon as placeholder, unless one is set. */
    public ImageLoader withDefaults() {
        if (placeholderId == 0) {
            placeholderId = R.drawable.default_icon;
        }
        return this;
    }

    public void into(final ImageView view) {
        if (view == null) {
            return;
        }
        // Cancels first so a slower earlier load into a reused view cannot overwrite this image.
        cancelPending(view);
        if (centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // A resource id wins over file and url and needs neither placeholder nor thread.
        if (resourceId != 0) {
            view.setImageResource(resourceId);
            return;
        }
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        }
        if (file != null) {
            // A fresh token for each load; its result is applied only while the view still holds
            // this token.
            final Object token = new Object();
            // Same tag key that cancelPending reads a BitmapCache.TaskHolder from.
            view.setTag(R.dimen.dip2pix, token);
            final String path = file.getPath();
            final int w = width;
            final int h = height;
            new Thread("ImageLoader") {
                @Override
                public void run() {
                    // The last argument is true only when both sizes were set by resize.
                    final Bitmap bitmap = AndroidUtils.decodeSampledBitmap(path, w, h, w > 0 && h > 0);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A newer load has replaced the token, so this result is dropped.
                            if (view.getTag(R.dimen.dip2pix) == token) {
                                view.setTag(R.dimen.dip2pix, null);
                                // A failed decode leaves the placeholder in place.
                                if (bitmap != null) {
                                    view.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });
                }
            }.start();
        } else if (!TextUtils.isEmpty(url)) {
            ImageRequest request = new ImageRequest(url, view);
            // Sizes are 0 when resize was not called.
            request.reqWidth = width;
            request.reqHeight = height;
            BitmapCache.getInstance().fetchAsync(request);
        }
    }

    /** Drops a load still pending for the view, so it cannot overwrite this one. */
    private static void cancelPending(ImageView view) {
        Object tag = view.getTag(R.dimen.dip2pix);
        if (tag instanceof BitmapCache.TaskHolder) {
            BitmapLoadTask task = ((BitmapCache.TaskHolder) tag).getTask();
            ImageRequest pending = task == null ? null : task.getRequest();
            if (pending != null) {
                pending.cancel();
            }
        }
        // Also clears a pending file-load token, so that load's late result is dropped.
        view.setTag(R.dimen.dip2pix, null);
    }
}
