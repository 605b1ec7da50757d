package unnamed;

import android.text.TextUtils;

import java.util.Date;

/**
 * One period of a product with its details (DBShopOrderDetail). currentPeriod is the period shown,
 * latestPeriod the one on sale. Status: 2 = drawn (luckyUser set), 1 = sold out and waiting for
 * the draw (startTime set), 0 = still open.
 */
public final class Product {
    @JsonField(name="pid")
    public long productId;
    /** Product id of the next period's screen. */
    @JsonField(name="nid")
    public long nextId;
    /**
     * Differs from latestPeriod when an older period is shown.
     */
    @JsonField(name="np")
    public int currentPeriod;
    @JsonField(name="lnp")
    public int latestPeriod;
    @JsonField(name="pn")
    public String name;
    @JsonField(name="pn2")
    public String highlight;
    /** Description, HTML. */
    @JsonField(name="info")
    public String info;
    /** Image URLs, comma-separated. */
    @JsonField(name="ims")
    public String images;
    @JsonField(name="tc")
    public int totalCount;
    @JsonField(name="jc")
    public int joinCount;
    /** Shares one add-to-cart puts in the cart (CartItem.defaultCount). */
    @JsonField(name="bu")
    public int buyUnit;
    @JsonField(name="lu")
    public UserInfo luckyUser;
    /** Draw moment, yyyyMMddHHmmssSSS; empty while the period is open. */
    @JsonField(name="dt")
    public String startTime;
    /** The server's clock when it sent this reply, same format. */
    @JsonField(name="nt")
    public String endTime;

    /** Milliseconds left until the draw (ProductDetailActivity's countdown). */
    public transient long remainMillis;
    /** Local moment of the draw, fixed on the first countdown tick. */
    public transient Date endDate;

    /**
     * luckyUser is checked before startTime, so a reply with both set reads as 2, drawn.
     */
    public final int getStatus() {
        if (luckyUser != null)
            return 2;
        // TextUtils.isEmpty treats null and "" alike, so an open period may send either one.
        if (!TextUtils.isEmpty(startTime))
            return 1;
        return 0;
    }
}
