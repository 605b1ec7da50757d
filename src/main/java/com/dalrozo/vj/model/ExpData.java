/*
 * Holds the user's level and experience figures parsed from a JSON object; IncomeData builds one
 * from exp_data and returns it through getExpData.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ExpData implements Serializable{
    
    private String level;// 当前任务等级
    private String expRewardPercent;// 当前等级加成比例
    private String exp;// 当前经验值
    private String nextLvExp;// 下级经验值

    public String getLevel() {
        return level;
    }

    public String getExpRewardPercent() {
        return expRewardPercent;
    }

    public String getExp() {
        return exp;
    }

    public String getNextLvExp() {
        return nextLvExp;
    }

    /**
     * The level comes from the short key lv, and the other keys are snake_case forms of the field
     * names. Absent keys give empty strings, so an empty object leaves all four fields empty.
     */
    public void parseJson(JSONObject jsonobj) {

        String level = jsonobj.optString("lv");
        if (level != null) {
            this.level = level;
        }

        String expP = jsonobj.optString("exp_reward_percent");
        if (expP != null) {
            this.expRewardPercent = expP;
        }

        String exp = jsonobj.optString("exp");
        if (exp != null) {
           this.exp = exp;
        }
        
        String nextLvExp = jsonobj.optString("next_lv_exp");
        if (nextLvExp != null) {
           this.nextLvExp = nextLvExp;
        }
    }
}
