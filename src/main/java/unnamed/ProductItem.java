package unnamed;

/**
 * One product (its current period) in the shop's product grids: home, category, search.
 */
public final class ProductItem {
    /**
     * Same "pid" key as Product.productId.
     */
    @JsonField(name="pid")
    public long id;
    @JsonField(name="np")
    public int period;
    @JsonField(name="pn")
    public String name;
    @JsonField(name="pn2")
    public String highlight;
    @JsonField(name="iu")
    public String imageUrl;
    @JsonField(name="tc")
    public int totalCount;
    /**
     * Called joinCount in Product; both read key "jc".
     */
    @JsonField(name="jc")
    public int joinedCount;
    /** Shares one add-to-cart puts in the cart (CartItem.defaultCount). */
    @JsonField(name="bu")
    public int buyUnit;
}
