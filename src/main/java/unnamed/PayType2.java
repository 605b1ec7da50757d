package unnamed;

/**
 * A pay type the shop server offers for one payment; PayTypeView shows one radio button per
 * enabled entry.
 */
public final class PayType2 {
    /** The PayType code (PayType.fromCode), also sent back as the pay type "pt". */
    @JsonField(name="pt")
    public int code;
    /** Smallest amount in yuan this pay type accepts. */
    @JsonField(name="min")
    public int minAmount;
    /**
     * Entries left false get no radio button in PayTypeView.
     */
    @JsonField(name="en")
    public boolean enabled;
    @JsonField(name="def")
    public boolean defaultChecked;
}
