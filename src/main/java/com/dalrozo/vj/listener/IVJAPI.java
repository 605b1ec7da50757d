package com.dalrozo.vj.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalrozo.vj.activity.QdiActivity;

/**
 * Entry of the task wall for a host app: set the app id and the user id (the "game id"), then
 * init opens the task list (QdiActivity). The wall is enabled (midStute) once a user id is set;
 * it reports its status through state: 3 when the list opens, 2 when the user closes it, which
 * ends in IVJCommentCallBack.onPlayVideoOver.
 */
public class IVJAPI {

    public interface StateListener {
        void appidStatus(int status);
    }

    /** Whether the wall may load tasks. */
    public static boolean midStute = false;

    /** Hears the wall's status while it is open. */
    public static StateListener state;

    private static String appid = "";

    private static String gameid = "";

    /**
     * The setters are instance methods but write static fields, so every IVJAPI instance shares
     * one app id and one game id.
     */
    public void setAppid(String appid) {
        // Null is stored as "", so the getters never return null and init's length check cannot
        // throw.
        IVJAPI.appid = appid == null ? "" : appid;
    }

    public void setGameid(String gameid) {
        IVJAPI.gameid = gameid == null ? "" : gameid;
    }

    public static String getAppid() {
        return appid;
    }

    public static String getGameid() {
        return gameid;
    }

    public void init(Context context, final IVJCommentCallBack callBack) {
        // Recomputed on every init from the current game id. An empty id disables task loading.
        midStute = gameid.length() > 0;
        // Each init replaces the previous listener, so only the latest callBack hears about the
        // close.
        state = new StateListener() {
            @Override
            public void appidStatus(int status) {
                // Only status 2 reaches the host; 3 and every other status are dropped.
                if (status == 2 && callBack != null) {
                    callBack.onPlayVideoOver(status, "已退出任务墙");
                }
            }
        };
        Intent intent = new Intent(context, QdiActivity.class);
        // Starting an activity from a context that is not an Activity needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
