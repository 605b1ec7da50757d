package cn.eltelio.account.view;

/**
 * Hears when the web view of a page is paused and resumed (ZQBWebView.setRefreshListener).
 */
public interface IWebViewRefreshListener {

	/**
	 * view is the web view whose state changed.
	 */
	void onPause(XFWebView view);

	void onResume(XFWebView view);
}
