package unnamed;

import java.io.Serializable;

/**
 * One of my won prizes (my winnings, DBShopUsersZJRecord "rpl"), with its delivery state.
 * Status: 0 to 2 before shipping (the shipping address can be given while none is set; 2 = address
 * given), 3 = shipped (receipt can be confirmed), 4 = received (a show-off can be posted).
 * The receiver fields carry the AddressInfo keys (cn name, ct phone) and the address as sent ("ea").
 */
public final class PrizeInfo implements Serializable {
    /** Id of the winning record: sent as "pid" to edit the address and confirm, "rid" for shows. */
    @JsonField(name="rid")
    public long id;
    @JsonField(name="pn")
    public String name;
    @JsonField(name="iu")
    public String imageUrl;
    @JsonField(name="rn")
    public String luckyNumber;
    /**
     * Ranges 0 to 4; the class comment says what each value allows.
     */
    @JsonField(name="s")
    public int status;
    @JsonField(name="cn")
    public String receiverName;
    /**
     * Holds key "ct", the receiver phone in AddressInfo, whatever the field name says.
     */
    @JsonField(name="ct")
    public String addressType;
    @JsonField(name="ea")
    public String fullAddress;
    @JsonField(name="ec")
    public String courier;
    /**
     * Key "en" means the tracking number here; in PayType2 the same key is the enabled flag.
     */
    @JsonField(name="en")
    public String trackingNumber;

    public final String getName() {
        return name;
    }
}
