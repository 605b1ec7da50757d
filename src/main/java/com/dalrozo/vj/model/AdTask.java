/*
 * Holds one ad task read from a server JSON object and passed around as a Serializable bean.
 * parseJson is the only code that fills the parsed fields: it copies each string key into its
 * field, turns the taskrewardlevelinfo array into a list of strings and reads opertype as an int,
 * and the getters then return those values unchanged. enabled is the one field left to callers,
 * through setEnabled. Calling parseJson again on the same object replaces every value it reads.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdTask implements Serializable {

    private String ad;// "广告ID"

    private String icon;// "appIcon图片的url地址"

    private String title;// "应用名"

    /**
     * Read from the JSON key overtasknu.
     */
    private String overTaskNum;// "完成总数"

    /**
     * Read from the JSON key downloadednu.
     */
    private String downloadedNum;// "已下载的人数"

    private String adProfile;// "应用简介"

    private String appSize;// "应用大小"

    private String clickBtnName;// "界面上按钮文字"

    private String reward; // String, 奖励金额

    private String curTaskLevel;// "什么等级以上的用户做"

    /**
     * Built by parseJson from the taskrewardlevelinfo array in array order; null when the last
     * parse found no such array.
     */
    private ArrayList<String> taskRewardLevelInfo;// 每一个等级的加成比例

    private String taskProfile;// "任务介绍"

    private String cpiTaskLevelProfile; // "CPI任务等级简介"

    private String appImgProfile;// "应用描述"

    private String detailProfile;// "指引步骤"

    private String appTargetUrl;// "应用下载的地址"

    private String appClickUrl;// 点击的url

    private String adType;// 任务类型

    private String overTime;// "任务结束时间"

    private String imapUrl;

    private String searchKeyword;// "关键字搜索"

    /**
     * Read from the key iscurdoingtask and kept as raw text, with no conversion to boolean.
     */
    private String curDoingTask;// 是否正在做该任务

    private String schemaUrl; // deeplink的url，用于唤醒应用

    private String pbKey; // 权重值

    private String countDownTime; // 体验倒计时

    private String taskFlag; // 任务标记

    /**
     * The only numeric field here; 0 until parseJson reads opertype.
     */
    private int operType; // 操作类型

    private String callbackType;

    /**
     * parseJson does not touch this flag, so it is false until setEnabled is called and keeps its
     * value across later parses.
     */
    private boolean enabled; // AD是否可用

    public String getPbKey() {
        return pbKey;
    }

    public String getCallbackType() {
        return callbackType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getOperType() {
        return operType;
    }

    /**
     * @return the ad
     */
    public String getAd() {
        return ad;
    }

    /**
     * @return the icon
     */
    public String getIcon() {
        return icon;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the overTaskNum
     */
    public String getOverTaskNum() {
        return overTaskNum;
    }

    /**
     * @return the downloadedNum
     */
    public String getDownloadedNum() {
        return downloadedNum;
    }

    /**
     * @return the adProfile
     */
    public String getAdProfile() {
        return adProfile;
    }

    /**
     * @return the appSize
     */
    public String getAppSize() {
        return appSize;
    }

    /**
     * @return the clickBtnName
     */
    public String getClickBtnName() {
        return clickBtnName;
    }

    /**
     * @return the reward
     */
    public String getReward() {
        return reward;
    }

    /**
     * @return the curTaskLevel
     */
    public String getCurTaskLevel() {
        return curTaskLevel;
    }

    /**
     * @return the taskProfile
     */
    public String getTaskProfile() {
        return taskProfile;
    }

    /**
     * @return the cpiTaskLevelProfile
     */
    public String getCpiTaskLevelProfile() {
        return cpiTaskLevelProfile;
    }

    /**
     * @return the appImgProfile
     */
    public String getAppImgProfile() {
        return appImgProfile;
    }

    /**
     * @return the detailProfile
     */
    public String getDetailProfile() {
        return detailProfile;
    }

    /**
     * @return the appTargetUrl
     */
    public String getAppTargetUrl() {
        return appTargetUrl;
    }

    /**
     * @return the appClickUrl
     */
    public String getAppClickUrl() {
        return appClickUrl;
    }

    /**
     * @return the imapUrl
     */
    public String getImapUrl() {
        return imapUrl;
    }

    /**
     * @return the schemaUrl
     */
    public String getSchemaUrl() {
        return schemaUrl;
    }

    /**
     * @return the adType
     */
    public String getAdType() {
        return adType;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this object; null when
     * the last parse found no array.
     */
    public ArrayList<String> getTaskRewardLevelInfo() {
        return taskRewardLevelInfo;
    }

    public String getOverTime() {
        return overTime;
    }

    public String getCurDoingTask() {
        return curDoingTask;
    }

    public String getCountDownTime() {
        return countDownTime;
    }

    public String getTaskFlag() {
        return taskFlag;
    }

    public void parseJson(JSONObject jsonobj) {

        // optString returns an empty string for an absent key and turns numbers and booleans into
        // text, so each of these fields is non-null after a parse. For example, a reward of 1.5 in
        // the JSON becomes "1.5", and an absent key blanks a value set by an earlier call.
        String ad = jsonobj.optString("ad");
        if (ad != null) {
            this.ad = ad;
        }
        String icon = jsonobj.optString("icon");
        if (icon != null) {
            this.icon = icon;
        }
        String title = jsonobj.optString("title");
        if (title != null) {
            this.title = title;
        }
        String overTaskNum = jsonobj.optString("overtasknu");
        if (overTaskNum != null) {
            this.overTaskNum = overTaskNum;
        }
        String downloadedNum = jsonobj.optString("downloadednu");
        if (downloadedNum != null) {
            this.downloadedNum = downloadedNum;
        }
        String adProfile = jsonobj.optString("adprofile");
        if (adProfile != null) {
            this.adProfile = adProfile;
        }
        String appSize = jsonobj.optString("appsize");
        if (appSize != null) {
            this.appSize = appSize;
        }
        String clickBtnName = jsonobj.optString("clickbtnname");
        if (clickBtnName != null) {
            this.clickBtnName = clickBtnName;
        }
        String reward = jsonobj.optString("reward");
        if (reward != null) {
            this.reward = reward;
        }
        String curTaskLevel = jsonobj.optString("curtasklevel");
        if (curTaskLevel != null) {
            this.curTaskLevel = curTaskLevel;
        }
        String taskProfile = jsonobj.optString("taskprofile");
        if (taskProfile != null) {
            this.taskProfile = taskProfile;
        }
        String cpiTaskLevelProfile = jsonobj.optString("cpitasklevelprofile");
        if (cpiTaskLevelProfile != null) {
            this.cpiTaskLevelProfile = cpiTaskLevelProfile;
        }
        String appImgProfile = jsonobj.optString("appimgprofile");
        if (appImgProfile != null) {
            this.appImgProfile = appImgProfile;
        }
        String detailProfile = jsonobj.optString("detailprofile");
        if (detailProfile != null) {
            this.detailProfile = detailProfile;
        }
        String appTargetUrl = jsonobj.optString("apptargeturl");
        if (appTargetUrl != null) {
            this.appTargetUrl = appTargetUrl;
        }
        String appClickUrl = jsonobj.optString("appclickurl");
        if (appClickUrl != null) {
            this.appClickUrl = appClickUrl;
        }
        String imapUrl = jsonobj.optString("imapurl");
        if (imapUrl != null) {
            this.imapUrl = imapUrl;
        }
        String searchKeyword = jsonobj.optString("searchkeyword");
        if (searchKeyword != null) {
            this.searchKeyword = searchKeyword;
        }
        // schemaURL is the only mixed-case key read here, and keys match case-sensitively, so a
        // payload that sends schemaurl leaves this field empty.
        String schemaUrl = jsonobj.optString("schemaURL");
        if (schemaUrl != null) {
            this.schemaUrl = schemaUrl;
        }

        String adType = jsonobj.optString("adtype");
        if (adType != null) {
            this.adType = adType;
        }

        String overTime = jsonobj.optString("overtime");
        if (overTime != null) {
            this.overTime = overTime;
        }
        String curDoingTask = jsonobj.optString("iscurdoingtask");
        if (curDoingTask != null) {
            this.curDoingTask = curDoingTask;
        }
        String pbKey = jsonobj.optString("pbkey");
        if (pbKey != null) {
            this.pbKey = pbKey;
        }
        String callbackType = jsonobj.optString("callbacktype");
        if (callbackType != null) {
            this.callbackType = callbackType;
        }
        String countDownTime = jsonobj.optString("countdowntime");
        if (countDownTime != null) {
            this.countDownTime = countDownTime;
        }
        String taskFlag = jsonobj.optString("taskflag");
        if (taskFlag != null) {
            this.taskFlag = taskFlag;
        }

        // optJSONArray returns null when the key is absent or holds something other than an array;
        // length() then throws and the catch below runs. Elements keep array order and become text
        // through optString, so [5, "10%"] becomes ["5", "10%"].
        try {
            JSONArray taskRewardLevelInfo = jsonobj
                    .optJSONArray("taskrewardlevelinfo");
            ArrayList<String> in = new ArrayList<String>();
            for (int i = 0; i < taskRewardLevelInfo.length(); i++) {
                in.add(taskRewardLevelInfo.optString(i));

            }
            this.taskRewardLevelInfo = in;
        } catch (Exception ex) {
            // The array variable declared in the try is out of scope here, so this line clears the
            // field and replaces any list from an earlier parse.
            taskRewardLevelInfo = null;
            ex.printStackTrace();
        }

        // optInt gives 0 when opertype is absent or not numeric, and it parses numeric text, so
        // "2" yields 2.
        try {
            this.operType = jsonobj.optInt("opertype");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
