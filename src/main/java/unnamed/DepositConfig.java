package unnamed;

/**
 * Reply of the shop's recharge init (DBShopRechargeInit): the user's shop-coin balance and the
 * pay types offered for a deposit.
 */
public final class DepositConfig {
    @JsonField(name="dbb")
    public float balance;
    /**
     * Null when the reply has no ptl key.
     */
    @JsonField(name="ptl")
    public PayType2[] payTypes;
}
