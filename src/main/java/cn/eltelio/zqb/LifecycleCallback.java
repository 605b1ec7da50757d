package cn.eltelio.zqb;

/**
 * Declares start, stop and destroy callbacks for an implementer to receive.
 */
public interface LifecycleCallback {

	public void onStart();

	public void onStop();
	public void onDestroy();
}
