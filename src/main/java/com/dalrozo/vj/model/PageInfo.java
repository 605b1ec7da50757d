/*
 * Holds registration and task-count data that QdiResponseParser parses from optional_resp; the
 * registration flag is the one value with a getter.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;

import org.json.JSONObject;

public class PageInfo implements Serializable {

    private String isRegistered; // 是否已经注册

    private String userFinishedTasks; // "当前累计完成任务总数"

    private String limitUpPerNum;// "每天最多做多少次"

    public void parseJson(JSONObject jsonobj) {

        // The flag is kept as the raw text of is_register, and the daily limit comes from the key
        // limitupderno as spelled. The argument must be non-null, because optString is called on
        // it directly.
        String isRegistered = jsonobj.optString("is_register");
        if (isRegistered != null) {
            this.isRegistered = isRegistered;
        }
        String userFinishedTasks = jsonobj.optString("user_finished_tasks");
        if (userFinishedTasks != null) {
            this.userFinishedTasks = userFinishedTasks;
        }
        String limitUpPerNum = jsonobj.optString("limitupderno");
        if (limitUpPerNum != null) {
            this.limitUpPerNum = limitUpPerNum;
        }
    }

    public String getIsRegistered() {
        return isRegistered;
    }
}
