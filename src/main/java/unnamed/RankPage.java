/*
 * One page of RankEntry rows in an ArrayList, with paging counters.
 */
package unnamed;

import java.util.ArrayList;

public final class RankPage {
    @JsonField("cp")
    public int currentPage;

    @JsonField("tp")
    public int totalPages;

    @JsonField("it")
    public ArrayList<RankEntry> items;
}
