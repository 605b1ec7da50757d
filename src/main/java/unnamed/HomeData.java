package unnamed;

import java.util.ArrayList;

/**
 * Reply of the shop home (DBShopIndex): banners, categories, the latest revealed periods and the
 * user's shop-coin balance and shop user id.
 */
public final class HomeData {
    @JsonField(name="bl")
    public AppBanner[] banners;
    @JsonField(name="sl")
    public SortInfo[] sorts;
    /**
     * Latest revealed periods; each carries its own status and draw times.
     */
    @JsonField(name="rpl")
    public ArrayList<LotteryProduct> results;
    @JsonField(name="dbb")
    public float dbBalance;
    /**
     * Shop user id, kept as text.
     */
    @JsonField(name="dbuid")
    public String dbUserId;
}
