/*
 * Keeps decoded bitmaps in two memory tiers and loads misses through LoaderFactory. The first tier
 * is a strong LRU map of up to 30 entries, and each entry it evicts drops into a second map of
 * soft references. Synchronous getImage checks the strong tier, then the soft tier, then the
 * loader, and returns the bitmap. loadImage ends with the task's loaded or fail callback, either
 * straight from memory or after a load on the caller's thread or on the thread pool. Each
 * successful load for a memory-cached task is put in the strong tier, and async loads hang a
 * weakly held loader on the task so that repeated requests can be skipped or cancelled.
 */
package com.xd.sdk.images;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.xd.sdk.BaseApplication;
import com.xd.sdk.utils.FileUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

@SuppressWarnings("deprecation")
public class ImageManager {

	/**
	 * Created lazily by getInstance and also assigned in the constructor.
	 */
	private static ImageManager mInstance;

	public static String getImageCachedPath() {
		return BaseApplication.BaseAppConfig.ImageCachedPath;
	}

	public static ImageManager getInstance() {
		if (mInstance == null)
			mInstance = new ImageManager();
		return mInstance;
	}

	/**
	 * removeEldestEntry compares against this, so the head cache holds at most 30 entries after
	 * each put.
	 */
	private final int HARD_CACHE_CAPACITY = 30;
	/**
	 * Second tier, keyed like the head cache; the GC may clear a soft value under memory pressure,
	 * and lookups then treat it as a miss and remove the key.
	 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftImagesCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(15);

	/**
	 * The third argument true makes the map access-ordered, so its eldest entry is the least
	 * recently used one rather than the first inserted.
	 */
	private HashMap<String, Bitmap> mHeadImagesCache = new LinkedHashMap<String, Bitmap>(15, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			// Example: the 31st distinct key makes size 31 > 30, so the least recently used entry
			// is wrapped in a SoftReference, moved to the soft cache and removed here.
			if (size() > HARD_CACHE_CAPACITY) {
				final String key = eldest.getKey();
				mSoftImagesCache.put(key, new SoftReference<Bitmap>(eldest.getValue()));

				return true;
			} else
				return false;
		}
	};

	/**
	 * Creates threads on demand for async loaders and reuses idle ones.
	 */
	private ThreadPoolExecutor threadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();

	private ImageManager() {

		// Makes sure the configured image cache directory exists when the manager is first built.
		FileUtils.createDir(getImageCachedPath());

		mInstance = this;
	}

	/**
	 * Empties only the two memory maps; whatever the loaders keep under the cache path stays.
	 */
	public void clearCache() {
		mHeadImagesCache.clear();
		mSoftImagesCache.clear();
	}

	/** 同步读取图片 */

	public Bitmap getImage(final String imageUrl) {
		return getImage(new ImageLoadTask(imageUrl));
	}

	public Bitmap getImage(final String imageUrl, boolean cacheOnHead) {
		return getImage(new ImageLoadTask(imageUrl, null, cacheOnHead));
	}

	/**
	 * Returns null for a null task or a failed load; when a load happens, processLoadedImage also
	 * fires the task's callback before the bitmap is returned.
	 */
	public Bitmap getImage(final ImageLoadTask imageLoadSetting) {
		Bitmap bitmap = null;

		if (imageLoadSetting == null)
			return bitmap;

		if (!imageLoadSetting.isMemoryCache()) {
			bitmap = syncLoadImage(imageLoadSetting);
		} else {
			bitmap = getFromHeadCache(imageLoadSetting);
			if (bitmap == null) {
				bitmap = getFromSoftCache(imageLoadSetting);
			}
			if (bitmap == null) {
				bitmap = syncLoadImage(imageLoadSetting);
			}
		}

		return bitmap;
	}

	/** 缓存图片 */

	public boolean cacheImage(final String imageUrl) {
		return cacheImage(new ImageLoadTask(imageUrl, null, false));
	}

	/**
	 * False for a null task, when the loader reports failure, or when it throws.
	 */
	public boolean cacheImage(final ImageLoadTask imageLoadSetting) {
		if (imageLoadSetting == null)
			return false;

		return syncCacheImage(imageLoadSetting);
	}

	/** 获取图片加载保存路径 */

	public String getLoaclPath(final String imageUrl) {
		// LoaderFactory currently gives the same HTTP loader for every URL, so this is that
		// loader's path for the URL.
		return LoaderFactory.getImageLoader(imageUrl).localPath(imageUrl);
	}

	/** 异步加载图片，不需要回调函数。加载完成，直接设置图片 */

	public void loadImage(final String imageUrl) {
		loadImage(new ImageLoadTask(imageUrl));
	}

	public void loadImage(final String imageUrl, ImageView imageView) {
		loadImage(new ImageLoadTask(imageUrl, imageView));
	}

	public void loadImage(boolean cacheOnHead, final String imageUrl, ImageView imageView) {
		loadImage(new ImageLoadTask(cacheOnHead, imageUrl, imageView));
	}

	public void loadImage(final String imageUrl, ImageView imageView, boolean cacheOnHead) {
		loadImage(new ImageLoadTask(imageUrl, imageView, cacheOnHead));
	}

	/** 异步加载图片，默认回调函数为加载完成设置图片 */

	public void loadImage(final ImageLoadTask imageLoadSetting) {

		// A null task or URL returns quietly and no callback fires.
		if (imageLoadSetting == null || imageLoadSetting.imageUrl == null)
			return;

		doLoadImage(imageLoadSetting);
	}

	/** 异步或者同步载入图片 */

	private void doLoadImage(final ImageLoadTask imageLoadSetting) {

		if (imageLoadSetting == null)
			return;

		Bitmap bitmap = null;

		// Cache hits call back at once on the caller's thread with fromCache true; misses go
		// through toLoadImage, where the callback may run on a pool thread.
		if (!imageLoadSetting.isMemoryCache()) {
			toLoadImage(imageLoadSetting);
		} else {
			bitmap = getFromHeadCache(imageLoadSetting);
			if (bitmap != null) {
				loadedCallback(bitmap, imageLoadSetting, true);
			} else {
				bitmap = getFromSoftCache(imageLoadSetting);
				if (bitmap != null) {
					loadedCallback(bitmap, imageLoadSetting, true);
				} else {
					toLoadImage(imageLoadSetting);
				}
			}
		}
	}

	/** 判断图片是否已经加载 */

	public boolean isLoaded(final String imageUrl) {
		return isLoaded(new ImageLoadTask(imageUrl));
	}

	/**
	 * Memory counts first; otherwise the loader decides whether the image is already loaded.
	 */
	public boolean isLoaded(final ImageLoadTask imageLoadSetting) {
		boolean loaded = false;

		loaded = isCached(imageLoadSetting);

		if (!loaded) {
			loaded = LoaderFactory.isLoaded(imageLoadSetting);
		}

		return loaded;
	}

	/** 判断图片是否已经缓存内存 */

	public boolean isCached(final String imageUrl) {
		return isCached(new ImageLoadTask(imageUrl));
	}

	/**
	 * An entry counts only if its bitmap is non-null and not recycled; unlike the getFrom methods,
	 * this leaves stale entries in place.
	 */
	public boolean isCached(final ImageLoadTask imageLoadSetting) {
		final String memKey = imageLoadSetting.getKey();

		// This reads the head cache under the lock used elsewhere, since a get on an
		// access-ordered map also reorders it.
		synchronized (mHeadImagesCache) {
			if (mHeadImagesCache.containsKey(memKey)) {
				Bitmap bitmap = mHeadImagesCache.get(memKey);
				if (bitmap != null && !bitmap.isRecycled())
					return true;
			}
		}

		if (mSoftImagesCache.containsKey(memKey)) {
			SoftReference<Bitmap> bitmapReference = mSoftImagesCache.get(memKey);
			if (bitmapReference == null)
				return false;
			Bitmap bitmap = bitmapReference.get();
			if (bitmap != null && !bitmap.isRecycled())
				return true;
		}

		return false;
	}

	/** 从链表缓存得到图片 */

	private Bitmap getFromHeadCache(final ImageLoadTask imageLoadSetting) {
		Bitmap bitmap = null;

		synchronized (mHeadImagesCache) {
			final String memKey = imageLoadSetting.getKey();

			// A hit is removed and put again, so it becomes the newest entry; a null or recycled
			// bitmap is dropped so that later lookups fall through to the soft cache or the
			// loader.
			if (mHeadImagesCache.containsKey(memKey)) {
				bitmap = mHeadImagesCache.get(memKey);
				if (bitmap == null || bitmap.isRecycled())
					bitmap = null;

				if (bitmap != null) {
					mHeadImagesCache.remove(memKey);
					mHeadImagesCache.put(memKey, bitmap);
				} else {
					mHeadImagesCache.remove(memKey);
					bitmap = null;
				}
			}
		}

		return bitmap;
	}

	/** 从缓存得到图片 */

	private Bitmap getFromSoftCache(final ImageLoadTask imageLoadSetting) {
		Bitmap bitmap = null;

		final String memKey = imageLoadSetting.getKey();
		// No lock is needed for the concurrent map; a cleared or recycled reference is removed so
		// it is not checked again.
		SoftReference<Bitmap> bitmapReference = mSoftImagesCache.get(memKey);
		if (bitmapReference != null) {
			bitmap = bitmapReference.get();
			if (bitmap != null && !bitmap.isRecycled())
				return bitmap;
			else {
				mSoftImagesCache.remove(imageLoadSetting.getKey());
			}
		}

		return null;
	}

	/** 图片加载处理，同步或者异步 */

	private void toLoadImage(final ImageLoadTask imageLoadSetting) {
		// A loadMode of 100 runs the load on the thread pool; any other value loads on the calling
		// thread.
		boolean isAsyncLoad = (imageLoadSetting.loadMode == 100);
		if (isAsyncLoad) {
			asyncLoadImage(imageLoadSetting);
		} else {
			syncLoadImage(imageLoadSetting);
		}
	}

	/** 异步加载 */

	private void asyncLoadImage(ImageLoadTask imageLoadSetting) {
		// The tag, which holds the loader weakly, is set on the task before the loader is
		// submitted; the loader's result goes through processLoadedImage with fromCache false.
		if (cancelPotentialLoad(imageLoadSetting)) {
			ImageAsyncLoader imageAsyncLoader = new ImageAsyncLoader(imageLoadSetting, new AsyncLoadCallback() {

				@Override
				public void loaded(Bitmap bitmap, ImageLoadTask imageLoadSetting) {
					processLoadedImage(bitmap, imageLoadSetting, false);
				}
			});
			AsnycLoadingTag asnycLoadingTag = new AsnycLoadingTag(imageAsyncLoader);
			imageLoadSetting.setAsnycLoadingTag(asnycLoadingTag);
			threadPool.execute(imageAsyncLoader);
		}
	}

	/** 同步加载 */

	private Bitmap syncLoadImage(final ImageLoadTask imageLoadSetting) {
		// LoaderFactory swallows loader exceptions, so a failure arrives here as null and ends in
		// fail().
		Bitmap bitmap = LoaderFactory.loadImage(imageLoadSetting);
		processLoadedImage(bitmap, imageLoadSetting, false);

		return bitmap;
	}

	private boolean syncCacheImage(final ImageLoadTask imageLoadSetting) {
		return LoaderFactory.cacheImage(imageLoadSetting);
	}

	/** 加载完成，处理加载完成的图片。如果需要缓存，则缓存 */

	private void processLoadedImage(Bitmap bitmap, final ImageLoadTask imageLoadSetting, boolean fromCache) {
		// Only non-null bitmaps of memory-cached tasks are stored; this put may push the eldest
		// head entry into the soft cache.
		if (bitmap != null && imageLoadSetting.isMemoryCache()) {

			synchronized (mHeadImagesCache) {
				final String memKey = imageLoadSetting.getKey();
				mHeadImagesCache.remove(memKey);
				mHeadImagesCache.put(memKey, bitmap);
			}
		}

		loadedCallback(bitmap, imageLoadSetting, fromCache);
	}

	/** 调用回调函数 */

	private void loadedCallback(final Bitmap bitmap, final ImageLoadTask imageLoadSetting, boolean fromCache) {
		// Each delivered result calls exactly one of fail or loaded.
		if (bitmap == null) {
			imageLoadSetting.fail();
		} else {
			imageLoadSetting.loaded(bitmap, fromCache);
		}
	}

	/**
	 * 检测是否已经有线程正在异步下载该图片并且检测是否下载同一个图片
	 * 
	 * @param imageLoadSetting
	 *            图片加载任务
	 * @return 是否需要开始新的加载
	 */
	protected static boolean cancelPotentialLoad(ImageLoadTask imageLoadSetting) {

		// False when the task already carries a loader for an equal task, so no duplicate is
		// started; a loader for a different task is detached and cancelled, and true lets the
		// caller start a new one.
		ImageAsyncLoader imageAsyncLoader = getImageAsyncLoader(imageLoadSetting);

		if (imageAsyncLoader != null) {
			final ImageLoadTask oldImageLoadSetting = imageAsyncLoader.getImageLoaderSetting();
			if (imageLoadSetting.equals(oldImageLoadSetting)) {
				return false;
			}
			imageLoadSetting.setAsnycLoadingTag(null);
			imageAsyncLoader.cancel();
		}

		return true;
	}

	protected static ImageAsyncLoader getImageAsyncLoader(ImageLoadTask imageLoadSetting) {
		// A missing tag or one of another type gives null, and so does the weak reference once its
		// loader has been collected.
		Object ds = imageLoadSetting.getAsnycLoadingTag();
		ImageAsyncLoader imageAsyncLoader = null;
		if (ds != null && ds instanceof AsnycLoadingTag) {
			imageAsyncLoader = ((AsnycLoadingTag) ds).getImageAsyncLoader();
		}
		return imageAsyncLoader;
	}

	static class AsnycLoadingTag {
		/**
		 * Weak, so the tag does not keep a loader alive after it has finished.
		 */
		private WeakReference<ImageAsyncLoader> mImageAsyncLoaderWeakReference;

		public AsnycLoadingTag(ImageAsyncLoader imageAsyncLoader) {
			mImageAsyncLoaderWeakReference = new WeakReference<ImageAsyncLoader>(imageAsyncLoader);
		}

		public ImageAsyncLoader getImageAsyncLoader() {
			return mImageAsyncLoaderWeakReference != null ? mImageAsyncLoaderWeakReference.get() : null;
		}
	}

	/**
	 * Lets an ImageAsyncLoader hand its bitmap and task back to ImageManager.
	 */
	interface AsyncLoadCallback {
		public void loaded(Bitmap bitmap, final ImageLoadTask imageLoadSetting);
	}
}
