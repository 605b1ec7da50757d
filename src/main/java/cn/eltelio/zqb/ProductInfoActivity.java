/*
 * Shows one shop item in one of two modes read from the intent. Mode 0 renders a Goods passed as
 * an extra, with buy controls; mode 1 fetches an order by id and renders its delivery or card
 * details. Buying starts at the buy button, goes to AddressActivity for type 1 or to a per-type
 * form dialog, then through startExchange and checkAndExchange, which may ask for a password, to
 * submitExchange, which posts the order. Every step reads exchangeItem, so it must be set before
 * showProductInfo or any click runs.
 */
package cn.eltelio.zqb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback2;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.DataPool;
import cn.eltelio.app.tools.UserInfo;

import com.xd.sdk.images.ImageManager;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;

import kf156.application.MyActivity;
import kf156.application.MyApplication;
import kf156.view.MessageDialog;
import kf156.widget.autoslide.AutoSlideView;

import unnamed.AddressInfo;
import unnamed.ExchangeOrder;
import unnamed.Goods;
import unnamed.ImageLoader;
import unnamed.HtmlImageGetter;
import unnamed.DialogMessage;
import unnamed.InfoRow;
import unnamed.LockTaskItem;
import unnamed.ShareHelper;

public class ProductInfoActivity extends MyActivity implements OnClickListener
{
	/**
	 * The item on screen; in mode 1 it holds the ExchangeOrder stored by the detail callback,
	 * which showProductInfo casts back.
	 */
	Goods exchangeItem;
	/**
	 * Either 0 or 1; any other value makes onStart do nothing, so the layout stays unfilled.
	 */
	private int mode;
	/**
	 * Assigned by showInfoRows and shown or hidden by the mode 1 expand checkbox, so it must be
	 * set before that checkbox can be toggled.
	 */
	private LinearLayout infoLayout;
	private AutoSlideView slideView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A missing extra gives 0, so a plain intent takes the product path.
		mode = getIntent().getIntExtra("mode", 0);// 是兑换商品还是已完成订单
		setContentView(R.layout.product_info);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Each return to the screen reruns this: mode 0 redraws from the extra, and mode 1 fetches
		// the order again before redrawing.
		if (mode == 0)
		{
			exchangeItem = (Goods) getIntent().getSerializableExtra("ExchangeProductItem");
			if (exchangeItem == null)
			{
				UIUtils.showToast("无法打开对应商品详情页");
				finish();
				return;
			}
			showProductInfo();
		} else if (mode == 1)
		{
			long id = getIntent().getLongExtra("id", 0);
			// 0 is the getLongExtra default, so an absent id and an explicit 0 both end here.
			if (id == 0)
			{
				UIUtils.showToast("获取订单详情出错 id=" + id);
				finish();
			} else
			{
				// The detail callback dismisses this progress dialog on every outcome.
				showLoading();
				ServerApi.fetchShopOrderDetail(id, new ProductInfoActivity$10(this, this));
			}
		}
	}

	/**
	 * Fills the static layout from exchangeItem, which must be non-null. It is called from onStart
	 * in mode 0 and by the detail callback in mode 1. Repeated calls do not stack rows, because
	 * showInfoRows clears them first.
	 */
	final void showProductInfo()
	{
		findViewById(R.id.product_info_back).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		slideView = (AutoSlideView) findViewById(R.id.autoSlideView);
		if (!TextUtils.isEmpty(exchangeItem.productImages))
		{
			ArrayList<String> images = new ArrayList<String>();
			// productImages is a comma-separated list, so "a.jpg,b.jpg" gives two slides;
			// String.split drops trailing empty strings, so a trailing comma adds no slide.
			for (String s : exchangeItem.productImages.split(","))
				images.add(s);
			slideView.setImages(images);
			slideView.setAspectRatio(750, 400);
			slideView.setPlaceholder(R.drawable.product_info_default);
		} else
		{
			slideView.setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.name)).setText(exchangeItem.productName + "");

		((TextView) findViewById(R.id.salePrice)).setText(UserInfo.formatMoney(exchangeItem.salePrice) + "金币");
		((TextView) findViewById(R.id.sale)).setText("库存 " + exchangeItem.remainCount + "      已兑换 " + exchangeItem.saleCount);
		if (mode == 0)
		{
			// The buy button appears only when appHelper.getAssets() covers the price. With 500
			// against a price of 600, the noMoney layout shows its view and invite buttons
			// instead; all three route to this activity's onClick.
			if (MyApplication.appHelper.getAssets() >= exchangeItem.salePrice)
			{
				findViewById(R.id.buyLayout).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.buy)).setOnClickListener(this);
			} else
			{
				findViewById(R.id.noMoneyLayout).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.viewBtn)).setOnClickListener(this);
				((Button) findViewById(R.id.inviteBtn)).setOnClickListener(this);
			}
			showInfoRows(exchangeItem.buildDetailItems());
		} else if (mode == 1)
		{
			// In mode 1 the buy button becomes a share button with its own listener, so onClick
			// never sees R.id.buy for an order.
			findViewById(R.id.buyLayout).setVisibility(View.VISIBLE);
			Button button = (Button) findViewById(R.id.buy);
			button.setText("分享");
			button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ShareHelper.showShareDialog(ProductInfoActivity.this);
				}
			});
			// Because infoLayout is hidden below, the detail rows stay collapsed until this box is
			// checked.
			CheckBox infoExpand = (CheckBox) findViewById(R.id.infoExpandChecked);
			infoExpand.setVisibility(View.VISIBLE);
			infoExpand.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked)
						infoLayout.setVisibility(View.VISIBLE);
					else
						infoLayout.setVisibility(View.GONE);
				}
			});
			// The cast holds because mode 1 only reaches this point after the detail callback has
			// stored an ExchangeOrder.
			ExchangeOrder item = (ExchangeOrder) exchangeItem;
			showInfoRows(item.buildDetailItems());
			infoLayout.setVisibility(View.GONE);
			findViewById(R.id.orderLayout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.orderTime)).setText(item.created);
			((TextView) findViewById(R.id.orderStatus)).setText(item.getStatusText());
			if (TextUtils.isEmpty(item.remark))
				findViewById(R.id.remarkLayout).setVisibility(View.GONE);
			else
			{
				findViewById(R.id.remarkLayout).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.remark)).setText(item.remark);
			}
			findViewById(R.id.orderResultLayout).setVisibility(View.VISIBLE);
			// openType 0 shows objectLayout with courier and recipient rows; any other value shows
			// pinLayout with card number, password and an action button.
			if (item.openType == 0)
			{
				findViewById(R.id.objectLayout).setVisibility(View.VISIBLE);
				// The courier block appears only when there is a waybill number; inside it, the
				// logo is hidden when expressIcon is empty.
				if (!TextUtils.isEmpty(item.waybillNo))
				{
					findViewById(R.id.courierLayout).setVisibility(View.VISIBLE);
					ImageView logoV = (ImageView) findViewById(R.id.courierLogo);
					if (!TextUtils.isEmpty(item.expressIcon))
						ImageLoader.with(this).load(item.expressIcon).into(logoV);
					else
					{
						logoV.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(item.expressName))
						((TextView) findViewById(R.id.courier)).setText(item.expressName);
					if (!TextUtils.isEmpty(item.waybillNo))
						((TextView) findViewById(R.id.trackingNumber)).setText("快递单号：" + item.waybillNo);
				}
				// The recipient rows start from shopName, telephone and address; the switch below
				// may overwrite them from extraAd, the text submitted for that item type.
				TextView sName = (TextView) findViewById(R.id.sName);
				if (!TextUtils.isEmpty(item.shopName))
				{
					sName.setVisibility(View.VISIBLE);
					sName.setText("收货人：" + item.shopName);
				} else
					sName.setVisibility(View.GONE);
				TextView phone = (TextView) findViewById(R.id.phone);
				if (!TextUtils.isEmpty(item.telephone))
				{
					phone.setVisibility(View.VISIBLE);
					phone.setText("手机号：" + item.telephone);
				} else
					phone.setVisibility(View.GONE);
				TextView address = (TextView) findViewById(R.id.address);
				if (!TextUtils.isEmpty(item.address))
				{
					address.setVisibility(View.VISIBLE);
					address.setText(item.address);
				} else
					address.setVisibility(View.GONE);
				// The type values match the cases of the buy flow in onClick, so extraAd is read
				// in the format that path produced.
				switch (item.type)
				{
					case 1:
						if (!TextUtils.isEmpty(item.extraAd))
						{
							String[] ad = item.extraAd.split(",");
							// Fewer than four parts leaves the rows set above in place; with four
							// or more, the first three fill the name, phone and address rows.
							if (ad != null && ad.length >= 4)
							{
								if (!TextUtils.isEmpty(ad[0]))
								{
									sName.setVisibility(View.VISIBLE);
									sName.setText("收货人：" + ad[0]);
								} else
									sName.setVisibility(View.GONE);
								if (!TextUtils.isEmpty(ad[1]))
								{
									phone.setVisibility(View.VISIBLE);
									phone.setText("手机号：" + ad[1]);
								} else
									phone.setVisibility(View.GONE);
								if (!TextUtils.isEmpty(ad[2]))
								{
									address.setVisibility(View.VISIBLE);
									address.setText(ad[2]);
								} else
									address.setVisibility(View.GONE);
							}
						}
						break;
					// Types 2 to 5 store a single value, shown whole in the phone row with a
					// type-specific label and hidden when empty.
					case 2:
						if (!TextUtils.isEmpty(item.extraAd))
						{
							phone.setVisibility(View.VISIBLE);
							phone.setText("QQ：" + item.extraAd);
						} else
							phone.setVisibility(View.GONE);
						break;
					case 3:
						if (!TextUtils.isEmpty(item.extraAd))
						{
							phone.setVisibility(View.VISIBLE);
							phone.setText("手机号：" + item.extraAd);
						} else
							phone.setVisibility(View.GONE);
						break;
					case 4:
						if (!TextUtils.isEmpty(item.extraAd))
						{
							phone.setVisibility(View.VISIBLE);
							phone.setText("支付宝：" + item.extraAd);
						} else
							phone.setVisibility(View.GONE);
						break;
					case 5:
						if (!TextUtils.isEmpty(item.extraAd))
						{
							phone.setVisibility(View.VISIBLE);
							phone.setText("财付通：" + item.extraAd);
						} else
							phone.setVisibility(View.GONE);
						break;
					case 6:
						// The bank form writes bank,number,name, so ad[0] is the bank, ad[1] the
						// card number and ad[2] the holder; "A,123,B" shows holder B, bank A and
						// card 123.
						String ad[] = item.extraAd.split(",");
						if (ad != null && ad.length >= 3)
						{
							if (!TextUtils.isEmpty(ad[2]))
							{
								sName.setVisibility(View.VISIBLE);
								sName.setText("户名：" + ad[2]);
							} else
								sName.setVisibility(View.GONE);
							if (!TextUtils.isEmpty(ad[0]))
							{
								phone.setVisibility(View.VISIBLE);
								phone.setText("开户行：" + ad[0]);
							} else
								phone.setVisibility(View.GONE);
							if (!TextUtils.isEmpty(ad[1]))
							{
								address.setVisibility(View.VISIBLE);
								address.setText("卡号：" + ad[1]);
							} else
								address.setVisibility(View.GONE);
						}
						break;
				}
			} else
			{

				// Card-style result: the card number and the password each get a row with a copy
				// button only when non-empty; otherwise that row is hidden.
				findViewById(R.id.pinLayout).setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(item.cardNum))
				{
					((TextView) findViewById(R.id.cardNumber)).setText(item.cardNum);
					TextView copy = (TextView) findViewById(R.id.cardNumberCopy);
					copy.setVisibility(View.VISIBLE);
					copy.setOnClickListener(new ProductInfoActivity$14(this, item));
				} else
					findViewById(R.id.carNumberLayout).setVisibility(View.GONE);
				if (!TextUtils.isEmpty(item.password))
				{
					((TextView) findViewById(R.id.pwd)).setText(item.password);
					TextView copy = (TextView) findViewById(R.id.pwdCopy);
					copy.setVisibility(View.VISIBLE);
					copy.setOnClickListener(new ProductInfoActivity$15(this, item));
				} else
					findViewById(R.id.pwdLayout).setVisibility(View.GONE);
				// The action button is shown only for a non-empty url; what it does depends on
				// openType.
				if (!TextUtils.isEmpty(item.url))
				{
					Button doTask = (Button) findViewById(R.id.doTask);
					doTask.setVisibility(View.VISIBLE);
					doTask.setOnClickListener(new ProductInfoActivity$16(this, item));
				}
			}
		}
	}

	/**
	 * Rebuilds the rows inside contentLayout. Existing children are removed first. Each InfoRow
	 * inflates one label and one HTML text, with inline images loaded by HtmlImageGetter. Only the
	 * last row hides its divider, so three rows show dividers after the first two.
	 */
	private void showInfoRows(ArrayList<InfoRow> rows)
	{
		infoLayout = (LinearLayout) findViewById(R.id.contentLayout);
		infoLayout.removeAllViews();

		for (int index = 0; index < rows.size(); index++)
		{
			InfoRow row = rows.get(index);
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.product_info_layout, null);
			((TextView) layout.findViewById(R.id.label)).setText(row.label);
			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText(Html.fromHtml(row.content, new HtmlImageGetter(text), null));
			if (index == rows.size() - 1)
				layout.findViewById(R.id.divider).setVisibility(View.GONE);
			infoLayout.addView(layout);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 1234 is the request code of the AddressActivity launch for type 1 items; the result
		// carries the address under "Add" and the remark under "PS".
		if (resultCode == RESULT_OK && requestCode == 1234 && data != null)
		{
			AddressInfo address = (AddressInfo) data.getSerializableExtra("Add");
			String ps = data.getStringExtra("PS");
			// The address becomes extraAd as name,type,full address,postcode, the four-part form
			// that the order view splits for type 1; with no address the result is ignored.
			if (address != null)
				checkAndExchange(address.name + "," + address.type + "," + address.getFullAddress() + "," + address.postCode, ps);
		}
	}

	/**
	 * Loads an inline HTML image through ImageManager and returns null if loading throws or runs
	 * out of memory. Wide images are shrunk to the screen width minus twice dip2px(10).
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter()
	{
		@Override
		public Drawable getDrawable(String url)
		{
			L.w("url=" + url);
			Drawable drawable = null;
			try
			{
				drawable = new BitmapDrawable(getResources(), ImageManager.getInstance().getImage(url));
			} catch (Exception e)
			{
				e.printStackTrace();
			} catch (OutOfMemoryError error)
			{
				error.printStackTrace();
			}
			if (null != drawable)
			{
				int imageWidth = drawable.getIntrinsicWidth();
				int imageHeight = drawable.getIntrinsicHeight();
				int screenWidth = ScreenScal.getScreenWidth() - ScreenScal.dip2px(10) * 2;
				if (imageWidth > screenWidth)
				{
					// Height is scaled before width is replaced, so the ratio holds: with 1020 px
					// available, a 2040 by 1000 image becomes 1020 by 500. Multiplying before
					// dividing keeps integer precision.
					imageHeight = imageHeight * screenWidth / imageWidth;
					imageWidth = screenWidth;
				}
				drawable.setBounds(0, 0, imageWidth, imageHeight);
			}
			return drawable;
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.buy:
			{
				// Stock is checked before any input is requested, so a sold-out item never opens a
				// form.
				if (exchangeItem.remainCount <= 0)
				{
					UIUtils.showToast("库存不足，无法购买");
					return;
				}
				// Type 1 needs a postal address, gathered by AddressActivity with the remark field
				// shown and handled in onActivityResult.
				if (exchangeItem.type == 1)
				{
					Intent intent = new Intent(this, AddressActivity.class);
					intent.putExtra("showPS", true);
					startActivityForResult(intent, 1234);
				} else
				{
					// Other types get an inline form. Types 2 to 4 copy a stored value, when one
					// exists, into both the entry and confirmation fields; types 5 and 6 start
					// empty.
					final AlertDialog exchangeView = new AlertDialog.Builder(this).create();
					final LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.exchange_product_submit, null,
							false);
					LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					layout.setLayoutParams(params);
					exchangeView.setView(layout, 0, 0, 0, 0);
					Button submit = (Button) layout.findViewById(R.id.submit);
					OnClickListener l = null;
					switch (exchangeItem.type)
					{
						case 2:
							// QQ
							layout.findViewById(R.id.exchange_qbLayout).setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(MyApplication.appHelper.qqNumber))
							{
								((EditText) layout.findViewById(R.id.exchange_qq)).setText(MyApplication.appHelper.qqNumber);
								((EditText) layout.findViewById(R.id.exchange_qq_confim)).setText(MyApplication.appHelper.qqNumber);
							}
							l = new ProductInfoActivity$2(this, layout);
							break;
						case 3:
							// 话费
							layout.findViewById(R.id.exchange_hfLayout).setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(MyApplication.appHelper.phone))
							{
								((EditText) layout.findViewById(R.id.exchange_phone)).setText(MyApplication.appHelper.phone);
								((EditText) layout.findViewById(R.id.exchange_phone_confim)).setText(MyApplication.appHelper.phone);
							}
							l = new ProductInfoActivity$3(this, layout);
							break;
						case 4:
							// 支付宝
							layout.findViewById(R.id.exchange_zfbLayout).setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(MyApplication.appHelper.payAccount))
							{
								((EditText) layout.findViewById(R.id.exchange_zfb)).setText(MyApplication.appHelper.payAccount);
								((EditText) layout.findViewById(R.id.exchange_zfb_confim)).setText(MyApplication.appHelper.payAccount);
							}
							l = new ProductInfoActivity$4(this, layout);
							break;
						case 5:
							// 财付通
							layout.findViewById(R.id.exchange_cftLayout).setVisibility(View.VISIBLE);
							l = new ProductInfoActivity$5(this, layout);
							break;
						case 6:
							// 银行卡
							layout.findViewById(R.id.exchange_txLayout).setVisibility(View.VISIBLE);
							l = new ProductInfoActivity$6(this, layout);
							break;
						// Types without a form skip the dialog and submit at once with empty extra
						// data.
						default:
							startExchange("");
							return;
					}
					submit.setOnClickListener(l);
					Button cancel = (Button) layout.findViewById(R.id.cancel);
					cancel.setOnClickListener(new ProductInfoActivity$7(this, exchangeView));
					// Back presses and outside touches do not close the form; the cancel button
					// does.
					exchangeView.setCancelable(false);
					exchangeView.show();
					// Width and gravity are set after show(), once the dialog window exists,
					// fixing the form at 300dp and centred.
					Window window = exchangeView.getWindow();
					WindowManager.LayoutParams attributes = window.getAttributes();
					attributes.width = ScreenScal.dip2px(300);
					attributes.gravity = Gravity.CENTER;
					window.setAttributes(attributes);
				}
				break;
			}
			case R.id.viewBtn:
			{
				// The view button opens a fixed page in LockScreenWebActivity, passing its title
				// and address in a LockTaskItem under that class's TAG key.
				LockTaskItem item = new LockTaskItem();
				item.taskName = "赚钱攻略";
				item.appName = "http://mp.example/s?id=earning-guide";
				Intent intent = new Intent(this, LockScreenWebActivity.class);
				intent.putExtra(LockTaskItem.TAG, item);
				startActivity(intent);
				break;
			}
			case R.id.inviteBtn:
				ShareHelper.showShareDialog(this);
				break;
		}
	}

	/**
	 * Entry point for the form listeners and the no-form path; these orders carry no remark, so ps
	 * is empty.
	 */
	void startExchange(String extraAd)
	{
		checkAndExchange(extraAd, "");
	}

	private void checkAndExchange(final String extraAd, final String ps)
	{
		// With stored user info, the order goes out with an empty password; without it, a dialog
		// asks for the password first.
		if (DataPool.hasUserInfo())
			submitExchange(extraAd, "", ps);
		else
		{
			L.w(extraAd);
			final MessageDialog dlg = new MessageDialog(this);
			dlg.setMessage("确定购买？");
			final LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_edit_layout, null);
			final EditText payPwd = (EditText) layout.findViewById(R.id.dialogEdit);
			payPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			payPwd.setHint("请输入挣钱吧密码");
			dlg.addCustomView(layout);
			// One listener serves both buttons but acts only on BUTTON_NEGATIVE, which carries the
			// confirm label here while the positive button cancels. An empty password only shows a
			// toast.
			DialogInterface.OnClickListener l = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (which == DialogInterface.BUTTON_NEGATIVE)
					{
						String inputPwd = payPwd.getText().toString();
						if (TextUtils.isEmpty(inputPwd))
						{
							UIUtils.showToast("请输入挣钱吧密码");
							return;
						}
						submitExchange(extraAd, inputPwd, ps);
					}
				}
			};
			dlg.setPositiveButton("取消", l);
			dlg.setNegativeButton("确定", l);
			dlg.show();
		}
	}

	/**
	 * Posts the order for exchangeItem's productId and reports every outcome through the
	 * callback's showError, which shows a toast and dismisses the progress dialog opened here.
	 */
	private void submitExchange(String extInfo, String pwd, String ps)
	{
		showLoading();
		ServerApi.addShopOrder(exchangeItem.productId, pwd, extInfo, ps, new ApiCallback2(this)
		{
			@Override
			public void onFailure(HttpFailureException ex)
			{
				super.onFailure(ex);
				showError(ex.getMessage());
			}

			@Override
			public void applyResponse(DialogMessage msg)
			{
				super.applyResponse(msg);
				L.w("" + msg.toString());
				// A code of 0 or more counts as success: the server message is shown, RESULT_OK is
				// set for the caller and the screen closes. A negative code shows, for example,
				// "code=-3 : msg".
				if (msg.code >= 0)
				{
					showError(msg.message);
					setResult(RESULT_OK);
					finish();
				} else
				{
					showError("code=" + msg.code + " : " + msg.message);
				}
			}

			@Override
			public void handleResult(DialogMessage msg)
			{
				showError(msg.message);
			}

			private void showError(String msg)
			{
				UIUtils.showToast(msg);
				dismissProgressDialog();
			}
		});
	}
}
