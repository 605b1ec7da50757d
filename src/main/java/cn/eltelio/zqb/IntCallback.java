package cn.eltelio.zqb;

/**
 * Receives an integer code, e.g. the side a slide handle was released on (SlideView: 1 or 2).
 */
public interface IntCallback {

	/**
	 * The caller decides what code means; no range is checked here.
	 */
	public void onCode(int code);
}
