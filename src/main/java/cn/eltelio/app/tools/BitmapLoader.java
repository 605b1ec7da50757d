/*
 * Two static helpers that decode a drawable resource into a Bitmap in a requested pixel config,
 * one also resizing it to given dimensions. Both print the error and return null instead of
 * throwing.
 */
package cn.eltelio.app.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapLoader {
	/**
	 * Public scale factors that start at 0; neither method here reads or writes them.
	 */
	public static float scaleX = 0;
	public static float scaleY = 0;

	public static Bitmap decodeScaledResource(Resources res, int id,
			int targetWidth, int targetHeight, Bitmap.Config preferredConfig) {

		Bitmap ret = null;

		final BitmapFactory.Options o = new BitmapFactory.Options();
		// Decodes at full size (sample size 1) and then scales in one step, so the full source and
		// the target both exist at once.
		o.inSampleSize = 1;
		o.inPurgeable = true;
		o.inInputShareable = true;
		o.inPreferredConfig = preferredConfig;

		try {
			Bitmap bitmap = BitmapFactory.decodeResource(res, id, o);
			// Width and height are exact targets, so aspect ratio is not kept: a 200x100 resource
			// asked for at 50x50 comes back squashed to 50x50. A null decode result makes this
			// call throw, and the catch turns that into a null return.
			ret = Bitmap.createScaledBitmap(bitmap, (int) (targetWidth),
					(int) (targetHeight), true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return ret;
	}

	public static Bitmap decodeResource(Resources res, int id,
			Bitmap.Config preferredConfig) {
		Bitmap ret = null;
		final BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPreferredConfig = preferredConfig;
		try {
			ret = BitmapFactory.decodeResource(res, id, o);
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return ret;
	}
}
