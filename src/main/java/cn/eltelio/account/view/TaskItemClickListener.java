package cn.eltelio.account.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import unnamed.RewardTask;

import cn.eltelio.app.tools.AppCache;

final class TaskItemClickListener implements AdapterView.OnItemClickListener
{
	private final ListView listView;
	final TaskDetailView detail;

	TaskItemClickListener(TaskDetailView detail, ListView listView)
	{
		this.detail = detail;
		this.listView = listView;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		RewardTask item = (RewardTask) listView.getItemAtPosition(position);
		AppCache.delete(id);
		detail.activity.showTaskInfoView(item);
	}
}
