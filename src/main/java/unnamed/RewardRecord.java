/*
 * Links a LotteryProduct to a reward id and bind count.
 */
package unnamed;

public final class RewardRecord {
    @JsonField(name="rp")
    public LotteryProduct reward;
    @JsonField(name="rid")
    public long rewardId;
    @JsonField(name="bc")
    public int bindCount;
}
