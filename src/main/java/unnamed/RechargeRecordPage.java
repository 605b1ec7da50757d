package unnamed;

import java.util.ArrayList;

/**
 * One page of deposit records (DBRechargeRecord); pages count from 0.
 */
public final class RechargeRecordPage {
    @JsonField(name="cp")
    public int page;
    /**
     * Total number of pages; since pages count from 0, the last page is pageCount - 1.
     */
    @JsonField(name="tp")
    public int pageCount;
    @JsonField(name="rrl")
    public ArrayList<RechargeRecord> records;
}
