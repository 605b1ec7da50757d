package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small Android helpers: apps, intents, clipboard, image decoding.
 */
public final class AndroidUtils {
    /** Longest side of an image that is uploaded from a Uri. */
    private static final int UPLOAD_MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 90;

    /** True when no dialog or view may be shown for the activity any more. */
    public static boolean isActivityInvalid(Activity activity) {
        // Activity.isDestroyed needs API level 17 or above.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return PackageUtil.isInstalled(context, packageName);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // An activity started from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the url in the given app; false when that app cannot open it.
     */
    public static boolean openUrlWithPackage(Context context, String url, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(packageName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Starts the intent in the app the system picks as default for it (no chooser); throws
     * ActivityNotFoundException when nothing handles it.
     */
    public static void startIntentWithDefaultPackage(Context context, Intent intent) {
        ResolveInfo info = context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // When several apps match, the resolver answers with the system chooser (package
        // "android"); the intent is then left without a package, so the user still picks.
        if (info != null && info.activityInfo != null
                && !"android".equals(info.activityInfo.packageName)) {
            intent.setPackage(info.activityInfo.packageName);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Shows the drawable in grey (true) or in its own colours (false). */
    public static void setGrayscale(Drawable drawable, boolean gray) {
        if (drawable == null) {
            return;
        }
        if (gray) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 drops the colour and keeps the brightness.
            matrix.setSaturation(0);
            drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            drawable.clearColorFilter();
        }
    }

    /** Shows the image at url full screen; a tap closes it. */
    public static void showImagePreview(Context context, String url) {
        // A dialog on a finishing or destroyed activity cannot be shown, so nothing happens then.
        if (context instanceof Activity && isActivityInvalid((Activity) context)) {
            return;
        }
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        ImageLoader.with(context).load(url).into(imageView);
        dialog.show();
    }

    /**
     * Decodes the file with a power-of-two sample size so that it is not much larger than
     * reqWidth x reqHeight; with fitInside it is then scaled down to fit inside that box (aspect
     * kept). Null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight,
            boolean fitInside) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the size, without decoding pixels; for an unreadable file the size
        // stays unknown, the sample size stays 1 and the second decode gives null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
        if (bitmap != null && fitInside) {
            bitmap = fitInside(bitmap, reqWidth, reqHeight);
        }
        return bitmap;
    }

    /**
     * The path of a picked file; a content Uri without a file path is copied into the cache
     * directory first. Null when it cannot be read.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is taken as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // The DATA path is used only when the file exists there; otherwise the content is
                // copied below.
                if (index >= 0 && cursor.getString(index) != null
                        && new File(cursor.getString(index)).exists()) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // no DATA column: copy the content below
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // Each pick gets its own time-stamped file in the cache directory, which is not
            // deleted here.
            File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * The image at uri as JPEG data, its longest side at most 1280 px; null when it cannot be
     * read.
     */
    public static InputStream loadScaledImageStream(Context context, Uri uri) {
        // An unreadable Uri gives a null path, then a null bitmap, then a null stream.
        Bitmap bitmap = decodeSampledBitmap(getFilePathFromUri(context, uri), UPLOAD_MAX_SIDE,
                UPLOAD_MAX_SIDE, true);
        return bitmapToJpegStream(bitmap);
    }

    /** The bitmap as JPEG data; null for a null bitmap. */
    public static InputStream bitmapToJpegStream(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 of 100; the whole JPEG is held in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        // Doubles while both halved sides still reach the request: 4000x3000 for 1280x1280 gives 2
        // (2000x1500), since 4 would give 1000x750.
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap fitInside(Bitmap bitmap, int maxWidth, int maxHeight) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= maxWidth && h <= maxHeight) {
            return bitmap;
        }
        // The smaller ratio, so both sides fit: 2000x1500 into 1280x1280 gives 0.64, i.e.
        // 1280x960.
        float scale = Math.min((float) maxWidth / w, (float) maxHeight / h);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
        // createScaledBitmap can return the same bitmap; only a new copy lets the original be
        // recycled.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
