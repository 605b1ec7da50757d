/*
 * Shows a web page for the Banner passed in the "ShareItem" extra, with a banner ad and share
 * controls. The title bar's share button and an added red text label open the same ShareDialog,
 * which is built on first use with the "BrowserAlertData" theme and then reused. finish() is
 * overridden to destroy the web view, so each exit through finish releases it.
 */
package cn.eltelio.zqb;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.app.tools.BannerAdLoader;
import cn.eltelio.account.view.ShareDialog;
import cn.eltelio.account.view.ZQBWebView;

import com.xd.sdk.utils.L;

import kf156.application.MyActivity;

import unnamed.Banner;
import unnamed.ThemeInfo;

public class ShareWebViewActivity extends MyActivity {
	private ZQBWebView webView;
	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	Banner shareItem;
	ShareDialog shareDialog;
	ThemeInfo alertData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		shareItem = (Banner) getIntent()
				.getSerializableExtra("ShareItem");
		alertData = (ThemeInfo) getIntent()
				.getSerializableExtra("BrowserAlertData");
		// Without a ShareItem the activity closes before any layout is set, which is why finish()
		// checks webView for null.
		if (shareItem == null) {
			finish();
			return;
		}

		setContentView(R.layout.share_webview);

		BannerAdLoader adLoader = new BannerAdLoader(this);
		adLoader.addBanner((RelativeLayout) findViewById(R.id.bannerLayout),
				"YOUR_BANNER_AD_ID");

		if (webView == null) {
			webView = new ZQBWebView(this, "", shareItem.getDownloadPath(),
					false);
		}
		webView.setBackButton(backListener);
		webView.hideTitleText();

		webView.setShareButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareDialog == null) {
					shareDialog = new ShareDialog(ShareWebViewActivity.this,
							alertData);
				}
				shareDialog.showItem(shareItem);
			}
		});

		// 添加分享横幅
		try {
			// initViews runs before the title bar's right button is looked up. The whole step sits
			// in a try block, so a failure here only loses the extra label.
			webView.initViews();
			TextView textView = new TextView(this);
			LinearLayout rgparent = (LinearLayout) webView.findViewById(R.id.titleBar_rightBtn)
					.getParent();
			// The red color set below replaces this black one.
			textView.setTextColor(Color.BLACK);
			textView.setText("分享得收益");
			textView.setTextSize(16);
			textView.setTextColor(Color.RED);
			textView.setOnClickListener(new ShareTextClickListener(this));
			// Inserted at index 2 among the right button's siblings. If that parent has fewer than
			// two children, addView throws and the catch below swallows it.
			rgparent.addView(textView, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		((LinearLayout) findViewById(R.id.contentLaout)).addView(webView);
	}

	@Override
	public void finish() {
		L.w("finish");

		if (webView != null) {
			webView.onDestroy();
		}

		super.finish();
	}

	/**
	 * Does the same as the title bar's share button: creates the dialog once and shows the shared
	 * item.
	 */
	static final class ShareTextClickListener implements View.OnClickListener {
		final ShareWebViewActivity activity;

		ShareTextClickListener(ShareWebViewActivity shareWebViewActivity) {
			this.activity = shareWebViewActivity;
		}

		@Override
		public final void onClick(View v) {
			if (activity.shareDialog == null) {
				activity.shareDialog = new ShareDialog(activity, activity.alertData);
			}
			activity.shareDialog.showItem(activity.shareItem);
		}
	}
}
