/*
 * Product record mapped to JSON keys whose buildDetailItems turns the optional text sections into
 * a list of labelled rows, skipping sections that are empty.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Goods implements Serializable {
    @JsonField(name="type")
    public int type;
    @JsonField(name="Introduction")
    public String introduction;
    @JsonField(name="ProductID")
    public long productId;
    @JsonField(name="ProductName")
    public String productName;
    @JsonField(name="IconImage")
    public String iconImage;
    @JsonField(name="AdImg")
    public String adImage;
    @JsonField(name="SalePrice")
    public float salePrice;
    @JsonField(name="RemainCount")
    public int remainCount;
    @JsonField(name="SaleCount")
    public int saleCount;
    @JsonField(name="ProductImgs")
    public String productImages;
    @JsonField(name="ea")
    public String extraAd;
    @JsonField(name="Validity")
    public String validity;
    @JsonField(name="Exchange")
    public String exchange;
    @JsonField(name="Recommend")
    public String recommend;
    @JsonField(name="Delivery")
    public String delivery;
    @JsonField(name="Description")
    public String description;
    @JsonField(name="UseMethod")
    public String useMethod;
    @JsonField(name="LotteryIntro")
    public String lotteryIntro;
    @JsonField(name="LotterySM")
    public String lotteryNotice;

    // Pairs each non-empty detail text with its section title
    public final ArrayList<InfoRow> buildDetailItems() {
        // The two arrays are parallel: texts[i] is labelled with titles[i], so both must keep the
        // same length and order when a section is added or moved.
        String[] texts = new String[]{this.recommend, this.introduction, this.delivery, this.description, this.useMethod, this.validity, this.lotteryIntro, this.lotteryNotice, this.exchange};
        String[] titles = new String[]{"\u63a8\u8350\u7406\u7531", "\u5546\u54c1\u4ecb\u7ecd", "\u5546\u54c1\u914d\u9001", "\u7ec6\u8282\u63cf\u8ff0", "\u4f7f\u7528\u65b9\u6cd5", "\u5546\u54c1\u6709\u6548\u671f", "\u62bd\u5956\u4ecb\u7ecd", "\u62bd\u5956\u8bf4\u660e", "\u5956\u54c1\u5151\u6362\u6d41\u7a0b"};
        ArrayList<InfoRow> items = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            // TextUtils.isEmpty treats null and "" alike, so a product with only recommend and
            // exchange set yields two rows, in that order.
            if (!TextUtils.isEmpty(texts[i])) {
                InfoRow row = new InfoRow();
                row.label = titles[i];
                row.content = texts[i];
                items.add(row);
            }
        }
        // An empty list, never null, comes back when every section is empty.
        return items;
    }
}
