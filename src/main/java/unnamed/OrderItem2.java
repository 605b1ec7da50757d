/*
 * One order row, read from capitalised JSON keys: id, product name, icon, creation text, remark
 * and numeric status.
 */
package unnamed;

public final class OrderItem2 {
    @JsonField("OrderID")
    public long orderId;

    @JsonField("ProductName")
    public String productName;

    @JsonField("IconImage")
    public String iconImage;

    @JsonField("Created")
    public String created;

    @JsonField("Remark")
    public String remark;

    @JsonField("Status")
    public int status;
}
