/*
 * Builds the home screen: four tab headers over a ViewPager, a cursor under the tabs and a shared
 * title bar whose text and buttons change per tab. The pager, tab clicks and onPageSelected all go
 * through getPage. getPage creates each page once, caches it in a field and refreshes it on every
 * visit. Page 2 is a ZQBWebView whose back state and title are mirrored into this title bar. Its
 * JavaScript bridge opens a share dialog and reports completed shares to the server, as
 * ActiveWebView does, but with fewer platforms. The cursor is measured lazily after layout and
 * animated between tab positions. onDestroy releases the web view.
 */
package cn.eltelio.account.view;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.eltelio.fx.R;
import cn.eltelio.zqb.LifecycleCallback;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.network.ApiCallback2;
import cn.eltelio.network.ServerApi;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.util.HashMap;

import unnamed.DialogMessage;
import unnamed.ShareHelper;

public class HomeView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener, LifecycleCallback {
	private OnClickListener shareListener,searchListener,refreshListener;
	/**
	 * Package-private so the page-2 refresh callback can install it; it calls goBack on webView.
	 */
	OnClickListener backListener;
	private RewardTaskView taskView;
	private HomePageView fxPage,gamePage;
	/**
	 * Null until page 2 is first shown, and set back to null if its setup throws, so the next
	 * visit retries.
	 */
	ZQBWebView webView;

	public HomeView(MainActivity activity) {
		super(activity);
		this.activity = activity;
		LayoutInflater.from(activity).inflate(R.layout.home, this, true);
		// A tab's index in textIds is its pager position. selectedIcons and unselectedIcons are
		// parallel to it, and the pager count is its length, 4.
		textIds = new int[] { R.id.head_recommend, R.id.head_task, R.id.head_active, R.id.head_game };
		selectedIcons = new int[] { R.drawable.head_icon_recommend_pressed, R.drawable.head_icon_task_pressed,
				R.drawable.head_icon_active_pressed, R.drawable.head_icon_game_pressed };
		unselectedIcons = new int[] { R.drawable.head_icon_recommend_normal, R.drawable.head_icon_task_normal,
				R.drawable.head_icon_active_normal, R.drawable.head_icon_game_normal };
		for (int i = 0; i < textIds.length; i++) {
			View tab = findViewById(textIds[i]);
			// onClick reads this index back to pick the pager page.
			tab.setTag(i);
			tab.setOnClickListener(this);
			// Every tab starts unselected; onPageSelected(0) at the end of the constructor selects
			// the first one.
			setTabSelected(i, false);
		}
		cursor = findViewById(R.id.cursorView);
		// not measured yet (updateCursor)
		cursorX = -1;
		shareListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareHelper.showShareDialog(HomeView.this.activity);
			}
		};
		searchListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeView.this.activity.startSearch();
			}
		};
		refreshListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only installed on the title bar once webView exists, so this does not run
				// against a null web view.
				webView.reload();
			}
		};
		backListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.goBack();
			}
		};
		pager = (ViewPager) findViewById(R.id.home_pager);
		// Pages come from getPage's cached instances. destroyItem only detaches a page from the
		// container, so the same object is added again when the pager returns to it.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return textIds.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = getPage(position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(this);
		// Called directly so the first tab is highlighted and its title bar set up. Since
		// currentPage is already 0, no cursor animation runs.
		onPageSelected(0);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
		// Only the web view is released here; it is null if page 2 was never opened or its setup
		// failed.
		if (webView != null) {
			webView.onDestroy();
		}
	}

	/**
	 * Returns the cached page for a position, creating it on first use, and reloads or refreshes
	 * it on every call. Any position other than 1, 2 or 3 gets the first page.
	 */
	synchronized private View getPage(int position) {
		View page = null;
		switch (position) {
		case 1:
	           if (this.taskView == null) {
	        	   this.taskView=new RewardTaskView(activity);
	        	}
	           this.taskView.loadData();
	           page=taskView;
			break;
		case 2:
			  if (this.webView == null) {
				  if (this.webView == null) {
					// The web view's own title bar is hidden; onRefresh below copies its back
					// state and page title into HomeView's title bar instead.
					this.webView = new ZQBWebView(activity, "玩家互动广场", ServerApi.getInteractiveUrl(), true);
					this.webView.markPageReady();
					this.webView.hideTitleBar();
					this.webView.unlockOrientation();
					webView.setRefreshListener(new ZQBWebView.RefreshListener() {
						@Override
						public void onRefresh() {
							ImageButton leftButton = (ImageButton) findViewById(R.id.titleBar_leftBtn);
							// Only update the title bar while page 2 is showing, so other tabs keep
							// theirs.
							if (HomeView.this.currentPage == 2) {
								leftButton.setVisibility(webView.canGoBack() ? VISIBLE : INVISIBLE);
								leftButton.setOnClickListener(backListener);
								((TextView) findViewById(R.id.titleBar_text)).setText(webView.getPageTitle());  
							}
						}
					  });
					// When goBack reports false because there is no history left, the web view is
					// passed to activity.removeGroupView.
					webView.setLeftClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!webView.goBack()) {
								activity.removeGroupView(webView);
							}
						}
				   });
					   // If initViews or addJsInterface throws, the half-built view is destroyed
					   // and the field cleared, so the next visit to page 2 starts over. A toast
					   // is shown.
					   try {
					   webView.initViews();
						this.webView.addJsInterface(new WebAppInterface(), "Android");
					} catch (Exception e) {
						e.printStackTrace();
						this.webView.onDestroy();
						webView = null;
						UIUtils.showToast("加载失败，请重试！");
					}
					  
				  }
			}
			  page=webView; 
			// After a failed setup an empty View stands in, so the pager still has a page to add.
			if (page == null) {
				   page = new View(activity);
			  }
			
		      break;
		case 3:
			if (gamePage == null) {
				gamePage = new HomePageView(activity, false,"HomeGame");
			}
			gamePage.refresh();
			page = gamePage;
			break;
		case 0:
		default:
			if (fxPage == null) {
				fxPage = new HomePageView(activity, true,"FxHome");
			}
			fxPage.refresh();
			page = fxPage;
			break; 
		}
		return page;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Reacts only to this view's own visibility. Each time it is shown, the cursor is measured
		// if needed, the bottom bar is shown and the activity is locked to portrait, undoing the
		// page-2 web view's unlocked orientation.
		if (changedView == this && visibility == View.VISIBLE) {
			updateCursor();
			activity.setBottomBarVisible(true);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void updateCursor() {
		// cursorWidth is 0 until a measurement succeeds. post defers the measurement until after
		// layout so the tab has a real width. If the tab or cursor is still missing, the next call
		// tries again.
		if (cursorWidth == 0) {
			post(new Runnable() {
				@Override
				public void run() {
					View firstTab = findViewById(textIds[0]);
					if (firstTab!=null&&cursor!=null) {
						LayoutParams clp = (LayoutParams) cursor.getLayoutParams();
						clp.width = firstTab.getWidth();
						cursorWidth = firstTab.getWidth();
						int[] xy = new int[2];
						// The first tab's screen x becomes the cursor's origin. onPageSelected
						// gives every animation offset relative to cursorX.
						firstTab.getLocationOnScreen(xy);  
						cursorX = xy[0];
						clp.leftMargin = xy[0];
						cursor.setVisibility(View.VISIBLE);
						L.i("cursorX=" + cursorX + " width=" + clp.width);
					}
				
				}
			});
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Window focus is a second trigger for measuring, in case the view was already visible
		// before layout finished.
		if (hasFocus) {
			updateCursor();
		}
	}

	@Override
	public void onClick(View v) {
		 
		// The tag is the tab index set in the constructor. ViewPager reports onPageSelected only
		// when the item actually changes, so re-tapping the current tab still refreshes it through
		// getPage.
		int page = (Integer) v.getTag();
		pager.setCurrentItem(page);
		getPage(page);
	}

	/**
	 * textId is an index into the tab arrays, not a resource id.
	 */
	private void setTabSelected(int textId, boolean selected) {
		
		TextView text = (TextView) findViewById(textIds[textId]);
		text.setCompoundDrawablesWithIntrinsicBounds(selected ? selectedIcons[textId] : unselectedIcons[textId], 0, 0, 0);
		text.setTextColor(selected ? getResources().getColor(R.color.main) : getResources().getColor(R.color.black));
		
		
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int paramInt2) {
		
	}

	@Override
	public void onPageScrollStateChanged(int paramInt) {
	}

	private int[] textIds;
	private int[] selectedIcons;
	private int[] unselectedIcons;

	/**
	 * Package-private so the page-2 refresh callback can check which tab is showing.
	 */
	int currentPage;
	private int cursorX;
	private int cursorWidth;
	private ViewPager pager;
	private View cursor;
	MainActivity activity;

	@Override
	public void onPageSelected(int paramInt) {
		// Animates only on a real change once the cursor is measured. Offsets are screen x minus
		// cursorX; with tabs at 0 and 360, moving from tab 0 to tab 2 runs from 0 to 360.
		// setFillAfter keeps the cursor at its end position, which matches where the next
		// animation starts.
		if (currentPage != paramInt && cursorX != -1) {
			View lck = findViewById(textIds[currentPage]);
			View ck = findViewById(textIds[paramInt]);
			int[] xy = new int[2];
			lck.getLocationOnScreen(xy);
			int start = xy[0] - cursorX;
			ck.getLocationOnScreen(xy);
			int end = xy[0] - cursorX;
			L.i("showAnim");
            TranslateAnimation anim=new TranslateAnimation(start, end, 0, 0);
			anim.setFillAfter(true);
			anim.setDuration(300);
			cursor.startAnimation(anim);

			
		}

		// The old tab is cleared before the new one is set; on the first call both are 0, so tab 0
		// ends up selected.
		setTabSelected(currentPage, false);
		setTabSelected(paramInt, true);
		currentPage = paramInt;
		TextView titleTextView = (TextView) findViewById(R.id.titleBar_text);
		ImageButton rightButton = (ImageButton) findViewById(R.id.titleBar_rightBtn);
		ImageButton leftButton = (ImageButton) findViewById(R.id.titleBar_leftBtn);
		// Tab 1 gets a share button, tab 2 the web page title and a refresh button, and tabs 0 and
		// 3 a search button. The left button is hidden except on tab 2 when the page has history.
		switch (paramInt) {
		case 1:
			titleTextView.setText("新手任务");
			rightButton.setImageResource(R.drawable.title_share);
			rightButton.setOnClickListener(shareListener);
			rightButton.setVisibility(View.VISIBLE);
			
			leftButton.setVisibility(View.INVISIBLE);
			
			break;
		case 2:
			if (this.webView != null) {
				titleTextView.setText(this.webView.getPageTitle());
				rightButton.setImageResource(R.drawable.menu_refresh);
			    rightButton.setOnClickListener(refreshListener);
				if(webView.canGoBack()){
					leftButton.setVisibility(View.VISIBLE);
					leftButton.setOnClickListener(backListener);
				}
			} else {
				// On the first visit the title bar is set before getPage creates the web view, so
				// a fixed title is shown and both buttons are hidden.
				titleTextView.setText("玩家互动广场");           
				leftButton.setVisibility(View.INVISIBLE);
				rightButton.setVisibility(View.INVISIBLE);
			}
			break;
		case 3:
			titleTextView.setText("游戏");
			leftButton.setVisibility(View.INVISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setImageResource(R.drawable.ic_btn_search);
			rightButton.setOnClickListener(searchListener);
			break;
		case 0: 
			titleTextView.setText("首页");
			leftButton.setVisibility(View.INVISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setImageResource(R.drawable.ic_btn_search);
			rightButton.setOnClickListener(searchListener);
			break;
		default:
			break;
		}
		// Builds or refreshes the page after the title bar has been updated.
		getPage(paramInt);
		L.i("onPageSelected " + paramInt);
	}

	/**
	 * Page-2 share bridge; it works like ActiveWebView's, but with its own listener type and fewer
	 * platform rows.
	 */
	private class WebAppInterface {
		@JavascriptInterface
		public void showShare(final String title, final String text, final String imgUrl, final String url, final String id) {
			activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			final Dialog dialog = new Dialog(activity, R.style.Theme_Csld_Dialog_Transparent);
			LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
			((TextView) layout.findViewById(R.id.dialog_share_title)).setText("文章分享");
			
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					L.i("id=" + id + ", text=" + text + ", title=" + title + ", url=" + url + ", imgUrl=" + imgUrl);
					switch (v.getId()) {
					case R.id.dialog_share_wechat_layout:
						ShareHelper.shareToWechat(activity, title, text, url, imgUrl, new HomeShareListener(id));
						break;
					case R.id.dialog_share_wechatmoments_layout:
						ShareHelper.shareToWechatMoments(activity, title, text, url, imgUrl, new HomeShareListener(id));
						break;
					case R.id.dialog_share_qq_layout:
						ShareHelper.shareToQQ(title, url, text, imgUrl, new HomeShareListener(id));
						break;
					case R.id.dialog_share_qzone_layout:
						ShareHelper.shareToQZone(title, url, text, imgUrl, new HomeShareListener(id));
						break;
					case R.id.dialog_share_sinaweibo_layout:
						ShareHelper.shareText(text + "\n" + url, new HomeShareListener(id));
						break;
					default:    
						break;
					}
					dialog.dismiss();
				}

			};
			layout.findViewById(R.id.dialog_share_wechatmoments_layout).setOnClickListener(listener);
			// Unlike ActiveWebView, the Wechat and QQ rows are hidden too, leaving only
			// WechatMoments, QZone and Sina Weibo clickable.
			layout.findViewById(R.id.dialog_share_wechat_layout).setVisibility(View.GONE);
			layout.findViewById(R.id.dialog_share_qq_layout).setVisibility(View.GONE);
			layout.findViewById(R.id.dialog_share_qzone_layout).setOnClickListener(listener);
			layout.findViewById(R.id.dialog_share_tencentweibo_layout).setVisibility(View.GONE);
			layout.findViewById(R.id.dialog_share_sinaweibo_layout).setOnClickListener(listener);
			layout.findViewById(R.id.dialog_share_renren_layout).setVisibility(View.GONE);
			layout.findViewById(R.id.dialog_share_copy_layout).setVisibility(View.GONE);
			layout.findViewById(R.id.dialog_share_qr).setVisibility(View.GONE);
			
			dialog.setContentView(layout);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			}
			});
		}
	}
	final class HomeShareListener implements PlatformActionListener {
		long adId = 0;

		/**
		 * An id that cannot be parsed leaves adId at 0, which is then reported as "0".
		 */
		public HomeShareListener(String id) {
			try {
				adId = Long.parseLong(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			L.w("aid=" + adId);
		}

		@Override
		public final void onError(Platform platform, int arg1, Throwable arg2) {
			L.e(platform.getName() + " code=" + arg1 + " " + arg2.getMessage());
		}

		@Override
		public final void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			// platform code reported to the server, 0 for any other platform
			int sid = 0;
			// Same mapping as ActiveWebView: SinaWeibo 5, WechatMoments 4, QZone 6, otherwise 0.
			if (SinaWeibo.NAME.equals(arg0.getName())) {
				UIUtils.showToast("分享新浪微博成功");
				sid = 5;
			} else if (WechatMoments.NAME.equals(arg0.getName())) {
				UIUtils.showToast("分享朋友圈成功");
				sid = 4;
			} else if (QZone.NAME.equals(arg0.getName())) {
				UIUtils.showToast("分享QQ空间成功");
				sid = 6;
			} else {
				UIUtils.showToast("分享" + arg0.getName() + "成功");
			}


			 ApiCallback2 callback=new ApiCallback2(activity){
					@Override
					public final void onFailure(HttpFailureException e) {
					}

					@Override
					public final void handleResult(DialogMessage result) {
					}

					@Override
					public final void applyResponse(DialogMessage rsp) {
						super.applyResponse(rsp);
						rsp.showDialog(activity);
					}
			 };
			 
			
			L.w("pa=" + adId);
			
			// Reports the id and platform code; only a server reply produces visible output,
			// through applyResponse showing its dialog.
			ServerApi.sendMsg(String.valueOf(adId), sid, null, callback);
		}

		@Override
		public final void onCancel(Platform arg0, int arg1) {
			L.e(arg0.getName() + " code="+ arg1);
		}
	}
}
