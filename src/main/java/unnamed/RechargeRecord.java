package unnamed;

/**
 * One line of the shop-coin deposit records; type 3 is an exchange, any other a recharge.
 */
public final class RechargeRecord {
    @JsonField(name="rd")
    public String description;
    /**
     * Kept as the server's text; it is not parsed.
     */
    @JsonField(name="rt")
    public String time;
    @JsonField(name="t")
    public int type;
}
