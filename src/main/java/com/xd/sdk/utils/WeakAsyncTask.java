package com.xd.sdk.utils;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Subclasses implement the target-taking hooks. The final overrides call those hooks only while
 * a target is set. The constructor's target is held only weakly and is cleared on cancel.
 */
public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends AsyncTask<Params, Progress, Result> {
	protected WeakTarget mTarget;
	private final WeakReference<WeakTarget> mTargetRef;

	public WeakAsyncTask(WeakTarget target) {
		mTargetRef = new WeakReference<WeakTarget>(target);
	}

	/**
	 * Gets the associated target from mTarget if possible.
	 *
	 * @return The associated target from mTarget or null in case mTarget was
	 *         not set
	 */
	public WeakTarget getTarget() {
		return mTarget != null ? mTarget : mTargetRef.get();
	}

	@Override
	protected final void onPreExecute() {
		// With no target, the subclass pre-execute hook is skipped.
		WeakTarget target = getTarget();
		if (target != null) {
			onPreExecute(target);
		}
	}

	@Override
	protected final Result doInBackground(Params... params) {
		WeakTarget target = getTarget();
		if (target != null) {
			// The target is read once here. Clearing it later does not stop work already under
			// way.
			return doInBackground(target, params);
		} else {
			L.e("target is null");
			// With no target, the subclass never runs and the result is null.
			return null;
		}
	}

	@Override
	protected final void onPostExecute(Result result) {
		WeakTarget target = getTarget();
		if (target != null) {
			onPostExecute(target, result);
		} else {
			L.e("target is null");
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		mTargetRef.clear();

		if (mTarget != null) {
			// Dropping the target on cancel releases this task's hold on it.
			mTarget = null;
		}
	}

	protected void onPreExecute(WeakTarget target) {
		// default implementation intentionally empty
	}

	protected abstract Result doInBackground(WeakTarget target, Params... params);

	protected abstract void onPostExecute(WeakTarget target, Result result);

}
