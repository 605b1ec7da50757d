/*
 * Runs one Runnable via a Handler bound to the constructing thread's Looper; mIsPosted is set on
 * scheduling and cleared after each run so duplicate pending runs are not stacked.
 */
package com.xd.sdk.utils;

import android.os.Handler;

public class FlowHandler {

	private Runnable mRunnable;

	private Runnable mWrapRunnable;

	public Handler mHandler;

	private boolean mIsPosted;

	public FlowHandler(Runnable runnable) {
		mHandler = new Handler();
		mRunnable = runnable;
		mWrapRunnable = new Runnable() {
			@Override
			public void run() {
				mRunnable.run();
				mIsPosted = false;
			}
		};
	}

	/**
	 * flushDelay cancels any pending run and restarts the delay; otherwise the call is ignored
	 * while a run is pending.
	 */
	public void postDelayed(boolean flushDelay, long delay) {
		if (flushDelay) {
			mIsPosted = true;
			mHandler.removeCallbacks(mWrapRunnable);
			mHandler.postDelayed(mWrapRunnable, delay);
		} else if (!mIsPosted) {
			mIsPosted = true;
			mHandler.postDelayed(mWrapRunnable, delay);
		}
	}

	public void postDelayed(long delay) {
		this.postDelayed(false, delay);
	}

	public void post() {
		mIsPosted = true;
		mHandler.removeCallbacks(mWrapRunnable);
		mHandler.post(mWrapRunnable);
	}
}
