/*
 * Holds one row of the level table: the level number, cumulative experience, bonus percentage and
 * their display strings, all stored as text by parseJson.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;

import org.json.JSONObject;

public class LevelInfo2 implements Serializable {

    private String level;// 等级

    private String exp;// 累计经验

    private String expStr;// 等级提示语

    private String expRewardPercent;// 等级加成比例

    private String expRewardPercentStr;// 加成比例的提示语

    public String getLevel() {
        return level;
    }

    public String getExp() {
        return exp;
    }

    public String getExpRewardPercent() {
        return expRewardPercent;
    }

    public void parseJson(JSONObject jsonobj) {

        // The level comes from the short key lv and the rest from snake_case keys. Values stay as
        // text, so a numeric exp of 1200 is kept as "1200" and callers must convert it before
        // doing arithmetic.
        String level = jsonobj.optString("lv");
        if (level != null) {
            this.level = level;
        }
        String exp = jsonobj.optString("exp");
        if (exp != null) {
            this.exp = exp;
        }
        String expStr = jsonobj.optString("exp_str");
        if (expStr != null) {
            this.expStr = expStr;
        }
        String expRewardPercent = jsonobj.optString("exp_reward_percent");
        if (expRewardPercent != null) {
            this.expRewardPercent = expRewardPercent;
        }
        String expRewardPercentStr = jsonobj.optString("exp_reward_percent_str");
        if (expRewardPercentStr != null) {
            this.expRewardPercentStr = expRewardPercentStr;
        }
    }
}
