/*
 * Runs one image load on a worker thread and hands the bitmap to the callback only if ImageManager
 * still maps the task to this loader, so a superseded load delivers nothing. Afterwards the loader
 * drops its task, callback and thread references. cancel interrupts the worker, cancels the task
 * as already loaded and clears the references, which stops delivery if done before run reads them.
 */
package com.xd.sdk.images;

import android.graphics.Bitmap;

public class ImageAsyncLoader  implements Runnable {
	private ImageLoadTask mImageLoadTask;
	private ImageManager.AsyncLoadCallback mAsyncLoadCallback;
	/**
	 * Set only while run executes, so cancel can interrupt the thread doing the load.
	 */
	private volatile Thread mWorkerThread;
	
	public ImageLoadTask getImageLoaderSetting() {
		return mImageLoadTask;
	}
	public ImageAsyncLoader(ImageLoadTask imageLoadTask,ImageManager.AsyncLoadCallback callback) {
		mImageLoadTask = imageLoadTask;
		mAsyncLoadCallback=callback;
	}

	@Override
	public void run() {
		mWorkerThread = Thread.currentThread();
		Bitmap bitmap = doInBackground();
		// Copied to a local because cancel on another thread may null the field at any moment.
		ImageLoadTask imageLoadTask = mImageLoadTask;
		if (imageLoadTask!=null && ImageManager.getImageAsyncLoader(imageLoadTask)==ImageAsyncLoader.this) {
			if (mAsyncLoadCallback!=null) {
				mAsyncLoadCallback.loaded(bitmap, imageLoadTask);
			}
		}
		mAsyncLoadCallback=null;
		mImageLoadTask = null;
		mWorkerThread = null;
	}
	protected Bitmap doInBackground() {
		return LoaderFactory.loadImage(mImageLoadTask);
	}
	
	public void cancel() {
		Thread currentThread = mWorkerThread;
		if (currentThread != null) {
			currentThread.interrupt();
		}
		if (mImageLoadTask!=null&&!mImageLoadTask.isCanceled()) {
			mImageLoadTask.cancel(true);
		}
		mImageLoadTask = null;
		mAsyncLoadCallback=null;
	}
}
