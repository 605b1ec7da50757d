package cn.eltelio.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the in-app web pages (layout zqb_webview). It tells its refresh listener when it
 * is paused and resumed.
 */
public class XFWebView extends WebView {

	private IWebViewRefreshListener refreshListener;

	public XFWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRefreshListener(IWebViewRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (refreshListener != null) {
			refreshListener.onPause(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (refreshListener != null) {
			refreshListener.onResume(this);
		}
	}
}
