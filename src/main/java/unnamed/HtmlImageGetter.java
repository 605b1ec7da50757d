/*
 * Loads images for HTML rendered into a TextView, sized to the screen width less a 10dp margin on
 * each side. getDrawable returns a ready BitmapDrawable when ImageManager already holds the image.
 * Otherwise it returns an empty DeferredDrawable placeholder and starts a load. When the load
 * finishes, the callback sizes the real drawable, copies its bounds onto the placeholder and hands
 * it over as the delegate. It then re-sets the view's text so the TextView lays out again and
 * draws it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.xd.sdk.images.ImageLoadTask;
import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;

public final class HtmlImageGetter implements Html.ImageGetter {
    private TextView textView;
    /**
     * Private, starts true and is never reassigned in this class, so every image is resized to the
     * target width, large or small.
     */
    private boolean scaleToFit = true;

    public HtmlImageGetter(TextView container) {
        this.textView = container;
    }

    // Placeholder returned while the image loads; draws the loaded drawable once set.
    public final class DeferredDrawable extends BitmapDrawable {
        /**
         * Null until the load finishes, so draw paints nothing and the placeholder takes no
         * visible room.
         */
        private Drawable delegate;

        public DeferredDrawable() {
        }

        public void setDelegate(Drawable d) {
            this.delegate = d;
        }

        @Override
        public void draw(Canvas canvas) {
            if (this.delegate != null) {
                this.delegate.draw(canvas);
            }
        }
    }


    @Override
    public Drawable getDrawable(String url) {
        // Stays null when there is no TextView, so Html gets no drawable for that tag.
        Drawable d = null;
        L.w("url=" + url);
        if (textView == null) {
            // no view to size against, no image
        } else if (ImageManager.getInstance().isLoaded(url)) {
            BitmapDrawable drawable = new BitmapDrawable(textView
                    .getResources(), ImageManager.getInstance().getImage(url));
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            L.w("src w=" + w + " h=" + h);
            // Target width. For example, a 1080px screen where dip2px(10) gives 30 yields 1080 -
            // 60 = 1020.
            int newWidth = ScreenScal.getScreenWidth() - ScreenScal.dip2px(10f) * 2;
            //如果图片比较大，或者规定要拉伸，才拉伸
            if (scaleToFit || w > newWidth) {
                w = newWidth;
                // Height keeps the aspect ratio with integer math. For example, a 500x250 source
                // at width 1020 gives 250*1020/500 = 510.
                h = drawable.getIntrinsicHeight() * w
                        / drawable.getIntrinsicWidth();
            }
            L.w("res w=" + w + " h=" + h);
            // Bounds are set only when both sides are non-zero; otherwise the drawable keeps its
            // default empty bounds.
            if (w != 0 && h != 0)
                drawable.setBounds(0, 0, w, h);
            d = drawable;
        } else {
            final DeferredDrawable imgHolder = new DeferredDrawable();
            ImageManager.getInstance().loadImage(new ImageLoadTask(url) {
                @Override
                public void onLoaded(final Bitmap drawable) {
                    L.w("onLoaded");
                    final BitmapDrawable imgTarget = new BitmapDrawable(textView
                            .getResources(), drawable);
                    int w = imgTarget.getIntrinsicWidth();
                    int h = imgTarget.getIntrinsicHeight();
                    L.w("src w=" + w + " h=" + h);
                    int newWidth = ScreenScal.getScreenWidth() - ScreenScal.dip2px(10f) * 2;
                    //如果图片比较大，或者规定要拉伸，才拉伸
                    if (scaleToFit || w > newWidth) {
                        w = newWidth;
                        h = imgTarget.getIntrinsicHeight() * w / imgTarget.getIntrinsicWidth();
                    }
                    L.w("res w=" + w + " h=" + h);
                    if (w != 0 && h != 0) {
                        imgTarget.setBounds(0, 0, w, h);
                        // The placeholder gets the same bounds so the space it holds in the text
                        // matches the real image.
                        imgHolder.setBounds(0, 0, w, h);
                    }
                    imgHolder.setDelegate(imgTarget);
                    // post runs the re-set on the view's thread. Setting the same text again makes
                    // the TextView measure and draw once more, now with the placeholder's new
                    // bounds and delegate.
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            CharSequence t = textView.getText();
                            textView.setText(t);
                        }
                    });
                }
            });
            d = imgHolder;
        }
        return d;
    }


}
