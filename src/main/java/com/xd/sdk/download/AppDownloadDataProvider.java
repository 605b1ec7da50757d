/*
 * Persists download task records as strings in a named preferences store, one entry per task,
 * keyed by the task id in decimal. Tasks are written in their toString form and read back through
 * JsonUtils, so that form must be JSON that JsonUtils can parse into AppDownloadTaskInfo. A shared
 * instance is created on the first getInstance(Context) call, and the no-argument getInstance
 * returns null until then.
 */
package com.xd.sdk.download;

import android.content.Context;

import com.xd.sdk.utils.JsonUtils;
import com.xd.sdk.utils.PreferenceUitl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class AppDownloadDataProvider
{
  private static final String SHAREDNAME_APP_DOWNLOAD_TASK = "APP_DOWNLOAD_TASK";
  private static AppDownloadDataProvider mInstance = null;
  private Context mContext;
  private PreferenceUitl mPreferenceUtil;

  public AppDownloadDataProvider(Context context, int mode)
  {
    this.mContext = context;
    this.mPreferenceUtil = new PreferenceUitl(this.mContext, "APP_DOWNLOAD_TASK", mode);
  }

  public static AppDownloadDataProvider getInstance(Context context)
  {
    // Later calls ignore their context argument and return the first instance.
    if (mInstance == null)
      mInstance = new AppDownloadDataProvider(context, 0);
    return mInstance;
  }

  public static AppDownloadDataProvider getInstance()
  {
    return mInstance;
  }

  public void saveAppDownloadTask(AppDownloadTaskInfo task)
  {
    // Saving a task with an id already stored replaces the earlier entry.
    this.mPreferenceUtil.putString(String.valueOf(task.id), task.toString());
  }

  public void clearAppDownloadTask()
  {
    this.mPreferenceUtil.clear();
  }

  public void removeAppDownloadTask(long taskID)
  {
    this.mPreferenceUtil.remove(String.valueOf(taskID));
  }

  public AppDownloadTaskInfo getAppDownloadTask(long taskID)
  {
    // An absent id reads as null, which is handed to JsonUtils unchanged.
    String json = this.mPreferenceUtil.getString(String.valueOf(taskID), null);
    return (AppDownloadTaskInfo)JsonUtils.getJson(json, AppDownloadTaskInfo.class);
  }

  public ArrayList<AppDownloadTaskInfo> getAppDownloadTasks()
  {
    Map json = this.mPreferenceUtil.getAll();
    // Returns null, not an empty list, when nothing is stored.
    if ((json != null) && (json.size() > 0))
    {
      ArrayList list = new ArrayList();
      // Order follows the map's value iteration, not the task ids.
      Iterator iter = json.values().iterator();
      while (iter.hasNext())
      {
        Object o = iter.next();
        AppDownloadTaskInfo task = (AppDownloadTaskInfo)JsonUtils.getJson(o.toString(), AppDownloadTaskInfo.class);
        list.add(task);
      }
      return list;
    }
    return null;
  }
}
