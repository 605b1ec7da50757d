/*
 * Holds one day's task totals and revenue figures parsed from a JSON object; parseJson copies four
 * snake_case keys into string fields.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;

import org.json.JSONObject;

public class DailyTask implements Serializable{

    private String shareTotal;//当天总共分享任务数量
    
    private String browseTotal;//当天总共浏览任务数量
    
    private String normalRev;//前端展示的收益是否与实际相符
    
    private String freezeRev;//冻结收益
    
    /**
     * Each key maps to the field with its underscore dropped, for example share_total to
     * shareTotal. Absent keys become empty strings, so an empty object leaves all four fields
     * empty.
     */
    public void parseJson(JSONObject jsonobj){
        String shareTotal = jsonobj.optString("share_total");
        if(shareTotal!=null){ 
            this.shareTotal = shareTotal;
        } 
        String browseTotal = jsonobj.optString("browse_total");
        if(browseTotal!=null){
            this.browseTotal = browseTotal;
        }
        String normalRev = jsonobj.optString("normal_rev");
        if(normalRev!=null){
            this.normalRev = normalRev;
        }
        String freezeRev = jsonobj.optString("freeze_rev");
        if(freezeRev!=null){
            this.freezeRev = freezeRev;
        }
    }
}
