/*
 * Exchange order that adds delivery, card, shop and contact details to Goods. getStatusText maps
 * status to a label whose set depends on productId: 0 selects payment states, and any other id
 * selects review and shipping states. For example, productId 0 with status 1 gives the
 * payment-success label, while productId 5 with status 1 gives the under-review label.
 */
package unnamed;

public final class ExchangeOrder extends Goods {
    @JsonField("WaybillNo")
    public String waybillNo;

    @JsonField("Address")
    public String address;

    @JsonField("CardNum")
    public String cardNum;

    @JsonField("Created")
    public String created;

    @JsonField("Status")
    public int status;

    @JsonField("Remark")
    public String remark;

    @JsonField("ExpressIcon")
    public String expressIcon;

    @JsonField("ExpressName")
    public String expressName;

    @JsonField("sName")
    public String shopName;

    @JsonField("Pwd")
    public String password;

    @JsonField("OpenType")
    public int openType;

    @JsonField("Telphone")
    public String telephone;

    @JsonField("Url")
    public String url;

    public final String getStatusText() {
        // Status values outside each branch's listed cases return null, so callers must handle a
        // missing label.
        if (productId == 0) {
            switch (status) {
                case 1:
                    return "支付成功";
                case 0:
                    return "等待支付";
                case -1:
                    return "支付关闭";
                case -2:
                    return "支付失败";
                default:
                    return null;
            }
        } else {
            switch (status) {
                case 1:
                    return "审核中";
                case 2:
                    return "审核成功";
                case 3:
                    return "审核失败";
                case 4:
                    return "已发货";
                case 5:
                    return "订单失败";
                case 6:
                    return "订单完成";
                default:
                    return null;
            }
        }
    }
}
