/*
 * Holds one share task row from a task list response. parseJson copies twenty-one string keys,
 * reads sharetargettype into a list of ints, and parses the nested dtoption object through
 * TaskReward. QdiResponseParser builds one instance per element of its data array. parseJson does
 * not set the boolean flags: they start false and change only through their setters, so values set
 * by callers survive a later parseJson call.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListTask implements Serializable {

    private String icon; // "图标的URL"

    private String adStatus;// 广告状态

    private String ad;// "广告ID"

    private String adSharedTimes;// "总分享次数"

    private String browserReward;// "浏览任务的奖励"

    private String browserTimes;// "总浏览次数"

    private String content;// "活动简述"

    private String domain;// "应用来源"

    private String endTime;// "活动结束时间"

    private String leftTimes;// "还剩"多少"人完成任务"

    private String shareLinkUrl;// "点击分享链接跳转的页面"

    /**
     * Read from the key share_reveune, spelled exactly that way.
     */
    private String shareRevenue;// "分享的奖励"

    private String taskIntro;// "任务简介"

    private String taskStatus;// "任务状态"

    private String title;// "应用名称"

    /**
     * Read from the camelCase key shareLink, unlike the snake_case keys around it; setShareLink
     * can replace it after parsing.
     */
    private String shareLink;// "分享链接"

    private String shareFriWords;// String, 分享文案

    private String expLvPercent;// String, 任务等级加成百分比

    /**
     * Built from the sharetargettype array; null when that array is absent.
     */
    private ArrayList<Integer> shareTargetTypes;

    private String imapUrl;

    private String jobType;// 任务性质，"0" 为友情转发

    private String taskType;// 分享类型，"0" 首次转发，"1" 再分享

    /**
     * This flag and the seven that follow are not set by parseJson; each stays false until its
     * setter runs.
     */
    private boolean shown;// 是否已上报展示

    private boolean wxFriendEnabled;// 可分享到微信好友

    private boolean wxWallEnabled;// 可分享到朋友圈

    private boolean weiboEnabled;// 可分享到新浪微博

    private boolean valid;// 默认false

    private boolean rewarded;// 默认 false

    private boolean finished;// 默认false

    private boolean available;// 默认false

    /**
     * Replaced by a new TaskReward on each parseJson call in which TaskReward.parseJson completes
     * without an exception; otherwise the previous value stays.
     */
    private TaskReward dtOption;

    public TaskReward getDtOption() {
        return dtOption;
    }

    public void setDtOption(TaskReward dtOption) {
        this.dtOption = dtOption;
    }

    public String getImapUrl() {
        return imapUrl;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isFinished() {
        return finished;
    }

    public String getBrowserTimes() {
        return browserTimes;
    }

    public String getShareFriWords() {
        return shareFriWords;
    }

    public String getJobType() {
        return jobType;
    }

    public String getTaskType() {
        return taskType;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isWxFriendEnabled() {
        return wxFriendEnabled;
    }

    public void setWxFriendEnabled(boolean wxFriendEnabled) {
        this.wxFriendEnabled = wxFriendEnabled;
    }

    public boolean isWxWallEnabled() {
        return wxWallEnabled;
    }

    public void setWxWallEnabled(boolean wxWallEnabled) {
        this.wxWallEnabled = wxWallEnabled;
    }

    public boolean isWeiboEnabled() {
        return weiboEnabled;
    }

    public void setWeiboEnabled(boolean weiboEnabled) {
        this.weiboEnabled = weiboEnabled;
    }

    /**
     * Returns the stored list itself; null if sharetargettype was absent in the last parse.
     */
    public ArrayList<Integer> getShareTargetTypes() {
        return shareTargetTypes;
    }

    public String getExpLvPercent() {
        return expLvPercent;
    }

    /**
     * @return the icon
     */
    public String getIcon() {
        return icon;
    }

    /**
     * @return the adStatus
     */
    public String getAdStatus() {
        return adStatus;
    }

    /**
     * @return the ad
     */
    public String getAd() {
        return ad;
    }

    /**
     * @return the adSharedTimes
     */
    public String getAdSharedTimes() {
        return adSharedTimes;
    }

    /**
     * @return the browserReward
     */
    public String getBrowserReward() {
        return browserReward;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @return the leftTimes
     */
    public String getLeftTimes() {
        return leftTimes;
    }

    /**
     * @return the shareLinkUrl
     */
    public String getShareLinkUrl() {
        return shareLinkUrl;
    }

    /**
     * @return the shareRevenue
     */
    public String getShareRevenue() {
        return shareRevenue;
    }

    /**
     * @return the taskStatus
     */
    public String getTaskStatus() {
        return taskStatus;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the shareLink
     */
    public String getShareLink() {
        return shareLink;
    }

    /**
     * @param shareLink 要设置的 shareLink
     */

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public void parseJson(JSONObject jsonobj) {

        // optString gives an empty string for absent keys, so each call resets every string field
        // read here. For example, a row without end_time ends with endTime empty.
        String icon = jsonobj.optString("icon");
        if (icon != null) {
            this.icon = icon;
        }
        String adStatus = jsonobj.optString("ad_status");
        if (adStatus != null) {
            this.adStatus = adStatus;
        }
        String ad = jsonobj.optString("ad");
        if (ad != null) {
            this.ad = ad;
        }
        String adSharedTimes = jsonobj.optString("ad_shared_times");
        if (adSharedTimes != null) {
            this.adSharedTimes = adSharedTimes;
        }
        String browserReward = jsonobj.optString("browser_reward");
        if (browserReward != null) {
            this.browserReward = browserReward;
        }
        String browserTimes = jsonobj.optString("browser_times");
        if (browserTimes != null) {
            this.browserTimes = browserTimes;
        }
        String content = jsonobj.optString("content");
        if (content != null) {
            this.content = content;
        }
        String domain = jsonobj.optString("domain");
        if (domain != null) {
            this.domain = domain;
        }
        String endTime = jsonobj.optString("end_time");
        if (endTime != null) {
            this.endTime = endTime;
        }
        String leftTimes = jsonobj.optString("left_times");
        if (leftTimes != null) {
            this.leftTimes = leftTimes;
        }
        String shareLinkUrl = jsonobj.optString("share_link_url");
        if (shareLinkUrl != null) {
            this.shareLinkUrl = shareLinkUrl;
        }
        String shareRevenue = jsonobj.optString("share_reveune");
        if (shareRevenue != null) {
            this.shareRevenue = shareRevenue;
        }
        String taskIntro = jsonobj.optString("task_intro");
        if (taskIntro != null) {
            this.taskIntro = taskIntro;
        }
        String taskStatus = jsonobj.optString("task_status");
        if (taskStatus != null) {
            this.taskStatus = taskStatus;
        }
        String title = jsonobj.optString("title");
        if (title != null) {
            this.title = title;
        }
        String shareLink = jsonobj.optString("shareLink");
        if (shareLink != null) {
            this.shareLink = shareLink;
        }
        String shareFriWords = jsonobj.optString("share_fri_words");
        if (shareFriWords != null) {
            this.shareFriWords = shareFriWords;
        }
        String expLvPercent = jsonobj.optString("exp_lv_percent");
        if (expLvPercent != null) {
            this.expLvPercent = expLvPercent;
        }
        String imapUrl = jsonobj.optString("imapurl");
        if (imapUrl != null) {
            this.imapUrl = imapUrl;
        }
        String jobType = jsonobj.optString("job_type");
        if (jobType != null) {
            this.jobType = jobType;
        }
        String taskType = jsonobj.optString("task_type");
        if (taskType != null) {
            this.taskType = taskType;
        }

        // A missing array makes length() throw and leaves the field null. optInt turns numeric
        // text into its value and other elements into 0, so [1, "2", "x"] becomes [1, 2, 0].
        try {
            JSONArray shareTargetType = jsonobj.optJSONArray("sharetargettype");
            ArrayList<Integer> in = new ArrayList<Integer>();
            for (int i = 0; i < shareTargetType.length(); i++) {
                in.add(shareTargetType.optInt(i));

            }
            this.shareTargetTypes = in;
        } catch (Exception ex) {
            shareTargetTypes = null;
            ex.printStackTrace();
        }

        try {
            // optJSONObject gives null when dtoption is absent or not an object, and that null is
            // passed on to TaskReward.parseJson. Any exception from it is printed and setDtOption
            // is skipped.
            JSONObject jsonObjectdtOption = jsonobj.optJSONObject("dtoption");
            TaskReward tasktask = new TaskReward();
            tasktask.parseJson(jsonObjectdtOption);
            setDtOption(tasktask);

        } catch (Exception ex) {

            ex.printStackTrace();
        }

    }
}
