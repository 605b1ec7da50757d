package com.xd.sdk.utils;

import android.os.AsyncTask;

/**
 * Subclasses implement the target-taking hooks. The final overrides call those hooks only while
 * mTarget is set. mTarget is a plain reference that is cleared only on cancel.
 */
public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends AsyncTask<Params, Progress, Result> {
	protected WeakTarget mTarget;

	public WeakAsyncTask(WeakTarget target) {
		mTarget = target;
	}

	/**
	 * Gets the associated target from mTarget if possible.
	 *
	 * @return The associated target from mTarget or null in case mTarget was
	 *         not set
	 */
	public WeakTarget getTarget() {
		return mTarget == null ? null : mTarget;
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
