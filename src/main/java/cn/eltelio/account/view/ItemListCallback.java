/*
 * Fills the detail view's list with the reward tasks returned by the user-task request, or shows
 * the empty text when none arrive. Every outcome first dismisses the progress dialog that bindItem
 * opened. A server result message or a network failure closes the detail view. Row taps go to
 * ItemActionListener, which reaches the activity through this callback's detail field.
 */
package cn.eltelio.account.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import cn.eltelio.zqb.AppListAdapter;
import cn.eltelio.network.ApiCallback3;
import unnamed.DialogMessage;
import unnamed.RewardTask;

final class ItemListCallback extends ApiCallback3<RewardTask[]>
{
	private final ListView listView;
	private final TextView emptyView;
	final TaskDetailView detail;

	ItemListCallback(TaskDetailView detail, Context context, ListView listView, TextView emptyView)
	{
		super(context);
		this.detail = detail;
		this.listView = listView;
		this.emptyView = emptyView;
	}

	@Override
	public final void onSuccessData(RewardTask[] items)
	{
		detail.activity.dismissProgressDialog();
		// A null array and a zero-length array are handled the same way.
		if (items == null || items.length <= 0)
		{
			emptyView.setText("暂无相关数据");
			emptyView.setVisibility(View.VISIBLE);
		}
		else
		{
			// A fresh adapter is built for each response and set on the list, so a second response
			// replaces the rows instead of appending to them.
			AppListAdapter appAdapter = new AppListAdapter(detail.activity);
			appAdapter.setItemListener(new ItemActionListener(this));
			listView.setAdapter(appAdapter);
			appAdapter.addItemsArray(items);
		}
	}

	@Override
	public final void handleResult(DialogMessage message)
	{
		// The base handling of the message runs before the dialog is dismissed and the panel is
		// removed.
		super.handleResult(message);
		detail.activity.dismissProgressDialog();
		detail.activity.removeGroupView(detail);
	}

	@Override
	public final void onFailure(HttpFailureException error)
	{
		detail.activity.dismissProgressDialog();
		L.e(error);
		UIUtils.showToast("");
		detail.activity.removeGroupView(detail);
	}
}
