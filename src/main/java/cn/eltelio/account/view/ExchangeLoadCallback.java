/*
 * Handles the response of the exchange home fetch by filling the home view's banner and two grids.
 * Whatever the outcome, it clears the view's loading flag and dismisses the progress dialog when
 * the request finishes.
 */
package cn.eltelio.account.view;

import android.content.Context;
import android.view.View;

import cn.eltelio.zqb.ProductAdapter;
import cn.eltelio.network.ApiCallback3;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;

import unnamed.Goods;
import unnamed.ItemGroups;

final class ExchangeLoadCallback extends ApiCallback3<ItemGroups> {

	final ExchangeHomeView homeView;
	
	ExchangeLoadCallback(ExchangeHomeView homeView, Context context) {
		super(context);
		this.homeView = homeView;
	}

	@Override
	public void onSuccessData(ItemGroups result) {
		final ItemGroups rs = (ItemGroups) result;
		// This is set before the null check, so even a null body counts as loaded and loadData
		// will not fetch again.
		homeView.loaded = true;

		if (rs != null) {
			if (rs.itemList != null && rs.itemList.length > 0) {
				homeView.bannerItems = rs.itemList;
				final ArrayList<String> urlList = new ArrayList<String>();
				for (Goods item : homeView.bannerItems) {
					urlList.add(item.adImage);
				}
				// Banner taps look up rs.itemList by position, which matches the order of urlList.
				homeView.bannerView.setImagesWithClickListener(urlList, new BannerClickListener(this, rs));
			} else {
				homeView.bannerView.setVisibility(View.GONE);
			}
			// Both grids are rebuilt from the same response; the category adapter accepts a null
			// slideList and shows an empty grid.
			homeView.sortGrid.setAdapter(homeView.new SortAdapter(rs.slideList));
			homeView.sortGrid.setOnItemClickListener(new SortClickListener(this));
			homeView.itemsGrid.setAdapter(new ProductAdapter(homeView.activity, rs.extraList));
			homeView.itemsGrid.setOnItemClickListener(new ItemClickListener(this));
		}
	}

	@Override
	public void onFailure(HttpFailureException e) {
		UIUtils.showToast("请求失败请重试:"+e.getStatusCode()+e.getMessage());
	}

	@Override
	public void onFinish() {
		super.onFinish();
		homeView.loading = false;
		homeView.activity.dismissProgressDialog();
	}

}
