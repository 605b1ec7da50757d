/*
 * One page of UserProfile items with paging counters, an index and a float ratio.
 */
package unnamed;

import java.util.ArrayList;

public final class ListPage {
    @JsonField("in")
    public int index;

    @JsonField("im")
    public float ratio;

    @JsonField("cp")
    public int currentPage;

    @JsonField("tp")
    public int totalPages;

    @JsonField("it")
    public ArrayList<UserProfile> items;
}
