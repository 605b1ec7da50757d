/*
 * Holds one invite-list row parsed from JSON; parseJson fills the task name, revenue and time, and
 * IncomeData builds one per iw_data element.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 收徒列表bean
 */
public class InviteItem implements Serializable {

    private String taskName; // 做的任务名

    private String rev; // 徒弟为你带来收益
    
    private String time; // 接单时间

    /**
     * @return the taskName
     */
    public String getTaskName() {
        return taskName;
    }

    /**
     * @return the rev
     */
    public String getRev() {
        return rev;
    }

    public String getTime() {
        return time;
    }
    
    /**
     * Requires a non-null object, since optString is called on it directly. The task name comes
     * from task_name, and absent keys give empty strings.
     */
    public void parseJson(JSONObject jsonobj) {

        String taskName = jsonobj.optString("task_name");
        if (taskName != null) {
            this.taskName = taskName;
        }
        String rev = jsonobj.optString("rev");
        if (rev != null) {
            this.rev = rev;
        }
        String time = jsonobj.optString("time");
        if (time != null) {
            this.time = time;
        }
        
    }

}
