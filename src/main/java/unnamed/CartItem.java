package unnamed;

import android.text.TextUtils;

/**
 * One shopping-cart line: a product period and the number of shares (one share costs one yuan,
 * so count is also the line's amount). Stored by ShoppingDbHelper (its columns carry the same
 * short names as the JSON keys) and sent to the server as the "pbl" array.
 */
public final class CartItem {
    @JsonField(name="pid")
    public long productId;
    @JsonField(name="np")
    public int period;
    @JsonField(name="pn")
    public String title;
    @JsonField(name="pn2")
    public String subtitle;
    @JsonField(name="iu")
    public String imageUrl;
    @JsonField(name="tc")
    public int totalCount;
    @JsonField(name="rc")
    public int remainCount;
    /**
     * Whether the line is selected for checkout; a line built from a product starts checked.
     */
    @JsonField(name="c")
    public boolean checked;
    @JsonField(name="bc")
    public int count;
    /** Set on the checkout screen when the server reports the product can no longer be bought. */
    public transient boolean expired;

    /**
     * Empty line, filled field by field from JSON or from a database row.
     */
    public CartItem() {
    }

    /**
     * Each product type maps to the same cart fields; only the source field names differ.
     */
    public CartItem(ProductItem product) {
        productId = product.id;
        period = product.period;
        title = product.name;
        subtitle = product.highlight;
        imageUrl = product.imageUrl;
        totalCount = product.totalCount;
        // Shares still open in this period, total minus already joined.
        remainCount = product.totalCount - product.joinedCount;
        checked = true;
        // Starts at the product's buy unit, so one add-to-cart puts in a whole unit.
        count = defaultCount(product.buyUnit);
    }

    public CartItem(Product product) {
        productId = product.productId;
        period = product.latestPeriod;
        title = product.name;
        subtitle = product.highlight;
        // the first of the comma-separated images is the cart picture
        if (!TextUtils.isEmpty(product.images))
            imageUrl = product.images.split(",")[0];
        totalCount = product.totalCount;
        remainCount = product.totalCount - product.joinCount;
        checked = true;
        count = defaultCount(product.buyUnit);
    }

    public CartItem(LotteryProduct product) {
        productId = product.productId;
        period = product.numberPeriods;
        title = product.name;
        subtitle = product.highlight;
        imageUrl = product.imageUrl;
        totalCount = product.totalCount;
        remainCount = product.totalCount - product.joinedCount;
        checked = true;
        count = defaultCount(product.buyUnit);
    }

    /**
     * The shares one add-to-cart puts in: the product's buy unit, or 1 when it has none.
     */
    public static int defaultCount(int buyUnit) {
        // A buy unit of 0 or less means one share at a time.
        return buyUnit > 0 ? buyUnit : 1;
    }

    public final String getTitle() {
        // E.g. period 12 of "Phone" gives "(第12期)Phone".
        return "(第" + period + "期)" + title;
    }
}
