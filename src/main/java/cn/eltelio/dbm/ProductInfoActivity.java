/*
 * Displays an HTML string taken from the launching intent's "info" extra in a text view, resolving
 * each embedded image through imageGetter. An image already held by ImageManager is wrapped,
 * scaled to the screen width less 10dp on each side, and returned at once. Otherwise a placeholder
 * drawable is returned and the image is loaded asynchronously. When the load finishes, the
 * placeholder takes the real drawable and its size, and the text is set again so the view lays it
 * out. showLoading is called for every image, and dismissProgressDialog is called in whichever
 * branch completes it.
 */
package cn.eltelio.dbm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.eltelio.fx.R;

import com.xd.sdk.images.ImageLoadTask;
import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;

import kf156.application.MyActivity;

public class ProductInfoActivity extends MyActivity {

	private String info;
	private TextView contentView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dbm_product_info);
		
		info = getIntent().getStringExtra("info");
		
		TextView backView = (TextView) findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		contentView = (TextView) findViewById(R.id.content);
		// Html.fromHtml calls imageGetter for each img tag while parsing, so the loading and
		// scaling below run inside this call. The field is already set here because instance
		// initializers run before onCreate.
		contentView.setText(Html.fromHtml(info, imageGetter, null));
	}
	
	// Stands in for an image that is still loading; draws the real drawable once it is set.
	public final class ImagePlaceholderDrawable extends BitmapDrawable {
        /**
         * The real image. It stays null until the asynchronous load delivers it, and until then
         * draw paints nothing.
         */
        private Drawable drawable;

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }

	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
        public Drawable getDrawable(String url) {
			L.w("url="+url);
			
			Drawable drawable = null;
			
			showLoading();
          
            if (ImageManager.getInstance().isLoaded(url)) {
                Bitmap cc = ImageManager.getInstance().getImage(url);
                drawable = new BitmapDrawable(getResources(), cc);
                int w = ScreenScal.getScreenWidth()-2*ScreenScal.dip2px(10);
				// Height keeps the image's aspect ratio. For example, w=1020 with a 500x250 image
				// gives h=1020*250/500=510.
				int h = w*drawable.getIntrinsicHeight()/drawable.getIntrinsicWidth();
				L.w("res w="+w+" h="+h);
				// Bounds are set only when both sides are non-zero; otherwise the drawable keeps
				// whatever bounds it had.
				if(w!=0&&h!=0) {
					drawable.setBounds(0, 0, w, h);
				}
                dismissProgressDialog();
                return drawable;
            } else {
                final ImagePlaceholderDrawable placeholder = new ImagePlaceholderDrawable();
                drawable = placeholder;
                ImageManager.getInstance().loadImage(new ImageLoadTask(url){
                	@Override
                    public void onLoaded(Bitmap bitmap) {
                		L.w("onLoaded");
                		
                		Drawable d = new BitmapDrawable(getResources(), bitmap);
						int w = ScreenScal.getScreenWidth()-2*ScreenScal.dip2px(10);
						int h = w*d.getIntrinsicHeight()/d.getIntrinsicWidth();
						L.w("res w="+w+" h="+h);
						if(w!=0&&h!=0) {
							d.setBounds(0, 0, w, h);
							// The TextView sizes its span from the placeholder it was given, not
							// from d, so the placeholder needs the same bounds.
							placeholder.setBounds(0, 0, w, h);
						}
						placeholder.setDrawable(d);
						// Setting the same text again makes the view re-measure and redraw,
						// picking up the placeholder's new bounds and drawable.
						contentView.setText(contentView.getText());
						
						dismissProgressDialog();
                    }
                });
            }
            // Only the not-yet-loaded branch reaches here, so this returns the placeholder.
            return drawable;
		}
	};
	
}
