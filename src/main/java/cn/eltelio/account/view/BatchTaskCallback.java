/*
 * Receives a plugin list from a server call and queues a download for every entry whose save file
 * is not on disk yet. A null array does nothing, and a failed request is only passed to L.e.
 */
package cn.eltelio.account.view;

import android.content.Context;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.FileUtils;
import com.xd.sdk.utils.L;

import cn.eltelio.network.ApiCallback3;
import unnamed.PluginInfo;

final class BatchTaskCallback extends ApiCallback3<PluginInfo[]>
{
	TaskDetailView detail;

	BatchTaskCallback(TaskDetailView detail, Context context)
	{
		super(context);
		this.detail = detail;
	}

	@Override
	public final void onSuccessData(PluginInfo[] apps)
	{
		if (apps != null)
		{
			for (PluginInfo app : apps)
			{
				// An entry whose file already exists at its save path is skipped, so a package
				// that is already saved is not downloaded again.
				if (FileUtils.fileExist(AppDownloadManager.getSaveFileName(app)))
				{
					continue;
				}
				AppDownloadManager.addTask(app);
			}
		}
	}

	@Override
	public final void onFailure(HttpFailureException error)
	{
		L.e(error);
	}
}
