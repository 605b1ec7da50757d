package unnamed;

import android.graphics.Bitmap;

/**
 * A picture picked for a show-off post while it uploads: url is set once the upload succeeds,
 * progress runs from 0 to 100.
 */
public final class ImageItem2 {
    /**
     * Null while the upload runs.
     */
    public String url;
    public Bitmap bitmap;
    public int progress;
}
