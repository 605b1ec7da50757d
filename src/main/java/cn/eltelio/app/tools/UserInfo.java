/*
 * Models the user profile, balances and server-sent settings, mapped to JSON by short JsonField
 * keys and also Serializable. formatMoney turns an amount into a compact string with Chinese
 * magnitude units, scaled by the app-wide moneyScale, and getAssetsText applies it to assets.
 * Guarded setters ignore empty ids and balances set before login completes, and reset clears
 * profile and balance fields.
 */
package cn.eltelio.app.tools;

import android.text.TextUtils;

import com.xd.sdk.utils.JsonUtils;

import java.io.Serializable;
import java.text.DecimalFormat;

import kf156.application.MyApplication;

import unnamed.AddressInfo;
import unnamed.JsonField;
import unnamed.VersionUpdate;

public class UserInfo implements Serializable {

	@JsonField(name = "uid")
	public String userId; //  user id
	@JsonField(name = "uh")
	public String userHash;
	@JsonField(name = "dbuid")
	public String dbUserId;
	@JsonField(name = "user")
	public String userName;
	@JsonField(name = "nick")
	public String nickName;
	@JsonField(name = "tel")
	public String phone;
	@JsonField(name = "male")
	public boolean male;
	@JsonField(name = "qq")
	public String qqNumber;
	@JsonField(name = "pay")
	public String payAccount;
	@JsonField(name = "as")
	private float assets;
	@JsonField(name = "las")
	private float lastAssets;
	@JsonField(name = "ts")
	private float totalSum;
	@JsonField(name = "am")
	private float amount;
	@JsonField(name = "lt")
	public String loginTime;
	@JsonField(name = "qt")
	public String queryTime;
	@JsonField(name = "af")
	public String affiliate;
	@JsonField(name = "vip")
	public int vipLevel;
	@JsonField(name = "exp")
	public int experience;
	@JsonField(name = "uv")
	public VersionUpdate userVipInfo;
	@JsonField(name = "by")
	public int byCount;
	@JsonField(name = "fc")
	public int fetchCount;
	@JsonField(name = "in")
	public int inCount;
	@JsonField(name = "an")
	public int answerCount;
	@JsonField(name = "cs")
	private int changeCount;
	@JsonField(name = "is")
	private int integral;
	@JsonField(name = "iis")
	private float incomeSum;
	@JsonField(name = "bdm")
	public String bindMobile;
	@JsonField(name = "dh")
	public String[] dhList;
	@JsonField(name = "hl")
	public String[] hobbyList;
	@JsonField(name = "adds")
	public AddressInfo[] ads;
	@JsonField(name = "head")
	public String headUrl;
	@JsonField(name = "sv")
	public boolean verified;
	@JsonField(name = "sh")
	public String shareUrl;
	@JsonField(name = "nt")
	public String noticeText;
	/**
	 * Text appended to the "try it for 60 seconds" task dialogs.
	 */
	@JsonField(name = "tnt")
	public String trialNotice;
	@JsonField(name = "sg")
	public boolean signed;
	@JsonField(name = "day")
	public int dayCount;
	@JsonField(name = "dbb")
	public float dbBalance;
	@JsonField(name = "um")
	public boolean unionMember;
	@JsonField(name = "qru")
	public String qrUrl;
	@JsonField(name = "adt")
	public int adType;
	@JsonField(name = "nif")
	public boolean notifyEnabled;
	@JsonField(name = "det")
	public int detectInterval = 60; // seconds
	@JsonField(name = "bm")
	public int moneyScale = 1;
	@JsonField(name = "rac")
	public int retryCount = 2;
	@JsonField(name = "rat")
	public int retryAttempt = 3;

	/**
	 * Unlike the other fields, avatarPath has no JsonField key.
	 */
	public String avatarPath;

	/**
	 * Only the first address entry is checked; a null or empty array, or a first entry with id 0
	 * or less, counts as none.
	 */
	public final boolean hasAds() {
		return ads != null && ads.length > 0 && ads[0] != null && ads[0].id > 0;
	}

	public static String formatMoney(float money) {
		return formatMoney(money, true);
	}

	/**
	 * The amount is multiplied by moneyScale when that exceeds 1 and truncated toward zero, with
	 * the sign set aside and put back in front, so -1.5 at scale 1 gives "-1". With unit false, or
	 * below 1000, the plain integer is returned.
	 */
	public static String formatMoney(float money, boolean unit) {
		String minus = "";
		int scale = MyApplication.appHelper != null && MyApplication.appHelper.moneyScale > 1 ? MyApplication.appHelper.moneyScale : 1;
		if (money < 0) {
			minus = "-";
			money = -money;
		}
		long m = (long) (money * scale);
		if (unit) {
			// Each band keeps at most two decimals and tests digits to drop trailing zeros: 123456
			// gives 12.34万, 125000 gives 12.5万, 120000 gives 12万, and 1234 gives 1.23千. Digits
			// past the second decimal are cut, not rounded, so 123499 also gives 12.34万.
			if (m >= 100000000) {
				if (m / 1000000 % 10 == 0) {
					if (m / 10000000 % 10 == 0) {
						return minus + m / 100000000 + "亿";
					} else {
						// The division is on longs before the float conversion, so the float only
						// carries digits already cut.
						float m0 = m / 10000000;
						return minus + m0 / 10 + "亿";
					}
				} else {
					float m0 = m / 1000000;
					return minus + m0 / 100 + "亿";
				}
			} else if (m >= 10000) {
				if (m / 100 % 10 == 0) {
					if (m / 1000 % 10 == 0) {
						return minus + m / 10000 + "万";
					} else {
						float m0 = m / 1000;
						return minus + m0 / 10 + "万";
					}
				} else {
					float m0 = m / 100;
					return minus + m0 / 100 + "万";
				}
			} else if (m >= 1000) {
				if (m / 10 % 10 == 0) {
					if (m / 100 % 10 == 0) {
						return minus + m / 1000 + "千";
					} else {
						float m0 = m / 100;
						return minus + m0 / 10 + "千";
					}
				} else {
					float m0 = m / 10;
					return minus + m0 / 100 + "千";
				}
			}
		}
		return minus + m;
	}

	public final String getAssetsText() {
		return formatMoney(assets, true);
	}

	public final void resetFetchCount() {
		fetchCount = 0;
	}

	public final float getAssets() {
		return this.assets;
	}

	public final float getLastAssets() {
		return this.lastAssets;
	}

	public final void setLastAssets(float lastAssets) {
		this.lastAssets = lastAssets;
	}

	public final float getAmount() {
		return this.amount;
	}

	public final void setAssets(float assets) {
		this.assets = assets;
	}

	public final float getTotalSum() {
		return this.totalSum;
	}

	@Override
	public String toString() {
		return JsonUtils.toJson(this);
	}

	public final void setTotalSum(float totalSum) {
		this.totalSum = totalSum;
	}

	/**
	 * Null, empty or "0" ids leave the stored id unchanged.
	 */
	public final void setDbUserId(String userId) {
		if (!TextUtils.isEmpty(userId) && !userId.equals("0")) {
			this.dbUserId = userId;
		}
	}

	/**
	 * Negative values are dropped, and so is any value set before DataPool reports login complete.
	 */
	public final void setDbBalance(float dbBalance) {
		if (DataPool.isLoginComplete() && dbBalance >= 0) {
			this.dbBalance = dbBalance;
		}
	}

	/**
	 * Shows up to two decimals without trailing zeros, so 3.5 gives "3.5" and 3.0 gives "3".
	 */
	public final String getDbBalanceText() {
		DecimalFormat df = new DecimalFormat("0.##");
		return df.format(dbBalance);
	}

	/**
	 * Clears names, contact fields, balances and counters; userId, userHash, dbUserId, vipLevel,
	 * bindMobile and settings such as detectInterval and moneyScale keep their values.
	 */
	public final void reset() {
		userName = "";
		nickName = "";
		phone = "";
		qqNumber = "";
		payAccount = "";
		totalSum = 0;
		assets = 0;
		lastAssets = 0;
		amount = 0;
		fetchCount = 0;
		experience = 0;
		changeCount = 0;
		inCount = 0;
		answerCount = 0;
		integral = 0;
		incomeSum = 0;
		affiliate = "";
		dayCount = 0;
		ads = null;
		dbBalance = 0;
		headUrl = "";
		avatarPath = null;
	}

}
