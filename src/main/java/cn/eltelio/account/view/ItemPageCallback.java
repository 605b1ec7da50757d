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
import unnamed.TaskList;

/**
 * Fills the detail view's list with the tasks of a TaskList fetched by path (the type-6 page whose
 * appName is set), or shows the empty text when there are none. The progress dialog is dismissed
 * on every outcome. A server result message or a network failure removes the detail view. Row taps
 * go to PageActionListener, which reaches the activity through this callback's detail field.
 */
final class ItemPageCallback extends ApiCallback3<TaskList>
{
	private final ListView listView;
	private final TextView emptyView;
	final TaskDetailView detail;

	ItemPageCallback(TaskDetailView detail, Context context, ListView listView, TextView emptyView)
	{
		super(context);
		this.detail = detail;
		this.listView = listView;
		this.emptyView = emptyView;
	}

	@Override
	public final void onSuccessData(TaskList taskList)
	{
		detail.activity.dismissProgressDialog();
		// A null TaskList, a null tasks array and an empty array all lead to the empty text.
		if (taskList == null || taskList.tasks == null || taskList.tasks.length <= 0)
		{
			emptyView.setText("暂无相关数据");
			emptyView.setVisibility(View.VISIBLE);
		}
		else
		{
			AppListAdapter appAdapter = new AppListAdapter(detail.activity);
			// A new adapter per response means a repeated response replaces the rows instead of
			// adding to them.
			appAdapter.setItemListener(new PageActionListener(this));
			listView.setAdapter(appAdapter);
			appAdapter.addItemsArray(taskList.tasks);
		}
	}

	@Override
	public final void handleResult(DialogMessage message)
	{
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
