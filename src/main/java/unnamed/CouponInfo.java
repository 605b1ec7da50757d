/*
 * Coupon record mapped to short JSON keys; toString renders the object through JsonUtils.toJson
 * rather than a hand-built string.
 */
package unnamed;

import com.xd.sdk.utils.JsonUtils;

public final class CouponInfo {
    @JsonField(name="id")
    public long id;
    @JsonField(name="tn")
    public String title;
    @JsonField(name="iu")
    public String iconUrl;
    @JsonField(name="cm")
    public int commentCount;
    @JsonField(name="pn")
    public String[] packageNames;
    @JsonField(name="et")
    public int expireTime;

    @Override
    public final String toString() {
        return JsonUtils.toJson(this);
    }
}
