/*
 * An Android Handler base for download task events that can be tied to one app id, so that it only
 * forwards messages whose id matches. An id of 0 means no filter. Messages carrying an
 * AppDownloadTaskInfo show a completion toast for code 2 and are then handed to the subclass's
 * handlerTask, and getActionName maps the same codes 1 to 8 to action strings.
 */
package com.xd.sdk.download;

import android.os.Handler;
import android.os.Message;

import com.xd.sdk.utils.UIUtils;

public abstract class AppDownloadHandler extends Handler
{
  private long mAppID;

  public AppDownloadHandler()
  {
  }

  public AppDownloadHandler(long appID)
  {
    this.mAppID = appID;
  }

  public void sendMessage(long appID, Message msg)
  {
    // 0 doubles as unset, so a handler built with the no-argument constructor accepts every app
    // id.
    if (this.mAppID != 0L)
    {
      if (appID == this.mAppID)
        sendMessage(msg);
    }
    else
      sendMessage(msg);
  }

  public void handleMessage(Message msg)
  {
    // Messages without a task object skip both the toast and handlerTask.
    if ((msg.obj instanceof AppDownloadTaskInfo))
    {
      int what = msg.what;
      AppDownloadTaskInfo task = (AppDownloadTaskInfo)msg.obj;
      if (what == 2)
        UIUtils.showToast(task.appName + "下载完成并通过安全验证，请放心安装使用。");
      handlerTask(what, task);
    }
    super.handleMessage(msg);
  }

  public static String getActionName(int messageID)
  {
    // Codes outside 1 to 8 match no case and return this empty string.
    String actionName = "";
    switch (messageID)
    {
    case 1:
      actionName = "ACTION_APP_DOWNLOAD_DOWNLOADING";
      break;
    case 2:
      actionName = "ACTION_APP_DOWNLOAD_COMPLETED";
      break;
    case 3:
      actionName = "ACTION_APP_DOWNLOAD_REMOVED";
      break;
    case 4:
      actionName = "ACTION_APP_DOWNLOAD_START";
      break;
    case 5:
      actionName = "ACTION_APP_DOWNLOAD_APPEND";
      break;
    case 6:
      actionName = "ACTION_APP_DOWNLOAD_PAUSED";
      break;
    case 7:
      actionName = "ACTION_APP_DOWNLOAD_ERROR";
      break;
    case 8:
      actionName = "ACTION_APP_INSTALLED";
    }
    return actionName;
  }

  public abstract void handlerTask(int paramInt, AppDownloadTaskInfo paramAppDownloadTaskInfo);
}
