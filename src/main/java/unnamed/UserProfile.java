/*
 * User record read from JSON. userId and nickName are private and are reached only through
 * getDisplayName.
 */
package unnamed;

import android.text.TextUtils;

public final class UserProfile {
    @JsonField("uid")
    private long userId;

    @JsonField("nick")
    private String nickName;

    @JsonField("head")
    public String head;

    @JsonField("name")
    public String name;

    @JsonField("tm")
    public float timeLength;

    @JsonField("time")
    public String time;

    @JsonField("et")
    public String extra;

    public final String getDisplayName() {
        // Falls back to the numeric id when the nickname is empty; for example, id 42 with no
        // nickname shows "42".
        return !TextUtils.isEmpty(nickName) ? nickName : String
                .valueOf(userId);
    }
}
