/*
 * A Gallery that moves one item per fling, turning each fling into a single left or right key
 * press.
 */
package cn.eltelio.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MyGallery extends Gallery{
    
    public MyGallery(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
    }
    
    public MyGallery(Context context)
    {
        super(context);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // move by one item per fling instead of scrolling freely
        int keyCode= (e2.getX() > e1.getX()) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        onKeyDown(keyCode, null);
        return true;
    }
}
