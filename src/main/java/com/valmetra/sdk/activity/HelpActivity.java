/*
 * Shows a help page in a JavaScript-enabled WebView. The page comes from the "url" intent extra,
 * or from AdConfig.getHelpPage() when that extra is empty. The back button closes the activity,
 * the title view follows the page title reported by the WebChromeClient, and onDestroy tears the
 * WebView down.
 */
package com.valmetra.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmetra.sdk.R;

import unnamed.AdConfig;
import unnamed.StringUtils2;

/**
 * 广告帮助页面
 * 
 * */
public class HelpActivity extends Activity {
	private ImageView backButton;
	private TextView titleView;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adwall_activity_help);

		webView = (WebView) findViewById(R.id.webView1);
		backButton = (ImageView) findViewById(R.id.comm_back);
		titleView = (TextView) findViewById(R.id.comm_title);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		String url = getIntent().getStringExtra("url");
		if (StringUtils2.isEmpty(url)) {
			url = AdConfig.getHelpPage();
		}
		// anything that is not an http, https or file URL is loaded as inline HTML
		if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
			webView.loadUrl(url);
		} else {
			// With a null encoding the data is not treated as base64, and the charset comes from
			// the MIME type string.
			webView.loadData(url, "text/html; charset=UTF-8", null);
		}

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Empty titles are skipped, so the title view keeps its previous text.
				if (!StringUtils2.isEmpty(title)) {
					titleView.setText(title);
				}

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are removed before the WebView is destroyed, and the field is then nulled,
		// so nothing may use webView after onDestroy.
		webView.removeAllViews();
		webView.destroy();
		webView = null;
	}

}
