/*
 * Hosts a web page inside the lock-screen activity, with a title bar, optional back and share
 * buttons, and a toolbar for history back, close, reload and the net button. load starts each page
 * by GET or by POSTing encrypted base parameters. The WebViewClient callbacks then drive
 * updateLoadState, which sets the title, toolbar and history and posts status codes to a Handler
 * for the loading indicator and an optional StatusListener. Errors add an error layout as the
 * WebView's last child, and errorShown and removeErrorOnReload track when it must be removed.
 */
package cn.eltelio.account.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.LockScreenWebActivity;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.DataPool;

import com.xd.sdk.utils.L;

import unnamed.AndroidUtils;

public final class LockWebView extends LinearLayout implements View.OnClickListener {
    
    private LockScreenWebActivity activity;
    private TextView titleView;
    private ImageButton backButton, shareButton;
    private WebView webView;
    private ImageButton goBackButton, closeButton, reloadButton, netButton;
    private String title, url;
    private OnClickListener backClickListener;
    private OnClickListener closeClickListener;
    private OnClickListener shareClickListener;
    /**
     * needClearHistory is set by load, so the first finish or error after it wipes history.
     * errorShown means the error layout is the WebView's last child. removeErrorOnReload means the
     * next finished load must remove that child.
     */
    private boolean needClearHistory, errorShown, removeErrorOnReload;
    private WebViewClient webViewClient;
    /**
     * Every message reaches the status listener first; 0 shows the loading indicator, 2 or 3 hide
     * it, and other codes only reach the listener.
     */
    private Handler handler = new Handler() {
        
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (statusListener != null) {
                statusListener.onStatusChanged(msg.what);
            }
            switch (msg.what) {
            case 0:
                findViewById(R.id.webViewLoading).setVisibility(View.VISIBLE);
                break;
            case 2:
            case 3:
                findViewById(R.id.webViewLoading).setVisibility(View.INVISIBLE);
                break;
            default:
                break;
            }
        }
    };
    
    public LockWebView(LockScreenWebActivity activity, OnClickListener closeClickListener, OnClickListener backClickListener, OnClickListener shareClickListener) {
        super(activity);
        this.activity = activity;
        this.backClickListener = backClickListener;
        this.closeClickListener = closeClickListener;
        this.shareClickListener = shareClickListener;
        // An exception here is only printed, so fields assigned after the failing step stay null;
        // several methods below check webView and titleView for null.
        try {
            L.i("lock_webview init");
            LayoutInflater.from(this.activity).inflate(R.layout.lock_webview, this, true);
            this.activity.webHelper.addBanner((RelativeLayout) findViewById(R.id.lock_banner), "2697632");
            L.i("LayoutInflater inflate");

            titleView = (TextView) findViewById(R.id.web_title);
            backButton = (ImageButton) findViewById(R.id.web_back);
            shareButton = (ImageButton) findViewById(R.id.web_share);
            webView = (WebView) findViewById(R.id.webView);

            // A null share or back listener hides its button rather than leaving it without
            // effect.
            if (this.shareClickListener == null) {
                shareButton.setVisibility(View.GONE);
            } else {
                shareButton.setOnClickListener(this.shareClickListener);
            }

            if (this.backClickListener != null) {
                backButton.setOnClickListener(this.backClickListener);
            } else {
                backButton.setVisibility(View.GONE);
            }

            goBackButton = (ImageButton) findViewById(R.id.web_btn_back);
            // Stays disabled until a page finishes with history to go back to.
            goBackButton.setEnabled(false);
            closeButton = (ImageButton) findViewById(R.id.web_btn_closed);
            reloadButton = (ImageButton) findViewById(R.id.web_btn_reflush);
            netButton = (ImageButton) findViewById(R.id.web_btn_net);

            goBackButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            reloadButton.setOnClickListener(this);
            netButton.setOnClickListener(this);

            webViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    L.i(url);
                    // tmall:// links are swallowed and not loaded
                    if (url.toLowerCase().startsWith("tmall://")) {
                    } else {
                        // Other URLs mark a load start and fall through to the default, which
                        // returns false so the WebView loads them itself.
                        updateLoadState(0);
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    L.i("onPageFinished " + url);
                    // If an error was shown first, updateLoadState keeps the failure title because
                    // errorShown is set.
                    updateLoadState(MSG_WEB_LOADINDEX_FINISH);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    L.i("onReceivedError " + failingUrl);
                    L.i("onReceivedError errorCode=" + errorCode + " description" + description + " failingUrl=" + failingUrl);
                    // Marks the failure in the title bar, then overlays the error layout with the
                    // WebView's description.
                    updateLoadState(MSG_WEB_LOADINDEX_ERROR);
                    showErrorPage(description);
                }

                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                    L.i("onReceivedHttpAuthRequest");
                }

            };

            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // Downloads are handed to whichever app handles a VIEW intent for the URL, not
                    // saved here.
                    Uri uri = Uri.parse(url);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    LockWebView.this.activity.startActivity(i);
                }
            });

            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(new AlertChromeClient());

            WebSettings webSettings = webView.getSettings();
            // JavaScript, window opening, DOM storage and databases are enabled for hosted pages;
            // a wide viewport with overview mode zooms the page out to fit the screen width.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Shows JavaScript alerts as a short centred toast with the app's title background instead of
     * a dialog.
     */
    private final class AlertChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // An empty alert is not shown but is still confirmed, and true is returned so no
            // default dialog appears.
            if (!TextUtils.isEmpty(message)) {
                Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                View v = toast.getView();
                if (v != null) {
                    v.setBackgroundResource(R.color.box_title_bg);
                    toast.setView(v);
                }
                toast.show();
            }
            result.confirm();
            return true;
        }
    }

    /**
     * Returns true when the back step was taken inside the WebView's history, so the caller can
     * skip its own back handling, and false when there is no history or no WebView.
     */
    public boolean handleBack() {
        boolean back = false;
        if (webView != null && webView.canGoBack()) {
            goBackInWebView();
            back = true;
        }
        return back;
    }
    
    /**
     * Going back leaves the error page: the flag moves to removeErrorOnReload, so the error layout
     * is removed when the previous page finishes.
     */
    private void goBackInWebView() {
        webView.goBack();
        goBackButton.setEnabled(webView.canGoBack());
        if (errorShown) {
            errorShown = false;
            removeErrorOnReload = true;
        }
    }
    
    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }
    
    /**
     * updateLoadState takes these states; it posts 0 to the handler on start, 2 on finish and
     * nothing on error.
     */
    private static final int MSG_WEB_LOADINDEX_START = 0;
    private static final int MSG_WEB_LOADINDEX_FINISH = 1;
    private static final int MSG_WEB_LOADINDEX_ERROR = 2;
    
    private StatusListener statusListener;
    
    private void updateLoadState(int state) {
        if (webView != null) {
            switch (state) {
            case MSG_WEB_LOADINDEX_START:
                if (titleView != null) {
                    titleView.setText("加载中...");
                }
                handler.sendEmptyMessage(MSG_WEB_LOADINDEX_START);
                break;
            case MSG_WEB_LOADINDEX_FINISH:
                // After an error, the failure title and the non-clickable state stay; only the
                // toolbar update, error removal and handler message run below.
                if (!errorShown) {
                    if (titleView != null) {
                        titleView.setText(title);
                    }
                    webView.setClickable(true);
                    if (needClearHistory) {
                        // Clearing here, after the first page of a load finishes, drops earlier
                        // sites so back stops at this page.
                        webView.clearHistory();
                        needClearHistory = false;
                        L.i("loadIndex " + webView.canGoBack() + " " + webView.canGoForward());
                    }
                }
                goBackButton.setEnabled(webView.canGoBack());
                if (removeErrorOnReload) {
                    removeErrorOnReload = false;
                    // The error layout was inflated as the last child, so removing the last child
                    // removes it.
                    webView.removeViewAt(webView.getChildCount() - 1);
                }
                // Drops any pending message 1 before posting 2, which hides the loading indicator
                // and informs the listener.
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                }
                handler.sendEmptyMessage(2);
                webView.requestFocus();
                break;
            case MSG_WEB_LOADINDEX_ERROR:
                if (needClearHistory) {
                    webView.clearHistory();
                    needClearHistory = false;
                }
                if (titleView != null) {
                    titleView.setText("加载失败");
                }
                // Taps stay blocked while the error is shown, and only an error-free finish
                // enables them again.
                webView.setClickable(false);
                break;
            default:
                break;
            }
        }
    }
    
    public static interface StatusListener {
        void onStatusChanged(int newStatus);
    }
    
    /**
     * Inflates the error layout into the WebView as its last child, which the load, back and
     * reload paths later remove.
     */
    private void showErrorPage(String msg) {
        if (webView != null) {
            errorShown = true;
            LayoutInflater.from(activity).inflate(R.layout.error, webView, true);
            ((TextView) webView.findViewById(R.id.webViewErrorMsg)).setText(msg);
            webView.setHorizontalScrollBarEnabled(false);
        }
    }
    
    /**
     * Shows or hides the flow overlay and routes its taps to the given listener, which may be
     * null.
     */
    public void showFlowView(boolean visible, OnClickListener backBtnClick) {
        View flowView = findViewById(R.id.web_flowView);
        if (flowView != null) {
            flowView.setVisibility(visible ? View.VISIBLE : View.GONE);
            flowView.setOnClickListener(backBtnClick);
        }
    }
    
    /**
     * Each call resets state for a new page: any error layout is removed at once, history is
     * marked for clearing on the next finish or error, and the start state is posted before the
     * request.
     */
    public void load(String title, String url, boolean post) {
        this.title = title;
        this.url = url;
        L.i("url=" + url);
        if (titleView != null) {
            titleView.setText(title);
        }
        if (errorShown && webView != null) {
            webView.removeViewAt(webView.getChildCount() - 1);
        }
        needClearHistory = true;
        errorShown = removeErrorOnReload = false;
        updateLoadState(MSG_WEB_LOADINDEX_START);
        try {
            if (post) {
                // posts the encrypted base parameters as the "data" form field
                byte[] data = ("data=" + ServerApi.encryptParam(DataPool.buildSignedBaseJson())).getBytes("UTF-8");
                webView.postUrl(this.url, data);
            } else {
                webView.loadUrl(this.url);
            }
        } catch (Exception e) {
            // A failure while building or sending the request, such as an encryption or encoding
            // error, shows the same error state as a failed page load.
            e.printStackTrace();
            updateLoadState(MSG_WEB_LOADINDEX_ERROR);
            showErrorPage("页面加载失败");
        }
    }
    
    /**
     * Stops loading, detaches the WebView from its parent and destroys it, then drops the WebView,
     * title, URL, back listener and activity references; afterwards updateLoadState and handleBack
     * do nothing.
     */
    public void release() {
        if (webView != null) {
            webView.stopLoading();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        webView = null;
        webViewClient = null;
        titleView = null;
        backButton = null;
        title = null;
        url = null;
        backClickListener = null;
        activity = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.web_btn_back:
            if (webView.canGoBack()) {
                goBackInWebView();
            }
            break;
        case R.id.web_btn_closed:
            if (closeClickListener != null) {
                closeClickListener.onClick(view);
            }
            break;
        case R.id.web_btn_reflush:
            if (webView != null) {
                // The error layout stays until the reloaded page finishes, and then it is removed.
                if (errorShown) {
                    errorShown = false;
                    removeErrorOnReload = true;
                }
                webView.reload();
            }
            break;
        case R.id.web_btn_net:
            AndroidUtils.openUrl(activity, url);
            break;
        default:
            break;
        }
    }

}
