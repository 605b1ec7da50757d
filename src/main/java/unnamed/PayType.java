/*
 * Names the payment types with integer codes. fromCode maps a code back, falling back to Unknown,
 * and getIconRes picks a drawable for a code.
 */
package unnamed;

import cn.eltelio.fx.R;

public enum PayType {
	
	Unknown(-1), AliPay_KM(0), XzWxPay(1), UpPay(2), DhPay(3), XzAliPay(4), WxPay(5), XzUpPay(6), AliPay_JQC(7);

	private int code;
	
	private PayType(int code) {
		this.code = code;
	}
	
	public static int offsetCode(int code) {
		// Shifts a code by 1000; for example, 5 becomes 1005.
		return code + 1000;
	}
	
	public static int getIconRes(int code) {
		// Stays -1 for Unknown, DhPay and WxPay, which have no icon case.
		int res = -1;
		PayType type = PayType.fromCode(code);
		switch (type) {
		case AliPay_KM:
		case AliPay_JQC:
		case XzAliPay:
			res = R.drawable.dbm_zfbzf;
			break;
		case UpPay:
		case XzUpPay:
			res = R.drawable.dbm_ylzf;
			break;
		case XzWxPay:
			res = R.drawable.dbm_wxzf;
			break;
		}
		return res;
	}
	
	public static PayType fromCode(int code) {
		for (PayType type : PayType.values()) {
			if (type.code == code) {
				return type;
			}
		}
		return Unknown;
	}
}
