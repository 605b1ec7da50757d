package unnamed;

import java.util.ArrayList;

/**
 * One page of revealed periods (DBShopNew: latest revealed; DBShopUsersZJRecord: a user's
 * winnings), with the user's shop-coin balance and shop user id. Pages count from 0.
 */
public final class LuckyRecordPage {
    /**
     * Counts from 0, so the last page is totalPages - 1.
     */
    @JsonField(name="cp")
    public int currentPage;
    @JsonField(name="tp")
    public int totalPages;
    @JsonField(name="rpl")
    public ArrayList<LotteryProduct> items;
    @JsonField(name="dbb")
    public float dbBalance;
    @JsonField(name="dbuid")
    public String dbUserId;
}
