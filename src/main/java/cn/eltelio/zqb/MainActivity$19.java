/*
 * Click handler that steps the given web view back one page, or passes it to removeGroupView on
 * the activity when goBack reports false.
 */
package cn.eltelio.zqb;

import android.view.View;

import cn.eltelio.account.view.ZQBWebView;

final class MainActivity$19 implements View.OnClickListener {
    final MainActivity activity;
    private final ZQBWebView webView;

	MainActivity$19(MainActivity activity, ZQBWebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	@Override
    public final void onClick(View v) {
        if(!webView.goBack()) {
            activity.removeGroupView(webView);
        }
    }
}
