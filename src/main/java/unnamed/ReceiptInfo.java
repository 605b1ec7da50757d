package unnamed;

/**
 * Reply of the cart check before paying (DBShopIsExpired): which cart products can no longer be
 * bought, the pay types offered and the coin ratio.
 */
public final class ReceiptInfo {
    /** Ids of the expired products, as text (ProductBuyListActivity splits it). */
    @JsonField(name="eid")
    public String expiredIds;
    /**
     * All offered pay types, disabled ones included; PayTypeView shows only the enabled ones.
     */
    @JsonField(name="ptl")
    public PayType2[] payTypes;
    @JsonField(name="b")
    public float ratio;
}
