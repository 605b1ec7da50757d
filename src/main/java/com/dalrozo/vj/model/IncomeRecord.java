package com.dalrozo.vj.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One row of the income reply's "task_data" list.
 */
public class IncomeRecord implements Serializable {

    /**
     * Every field is kept as the reply's text. Amounts and counts are not parsed into numbers.
     */
    private String title; // "title", 任务名

    private String expPercent; // "exp_percent", 等级加成

    private String money; // "money", 分享收益

    /**
     * "0" and "1" are the known values; any other text is stored as it is.
     */
    private String state; // "state", "0" 待审核, "1" 已确认

    private String reward; // "reward", 浏览收益

    private String browseCount; // "browse_count", 浏览次数

    /**
     * Kept as text in the yyyy-MM-dd HH:mm form; it is never parsed into a date here.
     */
    private String time; // "time", 时间, yyyy-MM-dd HH:mm

    public String getTitle() {
        return title;
    }

    public String getExpPercent() {
        return expPercent;
    }

    public String getMoney() {
        return money;
    }

    public String getState() {
        return state;
    }

    public String getReward() {
        return reward;
    }

    public String getBrowseCount() {
        return browseCount;
    }

    public String getTime() {
        return time;
    }

    /**
     * A missing key gives an empty string, so the fields are never null after this call.
     */
    public void parseJson(JSONObject jsonobj) {
        // org.json's optString returns "" for a missing key and "null" for a JSON null. So these
        // checks always pass and each field is overwritten.
        String title = jsonobj.optString("title");
        if (title != null) {
            this.title = title;
        }

        String expPercent = jsonobj.optString("exp_percent");
        if (expPercent != null) {
            this.expPercent = expPercent;
        }

        String money = jsonobj.optString("money");
        if (money != null) {
            this.money = money;
        }

        String state = jsonobj.optString("state");
        if (state != null) {
            this.state = state;
        }

        String reward = jsonobj.optString("reward");
        if (reward != null) {
            this.reward = reward;
        }

        String browseCount = jsonobj.optString("browse_count");
        if (browseCount != null) {
            this.browseCount = browseCount;
        }

        String time = jsonobj.optString("time");
        if (time != null) {
            this.time = time;
        }
    }
}
