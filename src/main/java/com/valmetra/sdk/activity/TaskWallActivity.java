/*
 * Hosts a task list web page inside a WebView and wraps it with a native header, a task-type popup
 * and a sliding tips bar. onCreate reads the user, channel and language from the launching intent
 * and stores them in shared AdConfig fields. It then either builds the screen or restarts itself
 * under a new locale. URL callbacks from the WebView drive the header title and the loading
 * dialog, and they send task-detail links to a separate activity. onResume fills the type popup
 * from a JSON request, and a choice in that popup reloads the list for that type.
 */
package com.valmetra.sdk.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valmetra.sdk.R;
import com.valmetra.sdk.activity.widget.LoadingDialog;
import com.valmetra.sdk.activity.widget.TaskTypePopup;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdConfig;
import unnamed.AdItem;
import unnamed.AppLogger;
import unnamed.HttpClient2;
import unnamed.JsonResponseListener;
import unnamed.StreamUtils;
import unnamed.StringUtils2;
import unnamed.ToastUtil;

/**
 * One instance serves as the click listener for the header and tips buttons, and as the item and
 * dismiss listener of the type popup.
 */
public class TaskWallActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
	WebView webView;
	
	Button typeButton;
	TextView titleText;
	ImageView titleIcon;
    LoadingDialog loadingDialog = null;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, which later ACTION_MOVE events are measured
     * against.
     */
    int touchDownX, touchDownY;
    private LinearLayout tipsLayout;
    
	private TaskTypePopup taskTypePopup;

	private String language;

	private Button feedbackButton, helpButton;

	private ImageButton backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adwall_activity_task_wall);
        
		
		String userId = getIntent().getStringExtra(AdConfig.KEY_USER_ID);
		String channel = getIntent().getStringExtra(AdConfig.KEY_CHANNEL);
		language = getIntent().getStringExtra(AdConfig.KEY_LANGUAGE);
		if(StringUtils2.isEmpty(language)){
			language=AdConfig.DEFAULT_LANGUAGE;//默认语言
		}
		// Without a user id the screen cannot work, so the dialog's only button finishes the
		// activity. The return happens before any view is looked up, so webView stays null;
		// onDestroy's null check relies on that.
		if(StringUtils2.isEmpty(userId)){
			AlertDialog.Builder builder =new AlertDialog.Builder(TaskWallActivity.this);
	        builder.setTitle(getResources().getString(R.string.offwow_dialog_title))
	        .setMessage(getResources().getString(R.string.offwow_dialog_msg))
	        .setPositiveButton(getResources().getString(R.string.offwow_dialog_btn), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.dismiss();
	            	finish();
	            }
	        });
	        builder.create().show();
	        return;
        }
		// A missing channel falls back to the value AdConfig derives from this context.
		if(StringUtils2.isEmpty(channel)){
			channel = AdConfig.getChannel(this);
        }
		AdConfig.getChannel(this);
		// These are static fields, so other screens read them, and the restart intent below reads
		// them back.
		AdConfig.userId=userId;
		AdConfig.channel=channel;
		
        webView = (WebView) findViewById(R.id.adVer_webView);
        typeButton = (Button) findViewById(R.id.adVer_type);
        titleText = (TextView) findViewById(R.id.adVer_comm_title);
        titleIcon = (ImageView) findViewById(R.id.img_title_icon);
        backButton = (ImageButton)findViewById(R.id.adVer_comm_back);
        feedbackButton = (Button)findViewById(R.id.tip_btn_ideaback);
        helpButton = (Button)findViewById(R.id.tip_btn_help);
        tipsLayout = (LinearLayout)findViewById(R.id.tips_view);
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setPluginsEnabled(true);
        
        mWebSettings.setPluginState(WebSettings.PluginState.ON);

        mWebSettings.setSupportZoom(false);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSavePassword(true);
        mWebSettings.setSaveFormData(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDomStorageEnabled(true);

        
        webView.setWebChromeClient(new WebChromeClient());

        // The first load passes -1 as the type id. Later loads use the id of the item picked in
        // the popup.
        webView.loadUrl(AdConfig.getTaskListUrl(-1));
        // Registers this activity as a script object that the page sees under the name "wst".
        webView.addJavascriptInterface(this, "wst");

        AppLogger.log("", "OffWowContants.CURR_LANGUAGE:" + AdConfig.currentLanguage + " == "+AdConfig.LANGUAGE_HK+" == "+AdConfig.DEFAULT_LANGUAGE);
        // A switch happens only when the requested language differs from the current one and is
        // not the default. Any such language sets the locale to Traditional Chinese. Example:
        // current is the default and "x" is requested, so the locale becomes Traditional Chinese
        // and the activity restarts.
        if(AdConfig.currentLanguage.equals(language)
        	|| language.equals(AdConfig.DEFAULT_LANGUAGE)){
        	
        }else{
        	AdConfig.currentLanguage = language;
        	//切换语言
        	 Configuration config = getResources().getConfiguration();
        	    Resources resources = getResources();
        	    DisplayMetrics dm = resources.getDisplayMetrics();
        	    
        	    config.locale = Locale.TRADITIONAL_CHINESE;
        	    resources.updateConfiguration(config, dm);
        	    
        	    // The restarted instance gets the same user, channel and language. Because
        	    // currentLanguage was already updated, it takes the empty branch and does not
        	    // loop. This instance keeps running onCreate after finish() and attaches its
        	    // listeners anyway.
        	    Intent refreshIntent=new Intent(getApplicationContext(), TaskWallActivity.class);
                refreshIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                refreshIntent.putExtra(AdConfig.KEY_USER_ID, AdConfig.userId);
                refreshIntent.putExtra(AdConfig.KEY_CHANNEL, AdConfig.channel);
                refreshIntent.putExtra(AdConfig.KEY_LANGUAGE,  language);
                finish();
                startActivity(refreshIntent);
        }
		
		typeButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

            	// Detail links open TaskDetailsActivity with request code 10, and onActivityResult
            	// reloads the list when it returns. Every other link is loaded into this same
            	// WebView. Returning true stops the WebView from also handling the URL itself.
            	if(url.contains("getTaskDetail")){
            		Intent intent = new Intent(TaskWallActivity.this, TaskDetailsActivity.class);
            		intent.putExtra("url", url);
            		startActivityForResult(intent, 10);
            	}else{
            		webView.loadUrl(url);
            	}
            	 
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            	if(loadingDialog!=null)
            		loadingDialog.dismiss();
            	// Clearing history on the list page makes canGoBack false there, so goBack
            	// finishes the activity instead of returning to earlier pages.
            	if(url.contains("mobileList.do")){
            		view.clearHistory();
            	}
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	AppLogger.log("TaskWallActivity onPageStarted", url);
            	// The history page hides the type button and icon and sets a fixed title. The list
            	// page restores them. Any other URL leaves the header unchanged.
            	if(url.contains("mobileHistoryList.do")){
            		typeButton.setVisibility(View.INVISIBLE);
            		titleIcon.setVisibility(View.GONE);
            		titleText.setText("任务记录");
            	}else if(url.contains("mobileList.do")){
            		AppLogger.log("TaskWallActivity", url);
            		typeButton.setVisibility(View.VISIBLE);
            		titleIcon.setVisibility(View.VISIBLE);
            		titleText.setText(getResources().getString(R.string.offwow_headTitle));
            	}
            	// The dialog is created once and reused. It is shown at every page start and
            	// dismissed at every page finish.
            	if(loadingDialog==null)
            		loadingDialog = new LoadingDialog(TaskWallActivity.this);
            	loadingDialog.show()  ;
            }

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling means any page with a certificate error is not loaded.
				handler.cancel();
			}
        });
        
        // Hide the tips bar on a downward swipe, show it on an upward swipe
        webView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int curY = (int) event.getRawY();
				int curX = (int) event.getRawX();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchDownX = (int) event.getRawX();
					touchDownY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					// A move counts as vertical only if it drifts under 10 px sideways. Example:
					// down at (100,200), move to (104,210) gives dy=10>7 and dx=4, so the tips bar
					// hides; moving to (104,190) gives dy=-10, so it shows.
					if ((curY - touchDownY) > 7
							&& Math.abs(touchDownX - curX) < 10) {
						hideTips();
					} else if ((curY - touchDownY) < -7
							&& Math.abs(touchDownX - curX) < 10) {
						showTips();
					}
					break;
				}
				// Returning false lets the WebView still receive the touch and scroll.
				return false;
			}
        });
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.adVer_type){
			// When the text lacks the "all" label, it holds a type title plus the up marker, so
			// only the marker is swapped for the down one. Otherwise the fixed down label is set.
			// The popup opens only once onResume has loaded it.
			if(typeButton.getText().toString().indexOf(getResources().getString(R.string.offwow_type_all))==-1){
				typeButton.setText(typeButton.getText().toString().replace(getResources().getString(R.string.offwow_type_shape_up), getResources().getString(R.string.offwow_type_shape_dowm)));
	    	}else{
	    		typeButton.setText(getResources().getString(R.string.offwow_type_dowm));
	    	}
	    	if(taskTypePopup != null)taskTypePopup.show(v);
		}else if(v.getId() == R.id.tip_btn_ideaback){
			Intent intent = new Intent(this, HelpActivity.class);
    		intent.putExtra("url", AdConfig.getFeedbackUrl());
    		startActivity(intent);
		}else if(v.getId() == R.id.tip_btn_help){
			Intent intent = new Intent(this, HelpActivity.class);
    		// The raw help resource is read into a string and passed as the "url" extra. The hk
    		// variant is used only when currentLanguage equals LANGUAGE_HK.
    		intent.putExtra("url", StreamUtils.readString(getResources().openRawResource((AdConfig.currentLanguage.equals(AdConfig.LANGUAGE_HK)?R.raw.help_hk:R.raw.help))));
    		startActivity(intent);
		}else if(v.getId() == R.id.adVer_comm_back){
			goBack();
		}
	}
	
	/**
	 * Shared by the header back button and the system back key: step back in page history if
	 * possible, otherwise close the screen.
	 */
	private void goBack(){
		if(webView != null && webView.canGoBack()){
    		webView.goBack();
    	}else{
    		finish();
    	}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The new text is the item title plus the up marker. Because of that, the onDismiss
		// triggered below finds no down marker and leaves the text unchanged.
		AdItem item = taskTypePopup.getItem(position);
		AppLogger.log("TaskWallActivity", item.getTitle());

		typeButton.setText(item.getTitle()+getResources().getString(R.string.offwow_type_shape_up));
        webView.loadUrl(AdConfig.getTaskListUrl(item.getId()));
        
        if(taskTypePopup != null)taskTypePopup.dismiss();
	}
	
	@Override  
	protected void onDestroy() {  
		super.onDestroy();
		// webView can be null here when onCreate returned early for a missing user id. It is set
		// to null after destroy so later callbacks that check it skip it.
		if(webView != null){
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	} 

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(webView != null) webView.saveState(outState);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The popup is built only after the request succeeds. After an error it stays null, so the
		// request runs again on the next resume.
		if(taskTypePopup==null){
			HttpClient2.request(AdConfig.getTaskTypeUrl(), new JsonResponseListener(new JsonResponseListener.ResultCallback() {
				@Override
				public void onSuccess(String data) {
					taskTypePopup = new TaskTypePopup(TaskWallActivity.this);
					taskTypePopup.setOnItemClickListener((AdapterView.OnItemClickListener) TaskWallActivity.this);
					taskTypePopup.setOnDismissListener((PopupWindow.OnDismissListener) TaskWallActivity.this);
					if(!StringUtils2.isEmpty(data)){
						JSONArray items;
						try {
							items = new JSONArray(data);
							// A fresh AdItem is created after each add because the previous object
							// now belongs to the popup. The hk name goes into subtitle and the hk
							// image into url. A JSON error keeps the items added before it.
							AdItem adItem = new AdItem();
							for(int i =0;i<items.length();i++){
								JSONObject jsontTemp = items.optJSONObject(i);
								adItem.setId(jsontTemp.optInt("task_effect_id", 0));
								adItem.setTitle(jsontTemp.optString("task_effect_name", ""));
								adItem.setSubtitle(jsontTemp.optString("task_effect_name_hk", ""));
								adItem.setImageUrl(jsontTemp.optString("mobile_tab_img", ""));
								adItem.setUrl(jsontTemp.optString("mobile_tab_img_hk", ""));
								taskTypePopup.addItem(adItem);
								adItem = new AdItem();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onError(String msg) {
					ToastUtil.show(TaskWallActivity.this, msg);
				}
			}));
		}
	}
	
    ObjectAnimator hideAnimator;
    ObjectAnimator showAnimator;
    private boolean tipsVisible = true;
    
    /**
     * Does nothing while the hide animation is running or the bar is already visible. The flag
     * flips before animating, so the many MOVE events of one swipe start only one animation.
     * Example: bar at y=1080 with height 80 slides up to 1000 over 500 ms.
     */
    public final void showTips() {
        if (hideAnimator != null && hideAnimator.isRunning()) {
        	return;
        }
        if (tipsVisible) {
        	return;
        }
    	tipsVisible = true;
        showAnimator = ObjectAnimator.ofFloat(tipsLayout, "y", tipsLayout.getY(), tipsLayout.getY() - tipsLayout.getHeight()).setDuration(500);
        showAnimator.start();
    }
    
    /**
     * Mirror of showTips: skips while showing or already hidden, then slides the bar down by its
     * height. Example: 1000 becomes 1080.
     */
    public final void hideTips() {
        if (showAnimator != null && showAnimator.isRunning()) {
        	return;
        }
        if (!tipsVisible) {
        	return;
        }
    	tipsVisible = false;
        hideAnimator = ObjectAnimator.ofFloat(tipsLayout, "y", tipsLayout.getY(), tipsLayout.getY() + tipsLayout.getHeight()).setDuration(500);
        hideAnimator.start();
    }

	@Override
	public void onDismiss() {
		// Turns the down marker that onClick set back into the up marker when the popup closes
		// without a pick.
		if(typeButton.getText().toString().contains(getResources().getString(R.string.offwow_type_shape_dowm))){
			typeButton.setText(typeButton.getText().toString().replace(getResources().getString(R.string.offwow_type_shape_dowm), getResources().getString(R.string.offwow_type_shape_up)));
		}
	}

	private boolean reserved = false;

	@Override  
    protected void onActivityResult (int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data);  
        AppLogger.log("", "onActivityResult");
        webView.reload();
    }
}
