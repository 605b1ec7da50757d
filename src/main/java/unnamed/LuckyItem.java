package unnamed;

/**
 * One past period of a product with its winner (the past-winners list).
 */
public final class LuckyItem {
    @JsonField(name="pid")
    public long productId;
    @JsonField(name="np")
    public int period;
    /**
     * Null when the reply has no lu key.
     */
    @JsonField(name="lu")
    public UserInfo winner;
}
