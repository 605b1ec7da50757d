/*
 * Serializable reward task from the server with display helpers. getMinutes rounds durationSeconds
 * up to whole minutes, with a floor of one. getDisplayText prefers the server's HTML label and
 * otherwise picks a fixed label from taskType. setExtraBonus writes an HTML snippet with the extra
 * amount into extraHtml.
 */
package unnamed;

import android.text.Html;
import android.text.TextUtils;

import com.xd.sdk.utils.JsonUtils;

import java.io.Serializable;

import kf156.application.MyApplication;

public final class RewardTask implements Serializable {
    @JsonField("id")
    public long taskId;

    @JsonField("iu")
    public String iconUrl;

    @JsonField("ti")
    public String description;

    @JsonField("tn")
    public String taskName;

    @JsonField("tt")
    public String titleText;

    @JsonField("ps")
    public int sortIndex;

    @JsonField("m")
    public int money;

    @JsonField("mr")
    public String extraHtml;

    @JsonField("cm")
    public int coins;

    @JsonField("mt")
    public int taskType;

    @JsonField("mtn")
    public String htmlText;

    @JsonField("bn")
    public String buttonName;

    @JsonField("at")
    public int actionType;

    @JsonField("pn")
    public String[] packageNames;

    @JsonField("ap")
    public String appName;

    @JsonField("nr")
    public boolean needRegister;

    @JsonField("ac")
    public int actionCount;

    /**
     * Defaults to the app's detect interval, read when the object is built, so
     * MyApplication.appHelper must already be set at construction.
     */
    @JsonField("et")
    public int durationSeconds = MyApplication.appHelper.detectInterval;

    @JsonField("f")
    public boolean finished;

    @JsonField("r")
    public boolean required;

    @JsonField("pr")
    public boolean premium;

    /**
     * Stays -1 until a value is assigned.
     */
    @JsonField("nc")
    public int needCount = -1;

    @JsonField("aiu")
    public String appIconUrl;

    public final int getMinutes() {
        // Adding 59 before integer division rounds up: 61 s gives 2 and 60 gives 1. Zero or
        // negative durations give 0, which the next line lifts to 1.
        int minutes = (this.durationSeconds + 59) / 60;
        return minutes <= 0 ? 1 : minutes;
    }

    public final CharSequence getDisplayText() {
        CharSequence str;
        if (!TextUtils.isEmpty(this.htmlText)) {
            str = Html.fromHtml(this.htmlText);
        } else {
            // Type 0 and any unknown type share the reward label; 1 maps to register and 2 to
            // try-out.
            switch (this.taskType) {
                case 0:
                    str = "奖励";
                    break;
                case 1:
                    str = "注册";
                    break;
                case 2:
                    str = "体验";
                    break;
                default:
                    str = "奖励";
            }
        }
        return str;
    }

    public final void setExtraBonus(int extraMoney) {
        // Replaces any extraHtml from the server; for example, 5 produces a #CC6600 font tag
        // reading "额外+5".
        this.extraHtml = "<font color='#CC6600'>额外+" + extraMoney + "</font>";
    }

    @Override
    public final String toString() {
        return JsonUtils.toJson(this);
    }
}
