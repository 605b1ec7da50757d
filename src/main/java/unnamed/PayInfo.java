/*
 * Copies order details from an ApiResponse at construction. Only the order number and tn are
 * readable; each channel passes tn to its provider.
 */
package unnamed;

/**
 * 支付对象，代表当前支付的所需信息
 */
public final class PayInfo {

	public PayInfo(ApiResponse res) {
		super();
		
		title = res.title;
		description = res.description;
		amount = res.amount;
		
		orderNo = res.orderNo;
		tn = res.tn;
	}
	
	private String title;
	
	private String description;
	
	private float amount;
	
	private String orderNo;

	public String getOrderNo() {
		return orderNo;
	}

	private String tn;

	public String getTn() {
		return tn;
	}

}
