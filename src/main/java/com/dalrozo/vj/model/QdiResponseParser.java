/*
 * Parses a task list response. The data array becomes ListTask items, the aliad array becomes
 * AdTask items, and optional_resp becomes a PageInfo, in that order. The two list steps are
 * independent, so a failure in one leaves that list null without affecting the other.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QdiResponseParser implements Serializable {

    private String result;

    private ArrayList<ListTask> shareTasks;

    private ArrayList<AdTask> adList;

    private PageInfo optionalResp;

    /**
     * @return the shareTasks
     */
    public ArrayList<ListTask> getShareTasks() {
        return shareTasks;
    }

    /**
     * @param shareTasks 要设置的 shareTasks
     */
    public void setShareTasks(ArrayList<ListTask> shareTasks) {
        this.shareTasks = shareTasks;
    }

    /**
     * @return the adList
     */
    public ArrayList<AdTask> getAdList() {
        return adList;
    }

    /**
     * @param adList 要设置的 adList
     */
    public void setAdList(ArrayList<AdTask> adList) {
        this.adList = adList;
    }

    public void parseJson(JSONObject jsonobj) {

        String result = jsonobj.optString("result");
        if (result != null) {
            this.result = result;
        }

        // Items go straight into the field. A missing array, or a non-object element
        // (ListTask.parseJson calls methods on the null it receives), throws, and the catch drops
        // the whole list, including items already read.
        try {
            JSONArray data = jsonobj.optJSONArray("data");
            shareTasks = new ArrayList<ListTask>();
            for (int i = 0; i < data.length(); i++) {
                ListTask in = new ListTask();
                in.parseJson(data.optJSONObject(i));
                shareTasks.add(in);
            }
            setShareTasks(shareTasks);
        } catch (Exception ex) {
            shareTasks = null;
            ex.printStackTrace();
        }

        // Works like the step above for aliad: AdTask.parseJson also reads its argument directly,
        // so one non-object element sets the whole ad list to null.
        try {
            JSONArray aliad = jsonobj.optJSONArray("aliad");
            adList = new ArrayList<AdTask>();
            for (int i = 0; i < aliad.length(); i++) {
                AdTask in = new AdTask();
                in.parseJson(aliad.optJSONObject(i));
                adList.add(in);
            }
            setAdList(adList);
        } catch (Exception ex) {
            adList = null;
            ex.printStackTrace();
        }
        // 分页数据
        JSONObject jo_pageInfo = jsonobj.optJSONObject("optional_resp");
        // A new PageInfo replaces the old one on each call; it is read after both lists, so they
        // are already stored when this step runs.
        PageInfo pageInfo = new PageInfo();
        pageInfo.parseJson(jo_pageInfo);
        setOptionalResp(pageInfo);
    }

    /**
     * @return the optionalResp
     */
    public PageInfo getOptionalResp() {
        return optionalResp;
    }

    /**
     * @param optionalResp 要设置的 optionalResp
     */
    public void setOptionalResp(PageInfo optionalResp) {
        this.optionalResp = optionalResp;
    }

}
