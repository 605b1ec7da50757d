/*
 * One page of OrderItem2 rows with current and total page numbers.
 */
package unnamed;

public final class OrderPage {
    @JsonField("cp")
    public int currentPage;

    @JsonField("tp")
    public int totalPages;

    @JsonField("item")
    public OrderItem2[] items;
}
