package kf156.widget.autoslide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The Gallery that AutoSlideView's layout holds; the view pages it with setSelection or a
 * right-key press.
 */
public class AutoSlideGallery extends Gallery {

    public AutoSlideGallery(Context context, AttributeSet attrs) {
        // Only the layout-inflation constructor exists, so the gallery can be built from XML only.
        super(context, attrs);
    }
}
