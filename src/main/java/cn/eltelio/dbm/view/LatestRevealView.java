/*
 * Home-screen "latest reveal" grid of products inside a pull-to-refresh scroll view, filled from
 * ServerApi.fetchDbmShopNew. Page 0 is requested on construction, on pull-down, and every two
 * minutes through autoLoadHandler while the view is attached. Further pages are requested by
 * ScrollEndDetector when the bottom marker comes into view. Each request gets a
 * ProductListCallback that writes into this view's package-visible fields (adapter, loadingMore,
 * refreshing, loadMoreView), so those fields are state shared with the two helper classes.
 */
package cn.eltelio.dbm.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.eltelio.dbm.ProductDetailActivity;
import cn.eltelio.dbm.ProductGridAdapter;
import cn.eltelio.fx.R;

import cn.eltelio.network.ServerApi;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.xd.sdk.utils.L;

import kf156.application.MyActivity;
import kf156.view.FullGridView;

import unnamed.LotteryProduct;

/**
 * 首页 "最新揭晓" 界面
 */
public final class LatestRevealView extends FrameLayout {
	FullGridView gridView;										// 商品网格
	ProductGridAdapter adapter;									// 商品网格适配器
	PullToRefreshScrollView scrollView;							// 下拉刷新组件
	/** 加载更多 */
	View loadMoreView;
	/** loadingMore: 是否允许加载更多; refreshing: 是否正在刷新 */
	boolean loadingMore, refreshing;
	/** 列表底部标记, 用于判断是否已滚动到底部 */
	View signView;
	/**
	 * Used by ProductListCallback to dismiss the progress dialog and to pass results on when it is
	 * a MainActivity.
	 */
	MyActivity activity;
	/** 更新列表数据时使用的锁 */
	Object lock = new Object();
	/** 是否启用自动加载数据(默认:启用) */
	private boolean autoLoadEnabled;
	/** 用于自动刷新数据handler */
	private Handler autoLoadHandler = new Handler() {

		// Each message fetches page 0 and schedules the next message 120000 ms (two minutes)
		// later. The loop runs until onDetachedFromWindow removes the pending message.
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			L.w("autoLoadResultHandler    handleMessage");
			// 自动加载新数据
			ServerApi.fetchDbmShopNew(0, 
					new ProductListCallback(LatestRevealView.this, getContext()));
			// 再次延时发送消息
			autoLoadHandler.sendEmptyMessageDelayed(0, 120000);
		}
	};
	/** 检测用户是否停止滚动 */ 
	View.OnTouchListener touchListener = new ScrollEndDetector(this);
	
	private PullToRefreshBase.OnRefreshListener2<ScrollView> refreshListener = 
			new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

		@Override public final void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// 下拉刷新   ->   ListView已经滚动到顶部 获取第一页数据
			ServerApi.fetchDbmShopNew(0, new ProductListCallback(LatestRevealView.this, getContext()));
		}

		@Override public final void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// adapter.getPage() supplies the page number to fetch. The scroll view is set to pull
			// from the start only, so loading more normally goes through ScrollEndDetector
			// instead.
			ServerApi.fetchDbmShopNew(adapter.getPage(), new ProductListCallback(LatestRevealView.this, getContext()));
			// 上拉加载更多   ->   ListView滚动到列表底部
		}
	};
	
	public LatestRevealView(MyActivity activity) {
		super(activity);
		this.activity = activity;
		// Set to true here and not changed anywhere in this class, so the check below schedules
		// the first auto-load.
		autoLoadEnabled = true;
		LayoutInflater.from(activity).inflate(R.layout.dbm_grid, this);
		((TextView)findViewById(R.id.back)).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.title)).setText("最新揭晓");
		((ImageView) findViewById(R.id.shopping)).setVisibility(View.GONE);
		
		gridView = (FullGridView) findViewById(R.id.gridView);
		adapter = new ProductGridAdapter(getContext());
		gridView.setAdapter(adapter);
		
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
		
		// Only pull-down refresh is enabled, so the labels are set on the start (top) loading
		// layout only.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		scrollView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		scrollView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
		
		// 点击事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the detail screen with the tapped product's id and period.
				LotteryProduct item = (LotteryProduct)parent.getItemAtPosition(position);
				Intent intent = new Intent(getContext(), ProductDetailActivity.class);
				intent.putExtra("id", item.productId);
				intent.putExtra("numberPeriods", item.numberPeriods);
				getContext().startActivity(intent);
			}
		});
		
		// 刷新和加载更多监听
		scrollView.setOnRefreshListener(refreshListener);
		// scrollView是否滚动到最下面的监听
		((ScrollView)scrollView.getRefreshableView()).setOnTouchListener(touchListener);
		loadMoreView = findViewById(R.id.loadMore);
		signView = findViewById(R.id.sign);
		
		// Shows the refreshing indicator, then fetches page 0 straight away through the listener.
		scrollView.setRefreshing();
		refreshListener.onPullDownToRefresh(scrollView); // PullToRefresh 2.1.1's setRefreshing does not call the listener
		
		// The first auto-refresh fires two minutes after construction.
		if(autoLoadEnabled){
			// 注册自动加载
			autoLoadHandler.sendEmptyMessageDelayed(0, 2 * 60 * 1000);
		}
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		L.w("onAttachedToWindow");
		// The hasMessages check avoids starting a second loop when the constructor's message is
		// still pending on the first attach.
		if(autoLoadEnabled && !autoLoadHandler.hasMessages(0)){
			autoLoadHandler.sendEmptyMessageDelayed(0, 2 * 60 * 1000);
		}
	}
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		L.w("onDetachedFromWindow");
		// Clears the pending message, so handleMessage neither fetches nor reschedules while the
		// view is detached.
		autoLoadHandler.removeMessages(0);
	}
	@Override
	protected final void onVisibilityChanged(View changedView, int visibility) {
		// Only logs; visibility changes do not pause the auto-refresh loop.
		super.onVisibilityChanged(changedView, visibility);
		L.w("onVisibilityChanged="+changedView);
	}
}
