/*
 * Parses one income response. parseJson copies the result, msg and code strings and builds a
 * RevData, DailyTask and ExpData from their nested objects. It then turns task_data into
 * IncomeRecord items and iw_data into InviteItem items. Each successful call replaces the three
 * nested objects with new instances, while each list is either fully rebuilt or left null if its
 * step throws. Setters let callers replace most parts afterwards.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomeData implements Serializable {
    // 公共的字段
    private String result;

    private String msg;

    private String code;
    
    private RevData rev; // "rev_data":{}，收益信息

    private ArrayList<IncomeRecord> tasks; // "task_data":[{}]，任务记录

    private ArrayList<InviteItem> iwList; // "iw_data":[]，收徒列表
    
    private DailyTask dayTask; // "current_day_task":"",用户当日任务完成情况
    
    private ExpData expData; // "exp_data":"",用户任务等级信息
    

    public ArrayList<InviteItem> getIwList() {
        return iwList;
    }

    public void setIwList(ArrayList<InviteItem> iwList) {
        this.iwList = iwList;
    }

    public ArrayList<IncomeRecord> getTasks() {
        return tasks;
    }

    public void setTasks(ArrayList<IncomeRecord> tasks) {
        this.tasks = tasks;
    }

    public RevData getRev() {
        return rev;
    }

    public void setRev(RevData rev) {
        this.rev = rev;
    }
    
    public void setDayTask(DailyTask dayTask){
        this.dayTask = dayTask;
    }
    
    public ExpData getExpData(){
        return this.expData;
    }
    
    public void setExpData(ExpData expData){
        this.expData = expData;
    }

    /**
     * rev_data, current_day_task and exp_data are parsed as empty objects when missing. Each sub-parser reads from its
     * argument directly, and an exception there ends this method before task_data and iw_data are
     * read.
     */
    public void parseJson(JSONObject jsonobj) {

        // optString yields empty strings for absent keys, so result, msg and code are overwritten
        // on every call.
        String result = jsonobj.optString("result");
        if (result != null) {
            this.result = result;
        }
        String msg = jsonobj.optString("msg");
        if (msg != null) {
            this.msg = msg;
        }
        String code = jsonobj.optString("code");
        if (code != null) {
            this.code = code;
        }
        // 解析rev_data
        JSONObject jo_rev = jsonobj.optJSONObject("rev_data");
        RevData revData = new RevData();
        revData.parseJson(jo_rev != null ? jo_rev : new JSONObject());
        setRev(revData);
        
        // 解析当日任务
        JSONObject jo_dayTask = jsonobj.optJSONObject("current_day_task");
        DailyTask dtData = new DailyTask();
        dtData.parseJson(jo_dayTask != null ? jo_dayTask : new JSONObject());
        setDayTask(dtData);
        
        //解析任务等级数据
        JSONObject jo_expData = jsonobj.optJSONObject("exp_data");
        ExpData edData = new ExpData();
        edData.parseJson(jo_expData != null ? jo_expData : new JSONObject());
        setExpData(edData);

        // 解析task_data
        try {

            // Items go straight into the field, so an exception part-way discards the items
            // already read when the catch sets the field to null.
            JSONArray taskdata = jsonobj.optJSONArray("task_data");
            tasks = new ArrayList<IncomeRecord>();
            for (int i = 0; i < taskdata.length(); i++) {
                IncomeRecord inData = new IncomeRecord();
                inData.parseJson(taskdata.optJSONObject(i));
                tasks.add(inData);
            }
            setTasks(tasks);
        } catch (Exception er) {
            // 字段缺失时数组为 null，列表置空
            tasks = null;
            er.printStackTrace();
        }

        // 解析iw_data
        try {

            // A non-object element gives null from optJSONObject, and InviteItem.parseJson then
            // throws on it. The whole list becomes null rather than skipping that one element.
            JSONArray iwData = jsonobj.optJSONArray("iw_data");
            iwList = new ArrayList<InviteItem>();
            for (int i = 0; i < iwData.length(); i++) {
                InviteItem iwItem = new InviteItem();
                iwItem.parseJson(iwData.optJSONObject(i));
                iwList.add(iwItem);
            }
            setIwList(iwList);
        } catch (Exception er) {
            // 字段缺失时数组为 null，列表置空
            iwList = null;
            er.printStackTrace();
        }

    }

}
