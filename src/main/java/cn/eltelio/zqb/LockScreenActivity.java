/*
 * Shows an endless vertical pager of lock-screen task items over the keyguard, with a clock, a
 * slide control and two animated arrows, and reports rewards to the server when the user slides.
 * LockManager owns the item list and a rotating lock index; each pager position is offset by that
 * index, and exitLockScreen moves the index past the last viewed page so the next showing starts
 * on a fresh item. A slide to one side opens the current item, which may start another screen, a
 * share or a reward report. A slide to the other side reports the secondary reward and exits.
 * ScreenReceiver keeps the clock current and exits when the home key closes system dialogs.
 */
package cn.eltelio.zqb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback2;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.BitmapLoader;
import cn.eltelio.app.tools.DataPool;
import cn.eltelio.app.tools.LockManager;
import cn.eltelio.app.tools.NotificationHelper;
import cn.eltelio.account.view.LockWebView;
import cn.eltelio.account.view.SlideView;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kf156.application.MyActivity;
import kf156.view.PageAdapter;
import kf156.view.VerticalViewPager;

import unnamed.BitmapCache;
import unnamed.DialogMessage;
import unnamed.ImageRequest;
import unnamed.JsonParser;
import unnamed.LockTaskItem;
import unnamed.ShareHelper;

public class LockScreenActivity extends MyActivity implements DataSource, LockManager.LockListener,
        VerticalViewPager.OnItemChangedListener {
    /**
     * Set in onCreate and cleared in onDestroy; it is passed to LockManager as the list listener.
     */
    private static LockScreenActivity instance;
    private SlideView slideView;
    private LockTaskItem currentItem;
    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs 1 to 7, so the array needs eight entries and
     * slot 0 is never read.
     */
    private static final String[] weekNames = {"", "","", "","", "","","", };

    /**
     * Static switch for automatic paging, read in onResume and onPause; while it is false,
     * autoSlideHandler is never started.
     */
    private static boolean autoPlay = false;

    private ImageView arrowView;
    private RelativeLayout rootLayout;
    /**
     * Each message moves the pager forward one page and then re-posts itself 5000 ms later, so
     * once started it runs until onPause removes the pending message.
     */
    private Handler autoSlideHandler = new Handler() {
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(viewPager != null) {
                int index = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(index);
                L.w("");
            }
            autoSlideHandler.sendEmptyMessageDelayed(0, 5000);
        }
    };
    private ItemPagerAdapter pagerAdapter;
    private VerticalViewPager viewPager;
    private ImageView bottomArrow;
    private TextView timeView;
    private TextView dateView;
    private TextView weekView;
    private int screenWidth;
    private int screenHeight;
    private LayoutInflater inflater;
    private LockWebView titleBar;
    private ScreenReceiver receiver = null;
    private boolean resumed = false;
    private Typeface typeface = null;

    private View.OnClickListener exitClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            exitLockScreen();
        }
    };

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            ShareHelper.showShareDialog(LockScreenActivity.this);
        }
    };

    /**
     * Everything that can fail while building the layout is wrapped, so any exception or
     * OutOfMemoryError ends the lock screen instead of leaving a half-built window over the
     * keyguard.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        L.i("onCreate");
        requestWindowFeature(1);// 去掉TitleBar
        getWindow().setFormat(1);

        getWindow().addFlags(4096);
        getWindow().addFlags(0x00080000);      // 在锁屏上显示
        getWindow().addFlags(0x00400000);      // 解除键盘锁
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();// 获得屏幕宽度
        screenHeight = display.getHeight();// 获得屏幕高度

        // The receiver is registered once here and unregistered in onDestroy, so the two must stay
        // paired.
        if(receiver==null) {
            receiver = new ScreenReceiver();
            IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            filter.addAction(Intent.ACTION_TIME_TICK);
            registerReceiver(receiver, filter);
        }

        try {
            inflater = LayoutInflater.from(this);
            rootLayout = (RelativeLayout) inflater.inflate(R.layout.activity_lock_screen, null);
            setContentView(rootLayout);

            arrowView = (ImageView) rootLayout.findViewById(R.id.lock_arrow);
            bottomArrow = (ImageView) rootLayout.findViewById(R.id.lock_b_arrow);

            viewPager = (VerticalViewPager) rootLayout.findViewById(R.id.VerticalViewPager);
            viewPager.enableCache();
            viewPager.setOnItemChangedListener(this);//设置页面改变监听器

            slideView = (SlideView) rootLayout.findViewById(R.id.slideview);
            timeView = ((TextView) this.rootLayout.findViewById(R.id.txt_time));
            dateView = ((TextView) this.rootLayout.findViewById(R.id.txt_date));
            weekView = ((TextView) this.rootLayout.findViewById(R.id.txt_week));

            // The slide control reports code 1 to open the current item and code 2 to dismiss with
            // the secondary reward; other codes are ignored.
            slideView.setSlideListener(new IntCallback() {
                @Override
                public void onCode(int code) {
                    switch(code) {
                        case 1:
                            openCurrentItem();
                            break;
                        case 2:
                            onSlideDismiss();
                            break;
                    }
                }
            });

            // The pager is filled before this activity becomes LockManager's listener, so a list
            // update cannot arrive before pagerAdapter exists.
            setupPager(LockManager.getInstance().getLockList());
            LockManager.getInstance().setListener(instance);

        } catch(Exception ex) {
            ex.printStackTrace();
            this.exitLockScreen();
        } catch(OutOfMemoryError err) {
            this.exitLockScreen();
        }
    }

    /**
     * Views are only touched while resumed, because onPause clears the flag and time ticks keep
     * arriving in the background. The current minute is returned either way.
     */
    private int updateTime() {
        Calendar ca = Calendar.getInstance();
        if(resumed) {
            SimpleDateFormat f1 = new SimpleDateFormat("", Locale.CHINA);
            SimpleDateFormat f2 = new SimpleDateFormat("", Locale.CHINA);
            Date d1 = ca.getTime();
            int index = ca.get(Calendar.DAY_OF_WEEK);
            timeView.setText(f2.format(d1));
            dateView.setText(f1.format(d1));
            weekView.setText(weekNames[index]);
        }
        return ca.get(Calendar.MINUTE);
    }

    /**
     * Returns true whenever the url is non-empty, whether the bitmap came from the cache or a
     * fetch was started. If nothing is cached yet, the shared placeholder is shown meanwhile, and
     * the async request carries the view. Errors, including OutOfMemoryError, are only printed; if
     * the placeholder also fails to decode, the view gets a null bitmap.
     */
    public final boolean loadImage(String url, final ImageView view) {
        boolean needLoad = false;
        Bitmap bitmap = null;
        try {
            if(!TextUtils.isEmpty(url)) {
                if(BitmapCache.getInstance().isCached(url)) {
                    bitmap = BitmapCache.getInstance().getBitmap(new ImageRequest(url));
                } else {
                    ImageRequest request = new ImageRequest(url, view);
                    BitmapCache.getInstance().fetchAsync(request);
                }
                needLoad = true;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } catch(OutOfMemoryError err) {
            err.printStackTrace();
        }
        if(bitmap == null) {
            try {
                if(defaultBitmap == null) {
                    defaultBitmap = BitmapLoader.decodeResource(getResources(), R.drawable.default_ad_pic,
                            Bitmap.Config.RGB_565);
                }
                bitmap = defaultBitmap;
            } catch(Exception ex) {
                ex.printStackTrace();
            } catch(OutOfMemoryError err) {
                err.printStackTrace();
            }
        }
        view.setImageBitmap(bitmap);
        return needLoad;
    }

    @Override
    public final LockTaskItem getData() {
        return currentItem;
    }

    /**
     * Gives the item's lockMode while LockManager still counts the item as available, otherwise 0,
     * so a claimed item shows and reports no reward.
     */
    public final int getPrimaryReward() {
        return (LockManager.getInstance().isItemAvailable(currentItem)) ? this.currentItem.lockMode : 0;
    }

    /**
     * Same availability check as getPrimaryReward, but gives remainMinutes.
     */
    public final int getSecondaryReward() {
        return (LockManager.getInstance().isItemAvailable(currentItem)) ? this.currentItem.remainMinutes : 0;
    }

    public final void openCurrentItem() {
        L.w("");
        // The id is read before the null check so the action log below still goes out, with id 0,
        // when there is no current item.
        long itemId = this.currentItem == null ? 0 : this.currentItem.itemId;
        if(currentItem == null) {
            exitLockScreen();
        } else {
            L.i("item="+currentItem);
            // Types 5, 21, 27 and 29 report the primary reward and then fall through to open
            // MainActivity and exit. Type 7 opens the web page but keeps the lock screen. Types
            // 23, 24 and 3 start a share whose listener reports on completion. Any other type does
            // nothing here.
            switch(currentItem.adType) {
                case 5:
                case 21:
                case 27:
                case 29:
                    if(getPrimaryReward() > 0) {
                        submitItemAction(currentItem, 1);
                    }
                    // 提交后继续打开主界面
                case 0:
                case 14:
                case 15: {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra(LockTaskItem.TAG, this.currentItem);
                    startActivity(intent);
                    exitLockScreen();
                } break;

                case 7: {
                    Intent intent = new Intent(this, LockScreenWebActivity.class);
                    intent.putExtra(LockTaskItem.TAG, this.currentItem);
                    startActivity(intent);
                } break;

                case 23: {
                    ShareHelper.shareWechatMomentsDefault(this, new ShareListener(currentItem));
                } break;
                case 24: {
                    ShareHelper.shareAppToQZone(new ShareListener(currentItem));
                } break;
                case 3: {
                    if(TextUtils.isEmpty(currentItem.appName)) {
                        ShareHelper.shareText(ShareHelper.randomShareText()+"\n"+ShareHelper.getShareUrl(),
                                new ShareListener(currentItem));
                    } else ShareHelper.shareText(currentItem.appName,
                            new ShareListener(currentItem));
                } break;
            }
        }
        // The left-slide action log is sent until one call succeeds; only applyResponse records it
        // in DataPool, so a failed call is retried on the next open.
        if(!DataPool.isLeftShown()) {
            ServerApi.sendActLog(new ApiCallback2(this) {
                @Override
                public void applyResponse(DialogMessage msg) {
                    DataPool.setLeftShown();
                }

                @Override
                public void handleResult(DialogMessage msg) {
                }

                @Override
                public void onFailure(HttpFailureException ex) {
                }
            }, 1, itemId);
        }
    }

    /**
     * Choice 1 reports the item's lockMode and choice 2 its remainMinutes, with the choice passed
     * through to the server. Any other value sends nothing.
     */
    private void submitItemAction(final LockTaskItem item, final int leftOrRight) {
        ApiCallback2 listener = new ApiCallback2(this) {
            // On success the item is marked claimed, share-type items are dropped from the list,
            // and types 5, 7 and 21 disable LockManager. The slide control then redraws with the
            // recomputed rewards.
            @Override
            public void applyResponse(DialogMessage result) {
                super.applyResponse(result);
                LockManager.getInstance().markDisposed(item);
                switch(item.adType) {
                    case 3:
                    case 23:
                    case 24:
                        LockManager.getInstance().removeItem(item);
                        break;
                    case 5:
                    case 7:
                    case 21:
                        LockManager.getInstance().disable();
                        break;
                }
                NotificationHelper.showNotification(LockScreenActivity.this, result.message);
                slideView.setMoney(getPrimaryReward(), getSecondaryReward());
            }

            @Override
            public void handleResult(DialogMessage result) {
                super.handleResult(result);
                // A -2 result is also treated as already claimed, so the reward disappears without
                // a notification. Network failures change nothing, and the item stays claimable.
                if(result.code==-2) {
                    LockManager.getInstance().markDisposed(item);
                    slideView.setMoney(getPrimaryReward(), getSecondaryReward());
                }
            }

            @Override
            public void onFailure(HttpFailureException ex) {
            }
        };

        switch(leftOrRight) {
            case 1: {
                ServerApi.syncTaskReport(listener, item.adType, item.itemId, item.packageName,
                        item.lockMode, 1);
            } break;
            case 2: {
                ServerApi.syncTaskReport(listener, item.adType, item.itemId, item.packageName,
                        item.remainMinutes, 2);
            } break;
        }
    }

    /**
     * The reward report is started before exitLockScreen finishes the activity. Its callback can
     * therefore still run after the screen is gone.
     */
    public final void onSlideDismiss() {
        L.w("");
        long itemId = (currentItem == null) ? 0 : currentItem.itemId;
        if(getSecondaryReward()>0) {
            submitItemAction(currentItem, 2);
        }
        // Same log-once-on-success pattern as the left slide, using action 2.
        if(!DataPool.isRightShown()) {
            ServerApi.sendActLog(new ApiCallback2(this) {
                @Override
                public void applyResponse(DialogMessage msg) {
                    DataPool.setRightShown();
                }

                @Override
                public void handleResult(DialogMessage msg) {
                }

                @Override
                public void onFailure(HttpFailureException ex) {
                }
            }, 2, itemId);
        }
        exitLockScreen();
    }

    /**
     * Moves the rotating index past every page seen this time. For example, with lock index 3 and
     * the pager on page 2, the next showing starts at index 6. Without a pager it just advances by
     * one.
     */
    public final void exitLockScreen() {
        L.w("exit");
        try {
            if(viewPager == null) {
                LockManager.getInstance().advanceLockIndex();
            } else {
                int index = LockManager.getInstance().getLockIndex() + viewPager.getCurrentItem()+1;
                LockManager.getInstance().setLockIndex(index);
            }
            finish();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.i("onDestroy");
        // Detaching the listener first stops LockManager from calling into a destroyed activity.
        LockManager.getInstance().setListener(null);
        instance = null;
        titleBar = null;

        if(receiver!=null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while titleBar is null, so the key cannot dismiss the lock screen.
        if((keyCode == KeyEvent.KEYCODE_BACK) && (this.titleBar == null)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.i("onPause");
        // Clearing this makes time ticks skip view updates until onResume sets it again.
        resumed = false;
        final AnimationDrawable topDrawable = (AnimationDrawable) arrowView.getBackground();
        if(topDrawable.isRunning()) topDrawable.stop();
        final AnimationDrawable bottomDrawable = (AnimationDrawable) bottomArrow.getBackground();
        if(bottomDrawable.isRunning()) bottomDrawable.stop();

        // The pending auto-slide message is dropped so paging does not continue while the screen
        // is hidden.
        if(autoPlay) {
            if(autoSlideHandler.hasMessages(0)) autoSlideHandler.removeMessages(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.i("onResume");
        resumed = true;
        updateTime();

        List<LockTaskItem> items = LockManager.getInstance().getLockList();
        // With nothing to show, a fresh list is requested and the lock screen closes at once
        // instead of displaying an empty pager.
        if(items==null || items.size()==0) {
            L.i("items.size=0");
            LockManager.getInstance().requestLockList();
            this.exitLockScreen(); return;
        } else {
            L.w("items.size="+items.size());
            for(LockTaskItem item : items) L.w(item);
        }
        final AnimationDrawable topDrawable = (AnimationDrawable) arrowView.getBackground();
        // The top arrow animates only when there is more than one page to move to.
        if(pagerAdapter==null || pagerAdapter.getCount()<=1) {
            arrowView.setVisibility(View.INVISIBLE);
            if(topDrawable.isRunning()) topDrawable.stop();
        } else {
            if(autoPlay) {
                if(!autoSlideHandler.hasMessages(0)) {
                    autoSlideHandler.sendEmptyMessageDelayed(0, 5000);
                }
            }
            arrowView.setVisibility(View.VISIBLE);
            if(!topDrawable.isRunning()) topDrawable.start();
        }
        final AnimationDrawable bottomDrawable = (AnimationDrawable) bottomArrow.getBackground();
        // The bottom arrow appears only after the user has moved past the first page, matching
        // onItemChanged.
        if(viewPager.getCurrentItem() <= 0) {
            bottomArrow.setVisibility(View.INVISIBLE);
            if(bottomDrawable.isRunning()) bottomDrawable.stop();
        } else {
            bottomArrow.setVisibility(View.VISIBLE);
            if(!bottomDrawable.isRunning()) bottomDrawable.start();
        }
        // The current item is reloaded on every resume because LockManager's index or availability
        // may have changed while paused.
        loadItem(viewPager.getCurrentItem());
        if(this.slideView != null) this.slideView.reset();
    }

    @Override
    public final void onLockListUpdated(final List<LockTaskItem> items) {
        L.w("taskChanged");
        L.w(new JsonParser().toJson(items));
        // Empty or null lists are ignored, and the pager is rebuilt only once onCreate has built
        // it.
        if(items!=null && items.size()>0) {
            if(pagerAdapter != null) setupPager(items);
        }
    }

    /**
     * The work is posted to the UI thread because the list callback may come from another thread.
     * The pager is replaced outright and reset to page 0, so the user's position is lost on every
     * update.
     */
    private void setupPager(final List<LockTaskItem> items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(viewPager != null) {
                    ItemPagerAdapter adapter = new ItemPagerAdapter();
                    adapter.setItems(items);
                    pagerAdapter = adapter;
                    viewPager.setAdapter(adapter);
                    viewPager.setCurrentItem(0, false);
                    loadItem(0);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        L.i("onStart");
    }

    /**
     * Pager positions are relative to LockManager's lock index. For example, page 2 with lock
     * index 5 asks for item 7.
     */
    private void loadItem(int index) {
        index = index + LockManager.getInstance().getLockIndex();
        currentItem = LockManager.getInstance().getItemAt(index);
        L.i("loadItem item="+currentItem);
        L.i("slideView="+(slideView==null));
        if(slideView!=null) {
            slideView.setMoney(getPrimaryReward(), getSecondaryReward());
            L.i("index="+index+" item="+currentItem);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.i("onStop");
    }

    /**
     * Left empty, so callers cannot set a window title on the lock screen.
     */
    @Override
    public void setTitle(CharSequence title) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        L.i("onSaveInstanceState start");
        super.onSaveInstanceState(outState);
        L.i("onSaveInstanceState end");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        L.i("onRestoreInstanceState start");
        super.onRestoreInstanceState(savedInstanceState);
        L.i("onRestoreInstanceState end");
    }

    /**
     * Called on each page change. It keeps currentItem and the rewards shown in step with the
     * visible page, and toggles the bottom arrow.
     */
    @Override
    public final void onItemChanged(int index) {
        loadItem(index);
        final AnimationDrawable bottomDrawable = (AnimationDrawable) bottomArrow.getBackground();
        if(index > 0) {
            bottomArrow.setVisibility(View.VISIBLE);
            if(!bottomDrawable.isRunning()) bottomDrawable.start();
        } else {
            bottomArrow.setVisibility(View.INVISIBLE);
            if(bottomDrawable.isRunning()) bottomDrawable.stop();
        }
    }

    /**
     * Keeps its own copy of the item list only for counting; each page's content is looked up
     * through LockManager by offset position.
     */
    public final class ItemPagerAdapter extends PageAdapter {
        private List<LockTaskItem> items = new ArrayList<LockTaskItem>();

        /**
         * The old contents are replaced in place, and a null argument leaves the adapter
         * unchanged.
         */
        public final void setItems(List<LockTaskItem> items) {
            if(items!=null && this.items!=null) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        /**
         * With two or more items the count is Integer.MAX_VALUE, so the user can keep paging
         * forward. A single item gives one fixed page and no arrows.
         */
        @Override
        public final int getCount() {
            if(items==null || items.size()==0) return 0;
            else if(items.size()==1) return 1;
            else return Integer.MAX_VALUE;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The same position-plus-lock-index mapping as loadItem. A missing item gets the
         * placeholder image through a null url.
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            int index = position + LockManager.getInstance().getLockIndex();
            final LockTaskItem item = LockManager.getInstance().getItemAt(index);
            loadImage(item==null ? null : item.getFirstIconUrl(), view);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(view);
            L.i("instantiateItem:"+position+" index="+index+" item="+item);
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            L.i("destroyItem:"+position);
            ImageView view = (ImageView) object;
            if(view!=null) {
                // The bitmap is detached before the view is removed so the page no longer holds
                // it.
                view.setImageBitmap(null);
                container.removeView(view);
                System.gc();
            }
        }
    }

    final class ScreenReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            L.i(intent.toString());
            if(Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                updateTime();
            } else if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                if("homekey".equals(reason)) {
                    exitLockScreen();
                }
            }
        }
    }

    /**
     * Static, so it is decoded at most once, as RGB_565, and then shared by every page and every
     * later instance.
     */
    private static Bitmap defaultBitmap; // 默认图标, 缓存之
    /**
     * Holds the item that was current when the share began, so the reward report goes to that item
     * even if the user pages away meanwhile.
     */
    final class ShareListener implements PlatformActionListener {
        LockTaskItem item;
        public ShareListener(LockTaskItem item) {
            this.item = item;
        }
        @Override
        public void onError(Platform platform, int action, Throwable error) {
            L.i("onError : " + error);
        }

        /**
         * Every completed share reports the item's primary reward. An action log follows for Sina
         * Weibo (5), WeChat Moments (4) and QZone (6), while WeChat and QQ send none. The log uses
         * the activity's currentItem as it is when this callback runs.
         */
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
            // 分享成功的回调
            L.i("onComplete");
            submitItemAction(item, 1);
            ApiCallback2 callback = new ApiCallback2(LockScreenActivity.this) {
                @Override
                public void onFailure(HttpFailureException ex) { }
                @Override
                public void applyResponse(DialogMessage result) { }
                @Override
                public void handleResult(DialogMessage result) { }
            };
            int adType;
            if(SinaWeibo.NAME.equals(platform.getName())) {
                adType = 5;
                ServerApi.sendActLog(callback, adType, currentItem.itemId);
            } else if(WechatMoments.NAME.equals(platform.getName())) {
                adType = 4;
                ServerApi.sendActLog(callback, adType, currentItem.itemId);
            } else if(Wechat.NAME.equals(platform.getName())) {
                // 不上报
            } else if(QQ.NAME.equals(platform.getName())) {
                // 不上报
            } else if(QZone.NAME.equals(platform.getName())) {
                adType = 6;
                ServerApi.sendActLog(callback, adType, currentItem.itemId);
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            // 分享取消的回调
            L.i("onCancel");
        }
    }
}
