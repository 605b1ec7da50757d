/*
 * One page of products together with the current and total page numbers.
 */
package unnamed;

public final class ItemPage {
    @JsonField(name="tp")
    public int totalPages;
    @JsonField(name="item")
    public Goods[] items;
    @JsonField(name="cp")
    public int currentPage;
}
