package com.dalrozo.vj.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The "dtoption" object of a ListTask: how a share task pays.
 */
public class TaskReward implements Serializable {

    /**
     * Compared as text: only "1" means pay by viewing time; any other value, "" included, means
     * pay by click count.
     */
    private String type; // "type", "1" 按浏览时长计奖励, 其他按点击次数

    private String timeAward; // "time_award", 时长奖励

    private String highReward; // "high_reward", 最高奖励

    private String maxRevenue; // "max_revenue", 最高收益

    private String awardTip; // "award_tip", 奖励提示

    /**
     * Kept as text like every field here; a caller that needs a count must parse it and handle ""
     * for a missing key.
     */
    private String clickCount; // "click_count", 好友需点击的次数

    public String getType() {
        return type;
    }

    public String getTimeAward() {
        return timeAward;
    }

    public String getHighReward() {
        return highReward;
    }

    public String getMaxRevenue() {
        return maxRevenue;
    }

    public String getAwardTip() {
        return awardTip;
    }

    public String getClickCount() {
        return clickCount;
    }

    /**
     * A missing key gives an empty string, so the fields are never null after this call.
     */
    public void parseJson(JSONObject jsonobj) {
        // A second call replaces every field, so values read from an earlier object are lost where
        // the new one lacks the key.
        String type = jsonobj.optString("type");
        if (type != null) {
            this.type = type;
        }

        String timeAward = jsonobj.optString("time_award");
        if (timeAward != null) {
            this.timeAward = timeAward;
        }

        String highReward = jsonobj.optString("high_reward");
        if (highReward != null) {
            this.highReward = highReward;
        }

        String maxRevenue = jsonobj.optString("max_revenue");
        if (maxRevenue != null) {
            this.maxRevenue = maxRevenue;
        }

        String awardTip = jsonobj.optString("award_tip");
        if (awardTip != null) {
            this.awardTip = awardTip;
        }

        String clickCount = jsonobj.optString("click_count");
        if (clickCount != null) {
            this.clickCount = clickCount;
        }
    }
}
