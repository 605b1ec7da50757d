/*
 * Hosts a WebView under a title bar, with a progress bar and an inline error panel, as a screen
 * inside an activity. Options set by setBackButton, setShareButton, hideTitleBar and hideTitleText
 * are read only in initViews, so they must be set before it. initViews inflates the layout,
 * installs the clients and loads url by GET or by a POST of signed, encrypted data. Page events
 * feed updateState, whose states 0, 1 and 2 switch the title text, back button and clickability.
 * showError adds the error panel and removeErrorPending later removes it, while onStart, onStop
 * and onDestroy resume, pause and tear down the WebView.
 */
package cn.eltelio.account.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.eltelio.dbm.DepositActivity;
import cn.eltelio.fx.R;
import cn.eltelio.zqb.LifecycleCallback;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.network.ApiCallback2;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.DataPool;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;

public class ZQBWebView extends LinearLayout implements LifecycleCallback {

	/**
	 * Cleared to null by onDestroy.
	 */
	protected Activity activity;
	private String title;
	private String url;
	private WebView webView;
	private WebViewClient webViewClient;
	private ImageButton leftButton;
	private ImageButton rightButton;
	private TextView titleView;
	private OnClickListener leftClickListener;
	private OnClickListener rightClickListener;
	private RefreshListener refreshListener;
	private IWebViewRefreshListener webRefreshListener;
	private int leftIconRes;
	private int rightIconRes;
	/**
	 * When true, initViews posts signed, encrypted data to url instead of loading it with GET.
	 */
	private boolean postRequest = false;
	/**
	 * Starts false and only hideTitleText writes it, so initViews makes the title text invisible
	 * unless this flag is true.
	 */
	private boolean titleTextVisible;
	private boolean titleBarVisible = true;
	/**
	 * Set by initViews for the initial load; the first finish or failure clears history, so back
	 * navigation cannot go past the start page.
	 */
	private boolean firstLoad = false;
	/**
	 * True while the error panel is a child of the WebView; reload and goBack clear it and set
	 * removeErrorPending instead.
	 */
	private boolean errorShown;
	/**
	 * Set by markPageReady; initViews and onVisibilityChanged use it to decide whether the bottom
	 * bar shows.
	 */
	private boolean pageReady;
	/**
	 * Tells the next successful finish in updateState to remove the error panel, which is the
	 * WebView's last child.
	 */
	private boolean removeErrorPending;
	/**
	 * When true, initViews and onVisibilityChanged request sensor orientation; onDestroy sets
	 * portrait regardless.
	 */
	private boolean landscapeLocked = false;
	private PageCallback pageCallback;

	public ZQBWebView(Activity context, String title, String url, boolean postRequest) {
		super(context);

		activity = context;
		this.title = title;
		this.url = url;
		this.postRequest = postRequest;
	}

	public void setPageCallback(PageCallback pageCallback) {
		this.pageCallback = pageCallback;
	}

	public void hideTitleText() {
		titleTextVisible = false;
	}

	public void hideTitleBar() {
		titleBarVisible = false;
	}

	public void markPageReady() {
		// The bottom bar is shown at once only if the WebView already exists; otherwise pageReady
		// takes effect in initViews or at the next visibility change.
		if (webView != null && activity instanceof MainActivity) {
			((MainActivity) activity).setBottomBarVisible(true);
		}
		pageReady = true;
	}

	public void unlockOrientation() {
		landscapeLocked = false;
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * The listener hears the page's web view pause (onStop) and resume (onStart).
	 */
	public void setRefreshListener(IWebViewRefreshListener refreshListener) {
		webRefreshListener = refreshListener;
		// Forwarded at once if the WebView exists, and initViews also forwards the stored
		// listener, so this works before or after it.
		if (webView != null) {
			((XFWebView) webView).setRefreshListener(refreshListener);
		}
	}

	public void reload() {
		if (webView != null) {
			// The panel cannot come off until the reload finishes, so it is flagged for
			// updateState(1) instead.
			if (errorShown) {
				errorShown = false;
				removeErrorPending = true;
			}
			webView.reload();
		}
	}

	public String getPageTitle() {
		if (webView == null) {
			return "";
		}
		return webView.getTitle();
	}

	public void setLeftClickListener(OnClickListener listener) {
		leftClickListener = listener;
	}

	public void setBackButton(OnClickListener listener) {
		leftIconRes = R.drawable.titlebar_btn_back_new;
		leftClickListener = listener;
	}

	public void setShareButton(OnClickListener listener) {
		rightIconRes = R.drawable.share_icon_new;
		rightClickListener = listener;
	}

	public void showBanner(MainActivity activity, String bannerKey) {
		activity.tracker.addBanner((RelativeLayout) findViewById(R.id.bannerLayout), bannerKey);
	}

	/**
	 * When this view itself becomes visible, the bottom bar follows pageReady, and sensor
	 * orientation is requested if landscapeLocked is set.
	 */
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (changedView == this && visibility == VISIBLE) {
			L.i(getPageTitle() + " onVisibilityChanged");
			if (activity instanceof MainActivity) {
				// 禁用或启用顶部标题栏
				((MainActivity) activity).setBottomBarVisible(pageReady);
			}
			if (landscapeLocked) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
	}

	public boolean canGoBack() {
		if (webView == null) {
			return false;
		}
		return webView.canGoBack();
	}

	/**
	 * Needs initViews to have run, since webView is used unchecked; without a custom left
	 * listener, the back button stays visible only while history remains.
	 */
	public boolean goBack() {
		if (webView.canGoBack()) {
			webView.goBack();

			if (leftClickListener == null) {
				leftButton.setVisibility(webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
			}
			if (errorShown) {
				errorShown = false;
				removeErrorPending = true;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds the view tree and starts the first load, applying the options stored by the earlier
	 * setters.
	 */
	public void initViews() throws Exception {
		L.i("webview init");

		if (activity instanceof MainActivity) {
			// 禁用或启用顶部标题栏
			((MainActivity) activity).setBottomBarVisible(pageReady);
		}
		LayoutInflater.from(activity).inflate(R.layout.zqb_webview, this, true);
		L.i("LayoutInflater inflate");
		if (landscapeLocked) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		if (!titleBarVisible) {
			findViewById(R.id.zqbWebTitle).setVisibility(GONE);
		}

		titleView = (TextView) findViewById(R.id.titleBar_text);
		if (!titleTextVisible) {
			titleView.setVisibility(INVISIBLE);
		}

		leftButton = (ImageButton) findViewById(R.id.titleBar_leftBtn);
		rightButton = (ImageButton) findViewById(R.id.titleBar_rightBtn);

		// 顶部右侧按钮，默认为刷新
		if (rightClickListener == null) {
			rightButton.setImageResource(R.drawable.menu_refresh);
			rightButton.setOnClickListener(reloadClickListener);
		} else if (rightIconRes != 0) {
			rightButton.setImageResource(rightIconRes);
			rightButton.setOnClickListener(rightClickListener);
		}

		// Without a custom left listener, the button starts hidden and navigates WebView history;
		// updateState shows it once back navigation is possible.
		if (leftClickListener == null) {
			leftButton.setVisibility(View.INVISIBLE);
			leftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goBack();
				}
			});
		} else {
			leftButton.setVisibility(View.VISIBLE);
			if (leftIconRes != 0) {
				leftButton.setImageResource(leftIconRes);
			}
			leftButton.setOnClickListener(leftClickListener);
		}

		// The layout's webView is expected to be an XFWebView, which receives the stored refresh
		// listener.
		webView = (WebView) findViewById(R.id.webView);
		((XFWebView) webView).setRefreshListener(webRefreshListener);

		webViewClient = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				L.i(url);
				updateState(0);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				L.i("onPageFinished " + url);
				if (pageCallback != null) {
					pageCallback.onPageLoaded();
				}
				updateState(1);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				L.i("onReceivedError " + failingUrl);
				L.i("onReceivedError errorCode=" + errorCode + " description" + description + " failingUrl=" + failingUrl);
				updateState(2);
				showError("code:" + errorCode + " " + description);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
				L.i("onReceivedHttpAuthRequest");
			}
		};

		// Downloads are not handled in the WebView; the URL goes out in an ACTION_VIEW intent.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}
		});
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new ChromeClient());

		// JavaScript, script-opened windows, DOM storage, database and file access are enabled,
		// and wide viewport with overview mode fits the page to the screen width.
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);

		// 设置缓存模式
		// 1. WebSettings.LOAD_DEFAULT:缓存有效直接使用缓存,否则从网络加载
		// 2. WebSettings.LOAD_NO_CACHE:从网络获取
		// 3. WebSettings.LOAD_CACHE_ELSE_NETWORK,读取缓存和网络内容
		// 4. WebSettings.LOAD_CACHE_ONLY,只读取本地缓存
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Page scripts reach WebAppInterface as the global object Android.
		addJsInterface(new WebAppInterface(), "Android");

		if (errorShown) {
			// 如果出错，重新加载时要先移除error页面
			webView.removeViewAt(webView.getChildCount() - 1);
		}

		// Resets the error bookkeeping and shows the loading state before the request is sent.
		firstLoad = true;
		removeErrorPending = false;
		errorShown = false;
		updateState(0);

		try {
			// The POST body is "data=" followed by the encrypted signed JSON, as UTF-8 bytes; any
			// exception here shows the error panel instead.
			if (postRequest) {
				String data = DataPool.buildSignedBaseJson();
				data = "data=" + ServerApi.encryptParam(data);
				byte[] bytes = data.getBytes("UTF-8");

				webView.postUrl(url, bytes);
			} else {
				webView.loadUrl(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			updateState(2);
			showError("页面加载失败");
		}
	}

	public void addJsInterface(Object object, String name) {
		if (webView != null) {
			webView.addJavascriptInterface(object, name);
		}
	}

	/**
	 * Maps page events to the UI: 0 while loading, 1 on finish and 2 on failure; it does nothing
	 * while webView is null, before initViews or after onDestroy.
	 */
	private void updateState(int state) {
		L.i("state=" + state);
		if (webView != null) {
			switch (state) {
			case 0:
				titleView.setText("加载中...");
				leftButton.setVisibility(View.INVISIBLE);
				break;
			case 1:
				// A finish that follows an error keeps the failure title and the non-clickable
				// state.
				if (!errorShown) {
					titleView.setText(title);
					webView.setClickable(true);

					// Clearing history after the first page means canGoBack is false there, so the
					// default back button stays hidden.
					if (firstLoad) {
						webView.clearHistory();
						firstLoad = false;
						L.i("loadIndex " + webView.canGoBack() + " " + webView.canGoForward());
					}
				}

				if (leftClickListener == null) {
					leftButton.setVisibility(webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
				} else {
					leftButton.setVisibility(View.VISIBLE);
				}

				// Removed only once the reload or back navigation has finished, as the WebView's
				// last child.
				if (removeErrorPending) {
					removeErrorPending = false;
					webView.removeViewAt(webView.getChildCount() - 1);
				}

				webView.requestFocus();
				// refreshListener hears every finish through this branch, reloads included.
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
				break;
			case 2:
				if (firstLoad) {
					webView.clearHistory();
					firstLoad = false;
				}
				titleView.setText("加载失败");
				webView.setClickable(false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Inflates the error layout into the WebView itself, so it becomes the last child, then sets
	 * the message.
	 */
	private void showError(String msg) {
		if (webView != null) {
			errorShown = true;
			LayoutInflater.from(activity).inflate(R.layout.error, webView, true);
			TextView error = (TextView) webView.findViewById(R.id.webViewErrorMsg);
			error.setText(msg);
			webView.setHorizontalScrollBarEnabled(false); // 去横向滚动条
		}
	}

	private OnClickListener reloadClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			reload();
		}
	};

	private final class ChromeClient extends WebChromeClient {

		// 处理JS的alert
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

			// Alerts become a centred toast; result.confirm runs even for an empty message so the
			// page script resumes, and returning true keeps the WebView's own dialog from showing.
			if (activity != null && !TextUtils.isEmpty(message)) {
				Toast t = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				View toastView = t.getView();
				if (toastView != null) {
					toastView.setBackgroundResource(R.color.box_title_bg);
					t.setView(toastView);
				}
				t.show();
			}
			result.confirm();

			return true;
		}

		public void onReceivedTitle(WebView view, String newTitle) {
			super.onReceivedTitle(view, newTitle);
			// The stored title is shown by the next updateState(1); until then the title bar keeps
			// the loading text.
			title = newTitle;
			L.i("title=" + newTitle);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.webview_progressBar);
			// The bar hides at 100 and reappears for any lower value, so a new load shows it
			// again.
			if (newProgress == 100) {
				progressBar.setVisibility(GONE);

			} else {
				if (progressBar.getVisibility() == GONE)
					progressBar.setVisibility(VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	private class WebAppInterface {
		/**
		 * 前端发起充值申请
		 */
		@JavascriptInterface
		public void recharge() {
			activity.startActivity(new Intent(activity, DepositActivity.class));
		}
	}

	/**
	 * onStart and onStop resume and pause the WebView with the host's lifecycle, and do nothing
	 * before initViews.
	 */
	@Override
	public void onStart() {
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	public void onStop() {
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	public void onDestroy() {
		// Refreshes the user's credit with failures ignored, restores the bottom bar and portrait
		// orientation, then tears down the WebView and drops the references.
		L.w("webview finish");
		ServerApi.fetchUserCredit(new ApiCallback2(activity) {
			@Override
			public void onFailure(HttpFailureException e) {
			}
		});

		if (activity instanceof MainActivity) {
			// 禁用或启用顶部标题栏
			((MainActivity) activity).setBottomBarVisible(true);
		}

		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (webView != null) {
			// The WebView is stopped, taken off its parent and stripped of children, any error
			// panel included, before destroy.
			webView.stopLoading();
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.removeAllViews();
			webView.destroy();
		}

		webView = null;
		webViewClient = null;
		titleView = null;
		leftButton = null;
		title = null;
		url = null;
		leftClickListener = null;
		activity = null;
	}

	/**
	 * Called from onPageFinished on each finish, before updateState(1), including finishes that
	 * follow an error.
	 */
	public static interface PageCallback {
		/**
		 * 页面加载完成
		 */
		void onPageLoaded();
	}

	/**
	 * Called from updateState(1) on each finish handled there.
	 */
	public interface RefreshListener {
		void onRefresh();
	}

}
