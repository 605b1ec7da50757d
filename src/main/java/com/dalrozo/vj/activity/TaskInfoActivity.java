/*
 * Shows a task's reward summary and loads its share link in a WebView. initData reads the same
 * "qdidata" and "rid" extras as the task center page, then setupContent sets the reward labels
 * from the job and task types, sets up the WebView, and wires the header share button and the back
 * button. Result codes 2000, 4000 and 5000 from child screens each make this page return 1000 and
 * close. A configuration change inflates the layout again and reruns bindViews and setupContent.
 */
package com.dalrozo.vj.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.vj.listener.ActivityCallback;
import com.dalrozo.vj.model.ListTask;
import com.dalrozo.vj.utils.ResUtils;
import com.dalrozo.vj.utils.ShareHelper;

public class TaskInfoActivity extends BaseActivity implements ActivityCallback {
	
	
	private WebView webView;
	private TextView shareRevenueText,browserRewardText,shareText,titleText,shareUnitText,unitText,incrementText;
	private Intent intent;
	private ListTask taskData;
	private RelativeLayout backLayout;
	private LinearLayout headShareLayout,incrementLayout;

	private ShareHelper shareHelper;
	private String taskId;
	
	@Override
	public int getLayoutId() {
		return ResUtils.getLayoutId(this, "vj_activity_taskinfo");
	}
	
	@Override
	public void initViews() {
		bindViews();
	}

	private void bindViews() {
		webView=(WebView)findViewById(ResUtils.getId(this,"webview"));
		shareRevenueText=(TextView)findViewById(ResUtils.getId(this,"share_reveune"));
		browserRewardText=(TextView)findViewById(ResUtils.getId(this,"browser_reward"));
		shareText=(TextView)findViewById(ResUtils.getId(this,"share"));
		backLayout=(RelativeLayout)findViewById(ResUtils.getId(this,"back"));
		titleText=(TextView)findViewById(ResUtils.getId(this,"title"));
		shareUnitText=(TextView)findViewById(ResUtils.getId(this,"shareunit"));
		unitText=(TextView)findViewById(ResUtils.getId(this,"unit"));
		incrementText=(TextView)findViewById(ResUtils.getId(this,"increment"));
		incrementLayout=(LinearLayout)findViewById(ResUtils.getId(this,"increment_l"));
		headShareLayout=(LinearLayout)findViewById(ResUtils.getId(this,"head_share"));
	}

	private void setupContent() {
		// Units are written only when the shared unit is set; otherwise the layout's own text
		// stays.
		if (QdiActivity.rewardUnit!=null) {
			shareUnitText.setText(QdiActivity.rewardUnit);
			unitText.setText(QdiActivity.rewardUnit+"/次");;
		}
		titleText.setText("任务详情");
		// With no task, the labels and the web page are skipped, but the share and back buttons
		// are still wired, and the share helper receives a null task.
		if (taskData!=null) {
			String jobType = taskData.getJobType();
			String taskType=taskData.getTaskType();
			// jobType "0" shows no amounts and the label 友情转发. Otherwise taskType "0" shows the
			// amounts with the label 立即转发 and maybe the step rate, and "1" shows the amounts with
			// the label 再分享. Any other taskType leaves the layout's texts.
			if (jobType.equals("0")) {
				shareRevenueText.setText("");
				browserRewardText.setText("");
				shareText.setText("友情转发");
				incrementLayout.setVisibility(View.GONE);
			}else {
				if (taskType.equals("0")) {
					shareRevenueText.setText(taskData.getShareRevenue()); //转发奖励
					browserRewardText.setText(taskData.getBrowserReward()); //浏览奖励
					shareText.setText("立即转发");
					//阶梯信息
					if (taskData.getExpLvPercent()!=null) {
						if (taskData.getExpLvPercent().equals("0")) {
							incrementLayout.setVisibility(View.GONE);
						}else {
							incrementLayout.setVisibility(View.VISIBLE);
							incrementText.setText(taskData.getExpLvPercent());
						}
					}
				}else if (taskType.equals("1")) {
					shareRevenueText.setText(taskData.getShareRevenue()); //转发奖励
					browserRewardText.setText(taskData.getBrowserReward()); //浏览奖励
					shareText.setText("再分享");
					incrementLayout.setVisibility(View.GONE);
				}
				
			}
			
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);//支持Js
			webSettings.setUseWideViewPort(true); //任意比例缩放
			webSettings.setLoadWithOverviewMode(true); //任意比例缩放
			webView.requestFocusFromTouch();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			// 缩小网页到屏幕的大小，使页面全盘浏览
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			// trim drops surrounding whitespace so padding in the stored link does not end up in
			// the loaded URL.
			webView.loadUrl(taskData.getShareLinkUrl().trim());
			webView.setWebViewClient(new WebViewClient() {
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			      
			        // Loading the link in the same view and returning true keeps every followed
			        // link inside this page.
			        view.loadUrl(url);
			        return true;
			    }
			    @Override
			    public void onPageFinished(WebView view, String url) {
			        // Image loading is switched on only after a page finishes, and only if it is
			        // currently off.
			        if (!webView.getSettings().getLoadsImagesAutomatically()) {
			            webView.getSettings().setLoadsImagesAutomatically(true);
			        }
			    }

			});
			
		}
		
		shareHelper = new ShareHelper();
		// A new helper is built on each setupContent call; the header share click below uses it.
		shareHelper.initShareView(this, taskData, taskId, "vj_taskinfo_weibo");
		headShareLayout.setVisibility(View.VISIBLE);
		headShareLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A user the wall has no profile of (is_register "0") fills it in first; its result 2000
				// closes this page (onActivityResult).
				if (QdiActivity.pageInfo != null && "0".equals(QdiActivity.pageInfo.getIsRegistered())) {
					startActivityForResult(new Intent(TaskInfoActivity.this, UserInfoActivity.class), 2000);
				} else {
					shareHelper.showShareOptions(TaskInfoActivity.this,taskData);
				}
			}
		});
		
		
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	
	}

	
	@Override
	public void initData() {
		busy = true;
		intent=getIntent();
		taskData=(ListTask)intent.getSerializableExtra("qdidata");
		
		taskId = intent.getStringExtra("rid");
		setupContent();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// busy is set again here, as in initData, before the content is rebuilt.
		busy = true;
		setContentView(ResUtils.getLayoutId(this, "vj_activity_taskinfo"));
		
		bindViews();
		setupContent();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three codes end the same way: this page returns 1000 to its caller and closes. Any
		// other code leaves it open.
		if (resultCode==2000) {
			setResult(1000);
			finish();
		}else if (resultCode==4000) {
			setResult(1000);
			finish();
		}else if (resultCode==5000) {
			setResult(1000);
			finish();
		}
	}

}
