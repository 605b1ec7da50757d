/*
 * Serializable user record mapped to short JSON keys, with helpers that format two stored strings
 * through DbmUtils.formatTimestamp and build a display name.
 */
package unnamed;

import android.text.TextUtils;

import cn.eltelio.dbm.DbmUtils;

import java.io.Serializable;

public class UserInfo implements Serializable {
    @JsonField(name="uid")
    public long userId;
    @JsonField(name="un")
    public String userName;
    @JsonField(name="ua")
    public String userAccount;
    @JsonField(name="ubt")
    public String userBankToken;
    @JsonField(name="rn")
    public String realName;
    @JsonField(name="ui")
    public String userIdentity;
    @JsonField(name="bc")
    public int bindCount;
    /** The record whose numbers won (fetchDbmUserCode takes it). */
    @JsonField(name="rid")
    public long pid;
    /** Draw moment of the won period, yyyyMMddHHmmssSSS. */
    @JsonField(name="rt")
    public String resultTime;

    @Override
    public String toString() {
        // Creates a new JsonParser on every call.
        return new JsonParser().toJson(this);
    }

    public final String getDecodedBankToken() {
        // Passes the raw token string through the same formatTimestamp call that getResultTime
        // uses.
        return DbmUtils.formatTimestamp(this.userBankToken);
    }

    public final String getResultTime() {
        return DbmUtils.formatTimestamp(this.resultTime);
    }

    // Falls back to a masked account, then to the user id, when no user name is set
    public final String getDisplayName() {
        String userName = this.userName;
        String userAccount = this.userAccount;
        long j = this.userId;
        // TextUtils.isEmpty treats null and "" alike; the user id is used only when both name and
        // account are empty, or the account is shorter than 11 characters with no @.
        if (TextUtils.isEmpty(userName)) {
            if (!TextUtils.isEmpty(userAccount)) {
                int indexOf = userAccount.indexOf("@");
                // Length is checked before @, so an account of 11 or more characters is always
                // masked this way: "abcdefghijk" becomes "abc****hijk".
                if (userAccount.length() >= 11) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(userAccount.substring(0, 3));
                    stringBuilder.append("****");
                    stringBuilder.append(userAccount.substring(userAccount.length() - 4));
                    return stringBuilder.toString();
                } else if (indexOf != -1) {
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(userAccount.substring(0, 2));
                    stringBuilder2.append("****");
                    stringBuilder2.append(userAccount.substring(indexOf, userAccount.length()));
                    return stringBuilder2.toString();
                }
            }
            userName = String.valueOf(j);
        }
        return userName;
    }
}
