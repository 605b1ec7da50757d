/*
 * Builds the exchange mall home page: the constructor sets up the layout, title bar and banner,
 * and wires the balance area to the activity's search view and the list button to its open view.
 * loadData starts one home-data fetch. Its ExchangeLoadCallback fills the banner and both grids
 * through the package-visible fields here, and it clears or sets the loading and loaded flags that
 * keep the fetch from repeating.
 */
package cn.eltelio.account.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.DataPool;

import kf156.application.MyApplication;
import kf156.view.FullGridView;
import kf156.widget.autoslide.AutoSlideView;

import unnamed.Goods;
import unnamed.ImageLoader;
import unnamed.ItemRef;

public final class ExchangeHomeView extends LinearLayout {
	
    MainActivity activity;
	AutoSlideView bannerView;
	FullGridView sortGrid, itemsGrid;
    /**
     * Goods behind the banner slides; the load callback sets this only when the server sends at
     * least one.
     */
    Goods[] bannerItems;
    
    public static boolean isRefreshable() {
		return false;
	}
    
	public ExchangeHomeView(MainActivity activity) {
		super(activity);
		LayoutInflater.from(activity).inflate(R.layout.exchange_home, this);
		this.activity = activity;
		((TextView)findViewById(R.id.titleBar_text)).setText("兑换商城");
		((ImageButton)findViewById(R.id.titleBar_leftBtn)).setVisibility(View.INVISIBLE);
		((ImageButton)findViewById(R.id.titleBar_rightBtn)).setVisibility(View.INVISIBLE);
		bannerView = (AutoSlideView) findViewById(R.id.autoSlideView);
		bannerView.setAspectRatio(720, 242);
		bannerView.setPlaceholder(R.drawable.product_bar_default);
		findViewById(R.id.balance).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ExchangeHomeView.this.activity.showSearchView();
			}
		});
		((TextView) findViewById(R.id.gold)).setText(MyApplication.appHelper.getAssetsText());
		findViewById(R.id.exchangeListBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ExchangeHomeView.this.activity.showOpenView();
			}
		});
		this.sortGrid = (FullGridView) findViewById(R.id.sortGrid);
		this.itemsGrid = (FullGridView) findViewById(R.id.itemsGrid);
	}

	/**
	 * Re-reads the assets text from the application helper, the same source the constructor uses;
	 * nothing happens if the layout lacks the gold view.
	 */
	public void refreshGoldBalance() {
		TextView balance = (TextView) findViewById(R.id.gold);
		if (balance != null) {
			balance.setText(MyApplication.appHelper.getAssetsText());
		}
	}

	/**
	 * loading is true while a fetch is in flight and is cleared in the callback's onFinish. loaded
	 * becomes true on any successful response, so after a failure the next call fetches again, but
	 * after a success no further fetch runs.
	 */
	boolean loading, loaded;
	
	public void loadData() {
		if (loaded || loading) {
			return;
		}
		loading = true;
		// The callback's onFinish dismisses the activity's progress dialog when the request ends.
		this.activity.showLoading();
		ServerApi.fetchIndexDh(new ExchangeLoadCallback(this, this.activity));
	}
	
	/**
	 * Category grid adapter; a null array yields an empty grid.
	 */
	final class SortAdapter extends BaseAdapter {
		
		ItemRef[] sorts;
		
		public SortAdapter(ItemRef[] sorts) {
			this.sorts = sorts;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return sorts == null ? 0 : sorts.length;
		}

		@Override
		public Object getItem(int position) {
			return sorts == null ? null : sorts[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ExchangeHomeView.this.activity).inflate(R.layout.sort_item, null);
			}
			// A null entry skips the icon and shows empty text.
			ItemRef sort = sorts[position];
			if (sort != null) {
				ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
				if (!TextUtils.isEmpty(sort.iconUrl)) {
					// Loads the icon at DataPool's 45-dip size; an empty URL leaves the image view
					// untouched.
					ImageLoader.with(activity).load(sort.iconUrl).resize(DataPool.dip45, DataPool.dip45).into(icon);
				}
			}
			((TextView)convertView.findViewById(R.id.text)).setText(sort == null ? "" : sort.serialName);
			return convertView;
		}
	}
	
	
}
