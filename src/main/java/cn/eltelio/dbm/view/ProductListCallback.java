/*
 * Handles each "latest reveal" page response for LatestRevealView. Page 0 replaces the grid
 * contents and scrolls back to the top, and later pages are appended. loadingMore and the
 * load-more footer are then set from whether more pages remain. A failure or a result message
 * allows loading more again, and onFinish ends the refresh indicator and the progress dialog.
 */
package cn.eltelio.dbm.view;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import cn.eltelio.zqb.MainActivity;
import cn.eltelio.network.ApiCallback3;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import unnamed.DialogMessage;
import unnamed.LuckyRecordPage;

/**
 * 分页加载"最新揭晓"商品列表的回调
 */
final class ProductListCallback extends ApiCallback3<LuckyRecordPage> {
	final LatestRevealView owner;
	
	ProductListCallback(LatestRevealView owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public final void onSuccessData(LuckyRecordPage obj) {
		LuckyRecordPage page = (LuckyRecordPage)obj;
		// Runs under the owner's lock so that overlapping responses (auto refresh, pull-down, load
		// more) do not interleave their changes to the list.
		synchronized (owner.lock) {
			// 0=第一页(设置数据), 其他=追加数据
			if(page.currentPage==0){
				// An empty first page leaves the shown items unchanged and only shows a toast.
				if(page.items==null || page.items.size()==0){
					UIUtils.showToast("暂无数据");
				} else {
					// 首次加载 或 刷新
					owner.adapter.setItems(page.items);
					// The scroll reset is posted so that it runs after the grid has laid out the
					// new items.
					owner.gridView.post(new Runnable() { 
						public final void run() {
							((ScrollView) owner.scrollView.getRefreshableView()).scrollTo(0, 0);
						}
					});
				}
			} else {
				// 加载更多
				owner.adapter.appendItems(page.items);
			}
			
			if(owner.activity instanceof MainActivity){
				((MainActivity)owner.activity).updateProductList(owner, page.items);
			}
			
			// 是否还有更多
			if(owner.adapter.getPage() >= page.totalPages){
				// 没有更多
				owner.loadingMore = false;
				// For example, adapter.getPage() of 3 with totalPages 3 means no more pages; the
				// footer is hidden and ScrollEndDetector stops requesting.
				owner.loadMoreView.setVisibility(View.GONE);
			} else {
				// 还有更多
				owner.loadingMore = true;
				owner.loadMoreView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public final void onFailure(HttpFailureException ex) {
		UIUtils.showToast("请求失败请重试:"+ex.getStatusCode()+ex.getMessage());
		// 失败后允许重新加载更多
		owner.loadingMore = true;
	}

	@Override
	public final void handleResult(DialogMessage dm) {
		super.handleResult(dm);
		// After a result message is handled, loading more is allowed again.
		owner.loadingMore = true;
	}
	
	@Override
	public final void onFinish() {
		super.onFinish();
		
		// onRefreshComplete is called only while the indicator is showing.
		if(owner.scrollView.isRefreshing()){
			owner.scrollView.onRefreshComplete();
		}
		
		owner.refreshing = false;
		owner.activity.dismissProgressDialog();
	}
}
