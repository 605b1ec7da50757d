/*
 * One page of order items with current and total page numbers.
 */
package unnamed;

import java.util.ArrayList;

public final class PagedOrders {
    @JsonField(name="tp")
    public int totalPages;
    @JsonField(name="cp")
    public int currentPage;
    @JsonField(name="spl")
    public ArrayList<OrderItem> items;
}
