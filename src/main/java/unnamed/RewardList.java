/*
 * One page of reward records with current and total page numbers.
 */
package unnamed;

import java.util.ArrayList;

public final class RewardList {
    @JsonField(name="tp")
    public int totalPages;
    @JsonField(name="cp")
    public int currentPage;
    @JsonField(name="ubrl")
    public ArrayList<RewardRecord> items;
}
