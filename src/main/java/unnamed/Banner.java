/*
 * Serializable banner entry whose fields come from JSON keys, plus localPath, which has no key and
 * is set in code. getUrl prefers localPath over webUrl, and isLocal and isWebOnly tell which of
 * the two applies. getDownloadPath appends the current user's id to downloadDir.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import kf156.application.MyApplication;

public final class Banner implements Serializable {
    @JsonField("ti")
    private String name;

    @JsonField("tn")
    public String title;

    @JsonField("du")
    private String downloadDir;

    @JsonField("wsu")
    private String webUrl;

    @JsonField("img")
    public String imageUrl;

    @JsonField("img1")
    public String thumbUrl;

    @JsonField("img2")
    public String detailUrl;

    /**
     * Has no JSON key, so it starts as null and isLocal stays false until something assigns it.
     */
    public String localPath;

    @JsonField("rc")
    public int rankCode = -1;
    
    @JsonField("cm")
    public float commission;
    
    @JsonField("cc")
    public String chargeCount;
    
    @JsonField("type")
    public int type = 0;

    /**
     * @return banner的名称, 为空时返回空字符串
     * */
    public final String getName() {
        return name == null ? "" : name;
    }

    /**
     * 下载路径
     * */
    public final String getDownloadPath() {
        // If downloadDir is null, the result starts with "null/", because string concatenation
        // prints null.
        return downloadDir + "/" + MyApplication.appHelper.userId;
    }

    /**
     * 获取banner的url, 有本地路径时返回本地路径, 否则返回网站url
     * 
     * @return banner的url
     * */
    public final String getUrl() {
        return isLocal() ? localPath : webUrl;
    }

    /**
     * 检查当前banner是否只有webUrl, 没有本地路径
     * 
     * @return true表示只有webUrl
     * */
    public final boolean isWebOnly() {
        // True only when localPath is empty and webUrl has text; a banner with neither returns
        // false here and from isLocal.
        return !isLocal() && !TextUtils.isEmpty(webUrl);
    }

    /**
     * 检查当前banner是否有本地路径
     * 
     * @return true表示有本地路径
     * */
    public final boolean isLocal() {
        return !TextUtils.isEmpty(localPath);
    }
}
