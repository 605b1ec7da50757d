/*
 * Serializable order entry that nests a LotteryProduct under key rp alongside payment type,
 * summary, status and source text.
 */
package unnamed;

import java.io.Serializable;

public final class OrderItem implements Serializable {
    @JsonField(name="rp")
    public LotteryProduct refund;
    @JsonField(name="pt")
    public String payType;
    @JsonField(name="ss")
    public String summary;
    @JsonField(name="st")
    public String status;
    @JsonField(name="siu")
    public String sourceUnit;
}
