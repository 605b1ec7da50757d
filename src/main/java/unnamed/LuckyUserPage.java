package unnamed;

import java.util.ArrayList;

/**
 * One page of a product's past winners (DBShopGetUser): start is the page number (from 0), total
 * the number of pages.
 */
public final class LuckyUserPage {
    /**
     * Page number from 0 despite the name; the last page is total - 1.
     */
    @JsonField(name="cp")
    public int start;
    @JsonField(name="tp")
    public int total;
    @JsonField(name="lul")
    public ArrayList<LuckyItem> items;
}
