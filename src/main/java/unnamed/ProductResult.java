/*
 * Pairs a RewardTask with a success flag; toString renders it via JsonUtils.
 */
package unnamed;

import com.xd.sdk.utils.JsonUtils;

public class ProductResult {
    @JsonField(name="ti")
    public RewardTask ticket;
    @JsonField(name="su")
    public boolean success;

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
