package unnamed;

/**
 * Reply of the winner calculation (DBShopCalculateDetail): the purchase records whose times are
 * summed, the sum, the period's total count and the draw time (17 digits, yyyyMMddHHmmssSSS).
 */
public final class CalculateDetail {
    /**
     * The purchase records whose times are summed into sumValue.
     */
    @JsonField(name="ul")
    public UserInfo[] records;
    @JsonField(name="sv")
    public String sumValue;
    @JsonField(name="tc")
    public int totalCount;
    /**
     * Same 17-digit format as the class comment states.
     */
    @JsonField(name="ts")
    public String timeStamp;
}
