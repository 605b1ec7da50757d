/*
 * An image view that draws a loading caption until a bitmap arrives through setImageBitmap, then
 * draws the image normally. It caps its size at half the screen width across and three quarters of
 * the screen width down, keeps the image's proportions, and has 3 dip side margins.
 */
package cn.eltelio.account.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xd.sdk.utils.ScreenScal;

public final class LoadingImageView extends ImageView {
    
    private Paint paint;
    private boolean imageLoaded;
    
    public LoadingImageView(Context context) {
        super(context);
        
        paint = new Paint();
        final int halfScreenWidth = ScreenScal.SCREEN_WIDTH / 2;
        // Both limits derive from screen width. For example, a 720-pixel-wide screen gives a
        // maximum width of 360 and a maximum height of 540.
        final int threeQuarterScreenWidth = ScreenScal.SCREEN_WIDTH * 3 / 4;
        setMaxWidth(halfScreenWidth);
        setMaxHeight(threeQuarterScreenWidth);
        setAdjustViewBounds(true);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = ScreenScal.dip2px(3);
        lp.rightMargin = ScreenScal.dip2px(3);
        setLayoutParams(lp);
    }
    
    public static int getHalfScreenWidth() {
        return ScreenScal.SCREEN_WIDTH / 2;
    }

    public static int getThreeQuarterScreenWidth() {
        return ScreenScal.SCREEN_WIDTH * 3 / 4;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (!imageLoaded) {
            paint.setColor(0xff000000);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(18);
            canvas.drawText("加载中...", (getRight()-getLeft())/2, (getBottom()-getTop())/2, paint);
        }
        super.onDraw(canvas);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Only this setter sets the flag; images given through other setters such as
        // setImageDrawable leave it false.
        imageLoaded = true;
        super.setImageBitmap(bm);
    }
}
