/*
 * Describes one image load: the URL, an optional target ImageView, a requested size or sample
 * size, and a cancellation flag; it also delivers the result to the view. A Handler is created
 * only when the constructing thread has a Looper. With a Handler, delivery and tag clearing are
 * posted back to that thread; without one, they run on the caller's thread. A marker is stored in
 * the view's keyed tag slot, or in the tag field when there is no view, and cancel and delivery
 * reset it to null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cn.eltelio.fx.R;

public final class ImageRequest {
    private ImageView imageView;
    /**
     * -1 means no explicit sample size, so the loader derives one from reqWidth and reqHeight.
     */
    public int sampleSize = -1;
    public int reqWidth;
    public int imageWidth;
    public int reqHeight;
    public int imageHeight;
    public int priority = 100;
    protected final String url;
    private boolean cacheEnabled = true;
    private long contentLength;
    private String cacheKey;
    private boolean canceled;
    private boolean checkTag = false;
    protected Object tag;
    private Handler handler;
    
    public final boolean isCacheEnabled() {
        return cacheEnabled;
    }
    
    public ImageRequest() {
        this(null, null);
    }
    

    public ImageRequest(String url) {
        this(url, null);
    }

    public ImageRequest(String url, ImageView imageView) {
        this(url, imageView, true);
    }


    public ImageRequest(String url, ImageView imageView, boolean cacheEnabled) {
        this.url = url;
        this.imageView = imageView;
        this.cacheEnabled = cacheEnabled;
        this.sampleSize = -1;
        this.reqWidth = 0;
        this.reqHeight = 0;

        if (Looper.myLooper() != null) {
            handler = new Handler();
        }
    }

    /**
     * Built once from reqWidth, reqHeight, sampleSize and url; for example, 300, 0 and -1 give the
     * prefix "300_0_-1_" followed by the URL. Later changes to those fields do not change the
     * stored key.
     */
    public final String getCacheKey() {
        if (cacheKey == null) {
            cacheKey = new StringBuilder(String.valueOf(reqWidth)).append("_").append(
                    reqHeight).append("_").append(sampleSize).append("_").append(url).toString();
        }
        return cacheKey;
    }

    /**
     * Repeated calls do nothing; only the first call clears the tag.
     */
    protected final void cancel() {
        if (!canceled) {
            canceled = true;
            setTag(null);
        }
    }

    public final boolean isCancelled() {
        return canceled;
    }

    public final void setContentLength(long contentLength_) {
        contentLength = contentLength_;
    }

    // progress values are read here but not reported anywhere
    protected final void onProgress(final long progress) {
        if (canceled) {
            return;
        }
        if (handler == null) {
            long length = contentLength;
        } else {
            handler.post(new Runnable() {
                public final void run() {
                    ImageRequest request = ImageRequest.this;
                    long length = ImageRequest.this.contentLength;
                    long current = progress;
                }
            });
        }
    }

    protected final void clearTag() {
        if (handler == null) {
            setTag(null);
        } else {
            handler.post(new Runnable() {
                public final void run() {
                    ImageRequest.this.setTag(null);
                    ImageRequest imgRequest = ImageRequest.this;
                }
            });
        }
    }

    /**
     * Does nothing once cancelled; sync forces delivery on the calling thread even when a Handler
     * exists.
     */
    protected final void deliverBitmap(final Bitmap bitmap, final boolean sync) {
        if (canceled) {
            return;
        }

        if (sync || handler == null) {
            setBitmap(bitmap);
            setTag(null);
        } else {
            handler.post(new Runnable() {
                public final void run() {
                    setBitmap(bitmap);
                    setTag(null);
                }
            });
        }
    }

    /**
     * With a view, the value goes into a resource-id-keyed tag, separate from the view's plain
     * tag.
     */
    protected final void setTag(Object tag) {
        if (imageView != null) {
            imageView.setTag(R.dimen.dip2pix, tag);
        } else {
            this.tag = tag;
        }
    }

    protected final Object getTag() {
        if (imageView != null) {
            return imageView.getTag(R.dimen.dip2pix);
        }
        return tag;
    }

    public final void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (imageView != null) {
                // When checkTag is set, the bitmap is dropped unless the view's plain tag is this
                // same URL String object. checkTag starts false and no method of this class
                // changes it.
                if (checkTag && (url != imageView.getTag())) {
                    return;
                }
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Two requests are equal when their cache keys match, whatever their ImageView or cacheEnabled
     * values.
     */
    public final boolean equals(Object obj) {
        return (obj != null) && ((obj instanceof ImageRequest)) ? getCacheKey()
                .equals(((ImageRequest) obj).getCacheKey()) : false;
    }
}
