/*
 * Supplies drawables for images embedded in HTML rendered by Html.fromHtml. A source starting with
 * "/" is looked up as a drawable resource by the rest of its name. An http or https URL, matched
 * case-insensitively, is fetched through ImageManager. The result is shrunk on lower-density
 * screens and centred horizontally.
 */
package cn.eltelio.account.view;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;

final class HtmlImageGetter implements Html.ImageGetter {
	final TaskDetailView detail;

	HtmlImageGetter(TaskDetailView detail) {
		this.detail = detail;
	}

	@Override
	public final Drawable getDrawable(String source) {
		Drawable drawable = null;
		if (source == null) {
			return drawable;
		}
		try {
			// The leading slash is dropped before the lookup, so "/checkin" looks up the drawable
			// resource named "checkin" in the activity's own package.
			if (source.startsWith("/")) {
				int drawableID = detail.activity.getResources().getIdentifier(
						source.substring(1), "drawable",
						detail.activity.getPackageName());
				L.i("drawable " + drawableID);
				drawable = new BitmapDrawable(BitmapFactory.decodeResource(
						detail.activity.getResources(), drawableID));
			} else if (source.toLowerCase().startsWith("http://") || source.toLowerCase().startsWith("https://")) {
				L.i("http " + source);
				drawable = new BitmapDrawable(ImageManager.getInstance()
						.getImage(source));
			}
		} catch (OutOfMemoryError e) {
			return null;
		}
		if (drawable == null) {
			return drawable;
		}
		// 获取图片边界,图片显示在该边界内
		int height = drawable.getIntrinsicHeight();
		int width = drawable.getIntrinsicWidth();

		// Below 320 dpi both sides are divided by 1.5 and truncated. For example, 300x151 becomes
		// 200x100.
		if (ScreenScal.getDPI() < 320) {
			width = (int) (width / 1.5);
			height = (int) (height / 1.5);
		}
		// 居中显示
		int left = (ScreenScal.getScreenWidth() - width) / 2;
		int top = 0;
		int right = width + left;
		int bottom = height;
		drawable.setBounds(left, top, right, bottom);
		return drawable;
	}
}
