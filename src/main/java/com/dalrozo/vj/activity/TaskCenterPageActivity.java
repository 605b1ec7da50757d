/*
 * Shows one task's detail card: initData reads the task from the extra "qdidata" and its id from
 * "rid", then setListeners fills the header and shows either the time-award panel or the
 * browse-award panel, chosen by the reward type. The read button forwards the same intent to
 * TaskInfoActivity, and the share button opens ShareHelper's options. A child result of 5000 makes
 * this page return 1000 and close. A configuration change inflates the layout again and reruns the
 * binding and filling steps from the task that is already held.
 */
package com.dalrozo.vj.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.vj.model.ListTask;
import com.dalrozo.vj.model.TaskReward;
import com.dalrozo.vj.net.ImageLoader;
import com.dalrozo.vj.utils.DecimalUtils;
import com.dalrozo.vj.utils.ResUtils;
import com.dalrozo.vj.utils.ShareHelper;

public class TaskCenterPageActivity extends BaseActivity{

	private TextView titleView;
	private LinearLayout bottomLayout;
	private ImageView headImage;
	private TextView taskTitle;
	/**
	 * Task taken from the extra "qdidata" in initData; the header, both reward panels and the
	 * share helper are all filled from it.
	 */
	private ListTask taskData;
	private String taskId;
	/**
	 * Incoming intent, kept so the read button can send it on, extras included, to
	 * TaskInfoActivity.
	 */
	private Intent intent;
	private LinearLayout timeLayout;//由于任务类型的不同所布局
	private LinearLayout browseLayout;//由于任务类型的不同所布局
	private LinearLayout timeAwardLayout; //时间奖励 
	private LinearLayout browseInfoLayout; //浏览信息
	private TextView timeAwardText,revenueText,rewardText,award1Text,award2Text,browse1Text;//字段信息
	private LinearLayout readLayout,shareLayout,timeRevenueLayout;
	private RelativeLayout backLayout;//返回按钮
	/**
	 * Reward options taken from taskData.getDtOption() on each setListeners call; their type picks
	 * the panel and their click count goes into the hint text.
	 */
	private TaskReward taskReward;
	
	private TextView timeAwardUnit,timeRevenueUnit,revenueUnit,rewardUnit,timeRevenueText,timeRevenueLabel; //单位与收益
	
	/**
	 * Created again on every setListeners call, so after a configuration change the share button
	 * uses a new instance.
	 */
	ShareHelper shareHelper;
	private String TAG="TaskCenterPageActivity";

	@Override
	public int getLayoutId() {
		return ResUtils.getLayoutId(this, "vj_activity_taskcenter_page");
	}
	@Override
	public void initViews() {
		bindViews();
	}
	private void bindViews() {
		backLayout=(RelativeLayout)findViewById(ResUtils.getId(this,"back"));
		titleView=(TextView)findViewById(ResUtils.getId(this,"title"));
		bottomLayout=(LinearLayout)findViewById(ResUtils.getId(this,"bottomlinear"));
		headImage=(ImageView)findViewById(ResUtils.getId(this,"taski_headimg"));
		taskTitle=(TextView)findViewById(ResUtils.getId(this,"taski_title"));
		timeLayout=(LinearLayout)findViewById(ResUtils.getId(this,"taski_linear_time"));
		timeAwardText=(TextView)findViewById(ResUtils.getId(this,"taski_time_award"));
		browseLayout=(LinearLayout)findViewById(ResUtils.getId(this,"taski_linear_browse"));
		timeAwardLayout=(LinearLayout)findViewById(ResUtils.getId(this,"taskinfo_time_award"));
		browseInfoLayout=(LinearLayout)findViewById(ResUtils.getId(this,"taskinfo_browse"));
		revenueText=(TextView)findViewById(ResUtils.getId(this,"taski_reveune"));
		timeRevenueText=(TextView)findViewById(ResUtils.getId(this,"taski_time_reveune"));
		timeRevenueLabel=(TextView)findViewById(ResUtils.getId(this,"taski_time_reveune_tv"));
		rewardText=(TextView)findViewById(ResUtils.getId(this,"taski_reward"));
		award1Text=(TextView)findViewById(ResUtils.getId(this,"tv_award1"));
		award2Text=(TextView)findViewById(ResUtils.getId(this,"tv_award2"));
		browse1Text=(TextView)findViewById(ResUtils.getId(this,"tv_browse1"));
		readLayout=(LinearLayout)findViewById(ResUtils.getId(this,"linear_read"));
		shareLayout=(LinearLayout)findViewById(ResUtils.getId(this,"linear_share"));
		timeRevenueLayout=(LinearLayout)findViewById(ResUtils.getId(this,"linear_time_reveune"));
		timeAwardUnit=(TextView)findViewById(ResUtils.getId(this,"taski_time_award_unit"));
		timeRevenueUnit=(TextView)findViewById(ResUtils.getId(this,"taski_time_reveune_unit"));
		revenueUnit=(TextView)findViewById(ResUtils.getId(this,"taski_reveune_unit"));
		rewardUnit=(TextView)findViewById(ResUtils.getId(this,"taski_reward_unit"));
	}
	@Override
	public void initData() {
		
		intent=getIntent();
		// Extras must be read before setListeners, because every step there reads taskData.
		taskData=(ListTask)intent.getSerializableExtra("qdidata");
		taskId=intent.getStringExtra("rid");
		setListeners();
	}
	/**
	 * 设置监听
	 */
	private void setListeners() {

		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		bindHeader();
		taskReward = taskData.getDtOption();
		// Only the exact string "1" selects the time-award panel; every other type value shows the
		// browse-award panel.
		if (taskReward.getType().equals("1")) { //时间奖励
			showTimeAward();
		}else {
			showBrowseAward();
		}
		shareHelper = new ShareHelper();
		// The string names the resource passed to ShareHelper for this page; the same call in
		// TaskInfoActivity passes "vj_taskinfo_weibo".
		shareHelper.initShareView(this, taskData, taskId, "vj_centerpage_weibo");
		
		// Both buttons route to this activity's onClick, which tells them apart by view id.
		shareLayout.setOnClickListener(this);
		readLayout.setOnClickListener(this);
		
	}

	/**
	 * 绑定头部信息
	 */
	private void bindHeader() {
		ImageLoader.loadImage(headImage, taskData.getIcon(), this);
		taskTitle.setText(taskData.getTitle()); //任务标题
	}
	/**
	 * 时间奖励任务
	 */
	private void showTimeAward() {
		// The two panel pairs are set as exact opposites, so only one reward layout is visible at
		// a time.
		timeLayout.setVisibility(View.VISIBLE);
		browseLayout.setVisibility(View.GONE);
		timeAwardLayout.setVisibility(View.VISIBLE);
		browseInfoLayout.setVisibility(View.GONE);
		timeAwardText.setText(taskReward.getTimeAward());//时间奖励
		award1Text.setText(taskReward.getAwardTip()); //奖励提示
		award2Text.setText(buildForwardHint(taskReward.getClickCount())); //转发提示
		// The share revenue string decides the second figure: "0" shows the reward's maximum
		// revenue under the label 最高收益, and any other value such as "1.5" is shown itself under
		// 转发奖励.
		String fm = taskData.getShareRevenue();
		if (fm.equals("0")) {
			timeRevenueLabel.setText("最高收益:");
			this.timeRevenueText.setText(DecimalUtils.formatTwoDecimals(taskReward.getMaxRevenue()));//最高收益
		}else{
			timeRevenueLabel.setText("转发奖励:");
			this.timeRevenueText.setText(DecimalUtils.formatTwoDecimals(fm));//转发奖励
		}
		// The per-click unit gets "/次" appended; the total-revenue unit is the bare unit shared
		// through QdiActivity.rewardUnit.
		timeAwardUnit.setText(QdiActivity.rewardUnit+"/次");
		timeRevenueUnit.setText(QdiActivity.rewardUnit);
	}
	/**
	 * 计次浏览任务
	 */
	private void showBrowseAward() {
		timeLayout.setVisibility(View.GONE);
		browseLayout.setVisibility(View.VISIBLE);
		timeAwardLayout.setVisibility(View.GONE);
		browseInfoLayout.setVisibility(View.VISIBLE);
		revenueText.setText(DecimalUtils.formatTwoDecimals(taskData.getShareRevenue())); //转发奖励
		rewardText.setText(DecimalUtils.formatTwoDecimals(taskData.getBrowserReward())); //浏览奖励
		browse1Text.setText(buildFirstForwardHint(taskReward.getClickCount())); //转发奖励提示
		revenueUnit.setText(QdiActivity.rewardUnit);
		rewardUnit.setText(QdiActivity.rewardUnit+"/次");
	}
	/**
	 * 第一次转发设置详细提示
	 */
	private SpannableString buildFirstForwardHint(String string) {
		
		// Two spans use the same red color: one on the click count, one on the phrase 转后即删无奖励.
		String strString = "首次转发后好友点击满"+string+"次获得转发奖励，每次点击有浏览奖励，转后即删无奖励，点击越多浏览奖励越高。";
		SpannableString spanString = new SpannableString(strString);
		ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(getResources().getColor(ResUtils.getColorId(this, "vj_textred")));
		// The span starts at the first occurrence of the count and is one character long, so with
		// count "5" that digit is red, but with "20" only the "2" is.
		spanString.setSpan(foregroundSpan, strString.indexOf(string), strString.indexOf(string)+1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		//颜色变化
		ForegroundColorSpan foregroundSpanred = new ForegroundColorSpan(getResources().getColor(ResUtils.getColorId(this, "vj_textred")));
		// The span is seven characters long, the exact length of 转后即删无奖励, so the whole phrase
		// turns red.
		spanString.setSpan(foregroundSpanred, strString.indexOf("转后即删无奖励"), strString.indexOf("转后即删无奖励")+7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		return spanString;
	}

	/**
	 * 时间转发设置详细提示
	 */
	private SpannableString buildForwardHint(String string) {
		
		// Built the same way as buildFirstForwardHint, but with the time-task wording.
		String strString = "此任务转发后规定好友点击满"+string+"次才能获得浏览奖励，转发后请勿删除，保留时间越长、点击越多则奖励越高";
		SpannableString spanString = new SpannableString(strString);
		ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(getResources().getColor(ResUtils.getColorId(this, "vj_textred")));
		spanString.setSpan(foregroundSpan, strString.indexOf(string), strString.indexOf(string)+1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		//颜色变化
		ForegroundColorSpan foregroundSpanred = new ForegroundColorSpan(getResources().getColor(ResUtils.getColorId(this, "vj_textred")));
		// The span is seven characters long, matching 转发后请勿删除.
		spanString.setSpan(foregroundSpanred, strString.indexOf("转发后请勿删除"), strString.indexOf("转发后请勿删除")+7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		return spanString;
	}

	//控件点击事件
	@Override
	public void onClick(View v) {
		// Ids are looked up by name through ResUtils on each click; the two checks are
		// independent, and a given view matches at most one.
		if (v.getId()==ResUtils.getId(this, "linear_read")) {
			// setClass changes only the target of the kept intent, so "qdidata" and "rid" reach
			// TaskInfoActivity unchanged.
			intent.setClass(this, TaskInfoActivity.class);
			startActivity(intent);
		}
		if (v.getId()==ResUtils.getId(this, "linear_share")) {
			shareHelper.showShareOptions(this, taskData);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child result of 5000 is passed up as 1000 and this page closes; other codes are
		// ignored.
		if (resultCode==5000) {
			setResult(1000);
			finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The view fields still point at the old hierarchy, so bindViews must follow
		// setContentView before setListeners writes to them; initData is not rerun, so the intent
		// is not read again.
		setContentView(ResUtils.getLayoutId(this, "vj_activity_taskcenter_page"));
		bindViews();
		setListeners();
	}
}
