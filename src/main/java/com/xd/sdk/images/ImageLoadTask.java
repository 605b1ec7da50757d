/*
 * Describes one image request: URL, optional ImageView, memory-cache choice and either a sample
 * size or target sizes, and receives the load's callbacks. A Handler is captured on the creating
 * thread when it has a Looper, and progress, failure and success callbacks are posted to it;
 * otherwise they run on the calling thread. The loader working on the request is kept as a tag on
 * the ImageView, or in a field without a view, and cleared when the request ends, fails or is
 * canceled. Equality uses getKey, so requests for the same URL at the same size compare equal.
 */
package com.xd.sdk.images;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cn.eltelio.fx.R;

public class ImageLoadTask {
	public static final int LOAD_MODE_ASYNC = 100;
	public static final int LOAD_MODE_SYNC = 101;
	public static final boolean DEFAULT_MEMORYCACHE = true;
	/**
	 * Resource id used only as a View.setTag key, keeping the loader tag apart from the plain tag
	 * used for URL checks.
	 */
	private static final int IMAGE_TAG_ID = R.dimen.dip2pix;
	/**
	 * -1 means no sample size; the size setters reset it to -1 and setSampleSize clears the target
	 * sizes, so only one mode is active.
	 */
	public int sampleSize=-1;
	public int loadMode=LOAD_MODE_ASYNC;
	protected final String imageUrl;
	private long mBitmapLength;
	protected Object asnycLoadingTag;
	private ImageView imageView;
	private boolean mCanceled;
	private Handler mHandler;
	private boolean mMemoryCache = DEFAULT_MEMORYCACHE;
	private String mKey;
	public int outWidth,outHeight;
	public int toWidth,toHeigth;
	private boolean mCheckTagUrl = false;
	
	public ImageLoadTask(String imageUrl, ImageView imageView,
			boolean memoryCache,int sampleSize,int toWidth,int toHeigth) {
		this.imageUrl = imageUrl;
		this.imageView = imageView;
		mMemoryCache = memoryCache;
		this.sampleSize = sampleSize;
		this.toWidth = toWidth;
		this.toHeigth = toHeigth;
		// Only a thread with a Looper can own a Handler; otherwise callbacks run on whichever
		// thread calls them.
		if (Looper.myLooper()!=null) {
			mHandler=new Handler();
		}
	}

	public boolean isMemoryCache() {
		return mMemoryCache;
	}

	public ImageLoadTask setMemoryCache(boolean memoryCache) {
		this.mMemoryCache = memoryCache;
		return this;
	}

	public ImageLoadTask setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
		this.toWidth = 0;
		this.toHeigth = 0;
		return this;
	}

	public ImageLoadTask setSizeTo(int sizeTo) {
		this.toWidth = sizeTo;
		this.toHeigth = sizeTo;
		this.sampleSize = -1;
		return this;
	}
	public ImageLoadTask setWidthTo(int widthTo) {
		this.toWidth = widthTo;
		this.sampleSize = -1;
		return this;
	}
	public ImageLoadTask setHeigthTo(int heigthTo) {
		this.toHeigth = heigthTo;
		this.sampleSize = -1;
		return this;
	}

	public ImageLoadTask() {
	   this(null,null);
	}

	public ImageLoadTask(String imageUrl) {
		this(imageUrl, null);
	}

	public ImageLoadTask(String imageUrl, ImageView imageView) {
		this(imageUrl, imageView, DEFAULT_MEMORYCACHE);
	}
	/**
	 * The URL becomes the view's plain tag so onLoaded can skip a view that has since been given
	 * another URL.
	 */
	public ImageLoadTask(boolean checkTagUrl,String imageUrl, ImageView imageView) {
		this(imageUrl, imageView, DEFAULT_MEMORYCACHE);
		mCheckTagUrl=checkTagUrl;
		if (imageView!=null) {
			imageView.setTag(imageUrl);
		}
	}

	public ImageLoadTask(String imageUrl, ImageView imageView,
			boolean memoryCache) {
		this(imageUrl, imageView, memoryCache,-1);
	}
	public ImageLoadTask(String imageUrl, ImageView imageView,
			boolean memoryCache,int sampleSize) {
		this(imageUrl, imageView, memoryCache,sampleSize,0,0);
	}

	public String getKey() {
		// Built once and cached, so setters called later do not change it; e.g. width 100, height
		// 100, sample -1 and URL u give 100_100_-1_u.
		if (mKey==null) {
			mKey=new StringBuilder().append(toWidth).append("_").append(toHeigth).append("_").append(sampleSize).append("_").append(imageUrl).toString();
		}
		return mKey;
	}
	/**
	 * Acts only once. ImageAsyncLoader passes true, which skips ImageManager.cancelPotentialLoad;
	 * the public cancel passes false.
	 */
	protected void cancel(boolean loaded) {
		if (mCanceled) {
			return;
		}
		mCanceled = true;
		onCanceled();
		setAsnycLoadingTag(null);
		if (!loaded) {
			ImageManager.cancelPotentialLoad(ImageLoadTask.this);
		}
	}

	public void cancel() {
		cancel(false);
	}

	public void execute() {
		ImageManager.getInstance().loadImage(this);
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	/**
	 * Clears the canceled flag so the same task object can be executed again.
	 */
	public void init() {
		mCanceled = false;
	}

	public void setBitmapLength(long bitmapLength) {
		mBitmapLength = bitmapLength;
	}

	/**
	 * Called from the download thread for each chunk; each call posts a runnable when a Handler
	 * exists.
	 */
	protected void loading(final long loaded) {
		if (mCanceled) {
			return;
		}
		if (mHandler==null) {
			onLoading(mBitmapLength, loaded);
		}else {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					onLoading(mBitmapLength, loaded);
				}
			});
		}
	}
	public void onLoading(long bitmapLength,long loaded) {
	}
	protected void fail() {
		if (mHandler==null) {
			setAsnycLoadingTag(null);
			onFail();
		}else {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					setAsnycLoadingTag(null);
					onFail();
				}
			});
		}
	}
	protected void loaded(final Bitmap result,
			boolean syncPost) {
		// A canceled task delivers nothing; cancel already cleared its loader tag.
		if (mCanceled) {
			return;
		}
		// syncPost forces delivery on the calling thread even when a Handler exists.
		if (syncPost||mHandler==null) {
			onLoaded(result);
			setAsnycLoadingTag(null);
		}else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onLoaded(result);
					setAsnycLoadingTag(null);
				}
			});
		}
	}
	protected void setAsnycLoadingTag(Object asnycLoadingActionImageLoader) {
		if (imageView!=null) {
			imageView.setTag(IMAGE_TAG_ID, asnycLoadingActionImageLoader);
		}else {
			this.asnycLoadingTag=asnycLoadingActionImageLoader;
		}
	}
	
	protected Object getAsnycLoadingTag() {
		return imageView!=null?imageView.getTag(IMAGE_TAG_ID):asnycLoadingTag;
	}

	public void onCanceled() {
	}

	public void onFail() {
	}

	public void onLoaded(final Bitmap result) {
		if (result != null) {
			if (imageView != null) {
				// With tag checking on, the bitmap is set only if the view's tag still equals this
				// URL or both are null; with it off, it is always set.
				if ((mCheckTagUrl && (imageUrl == null ? imageView.getTag() == null : imageUrl.equals(imageView.getTag())))|| !mCheckTagUrl) {
					imageView.setImageBitmap(result);
				}
			}
		}
	}
	
	@Override
	public boolean equals(Object o) {
		// Equal keys make tasks equal even when their views differ.
		if (o!=null&&o instanceof ImageLoadTask) {
			return getKey().equals(((ImageLoadTask)o).getKey());
		}
		return false;
	}

}
