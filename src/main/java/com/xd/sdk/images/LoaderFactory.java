/*
 * Routes image load, disk-cache and presence checks to an ImageLoader back end. getImageLoader
 * ignores the URL and lazily builds one HttpImageLoader rooted at ImageManager's cache path. Each
 * static helper returns null or false for a null task and turns any exception from the loader into
 * that same result.
 */
package com.xd.sdk.images;

import android.graphics.Bitmap;

public class LoaderFactory {

	private static ImageLoader httpImageLoader = null;

	public static ImageLoader getImageLoader(String imageUrl) {

		// Built on first use and shared by all later calls, whatever the URL.
		if (httpImageLoader == null)
			httpImageLoader = new HttpImageLoader(ImageManager.getImageCachedPath());

		return httpImageLoader;
	}

	public static Bitmap loadImage(final ImageLoadTask imageLoadSetting) {

		Bitmap bitmap = null;

		if (imageLoadSetting == null)
			return null;

		// Any exception from the loader is swallowed, so callers only see null.
		try {
			ImageLoader iLoader = getImageLoader(imageLoadSetting.imageUrl);

			if (iLoader != null) {
				bitmap = iLoader.load(imageLoadSetting);
			}
		} catch (Exception e) {
		}

		return bitmap;
	}

	public static boolean cacheImage(final ImageLoadTask imageLoadSetting) {
		if (imageLoadSetting == null)
			return false;

		boolean iscached = false;

		try {
			ImageLoader iLoader = getImageLoader(imageLoadSetting.imageUrl);

			if (iLoader != null) {
				iscached = iLoader.cache(imageLoadSetting);
			}
		} catch (Exception e) {
		}

		return iscached;
	}

	public static boolean isLoaded(final ImageLoadTask imageLoadSetting) {
		if (imageLoadSetting == null)
			return false;

		boolean isloaded = false;

		try {
			ImageLoader iLoader = getImageLoader(imageLoadSetting.imageUrl);

			if (iLoader != null) {
				isloaded = iLoader.isLoaded(imageLoadSetting);
			}
		} catch (Exception e) {
		}

		return isloaded;
	}

	/**
	 * Contract for loader back ends; load returns null when it cannot produce a bitmap.
	 */
	public interface ImageLoader {

		Bitmap load(final ImageLoadTask imageLoadSetting);

		boolean cache(final ImageLoadTask imageLoadSetting);

		boolean isLoaded(final ImageLoadTask imageLoadSetting);

		String localPath(final String imageUrl);
	}

}
