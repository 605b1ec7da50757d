/*
 * Builds the invite-reward screen that MainActivity shows as a group view. Each constructor
 * inflates share_info into this layout and wires three buttons: back hands the view to
 * activity.removeGroupView, share opens ShareHelper's dialog, and invite list starts
 * InviteListActivity. The one-argument form adds a banner and hides the back button; the
 * two-argument form titles the screen from a RewardTask and hides the activity's bottom bar.
 */
package cn.eltelio.account.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.InviteListActivity;
import cn.eltelio.zqb.LifecycleCallback;
import cn.eltelio.zqb.MainActivity;

import unnamed.RewardTask;
import unnamed.ShareHelper;

public final class InviteShareView extends LinearLayout implements
		LifecycleCallback {
	private MainActivity activity;
	
	/**
	 * 主页面分享类型View
	 */
	public InviteShareView(MainActivity activity) {
		super(activity);
		this.activity = activity;

		// Inflating with this as root attaches share_info's children under this view, so the
		// findViewById lookups below only work after this call.
		LayoutInflater.from(activity).inflate(
				R.layout.share_info, this);
		
		RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.bannerLayout);
		this.activity.tracker.addBanner(bannerLayout, "2697632");
		
		((TextView) findViewById(R.id.titleBar_text)).setText("邀请奖励");

		final ImageButton leftButton = ((ImageButton) findViewById(R.id.titleBar_leftBtn));
		// INVISIBLE keeps the button's space in the title bar, and a hidden view gets no taps, so
		// its listener stays idle in this variant.
		leftButton.setVisibility(ImageButton.INVISIBLE);
		leftButton.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				InviteShareView.this.activity.removeGroupView(InviteShareView.this);
			}
		});
		
		Button share = ((Button) findViewById(R.id.share));
		share.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				ShareHelper.showShareDialog(activity);
			}
		});
		
		Button inviteList = ((Button) findViewById(R.id.inviteList));
		inviteList.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity,
						InviteListActivity.class));
			}
			
		});
	}
	
	/**
	 * 奖励类型View
	 */
	public InviteShareView(MainActivity activity, RewardTask taskVo) {
		super(activity);
		this.activity = activity;
		// Only the reward variant hides the bottom bar; taskVo must be non-null because its
		// taskName is read below.
		activity.setBottomBarVisible(false);
		
		LayoutInflater.from(activity).inflate(R.layout.share_info, this);

		TextView title = (TextView) findViewById(R.id.titleBar_text);
		// TextUtils.isEmpty is true for both null and "", so an unnamed task falls back to the
		// default title.
		if(TextUtils.isEmpty(taskVo.taskName)){
			title.setText("邀请奖励");
		}else{
			title.setText(taskVo.taskName);
		}
		
		final ImageButton leftButton = ((ImageButton) findViewById(R.id.titleBar_leftBtn));
		leftButton.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				activity.removeGroupView(InviteShareView.this);
			}
		});

		Button share = ((Button) findViewById(R.id.share));
		share.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				ShareHelper.showShareDialog(activity);
			}
		});
		
		Button inviteList = ((Button) findViewById(R.id.inviteList));
		inviteList.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity,
						InviteListActivity.class));
			}
			
		});
	}

	/**
	 * The lifecycle hooks are empty because this view starts nothing that needs stopping or
	 * releasing.
	 */
	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}
}
