/*
 * Checkout screen for a cart passed in as a JSON array of CartItem. After drawing the list it asks
 * the server which products have expired, marks those items and deletes them from the local
 * shopping database, and loads pay types and the balance. Submitting sends the unexpired items to
 * the server, whose result code leads to an error message, an order finished without payment, or a
 * payment through PayManager. Payment outcomes, from PayManager or from onActivityResult, reach
 * onPayResult, which reports them to the server and shows the matching dialog.
 */
package cn.eltelio.dbm;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.eltelio.dbm.view.PayTypeView;
import cn.eltelio.fx.R;
import cn.eltelio.zqb.AddressActivity;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.network.ApiCallback;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.DataPool;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;

import kf156.application.MyActivity;
import kf156.application.MyApplication;
import kf156.view.MessageDialog;

import unnamed.AliPayResult;
import unnamed.ApiResponse;
import unnamed.CartItem;
import unnamed.DialogMessage;
import unnamed.ImageLoader;
import unnamed.JsonParser;
import unnamed.LockTaskItem;
import unnamed.PayCallback;
import unnamed.PayInfo;
import unnamed.PayManager;
import unnamed.PayResult;
import unnamed.PayResultMessage;
import unnamed.PayResultText;
import unnamed.PayType;
import unnamed.ReceiptInfo;

public class ProductBuyListActivity extends MyActivity implements PayCallback
{
	/**
	 * Parsed from the intent in onCreate. Every later step reads these same objects, and the
	 * expiry check flips their expired flags in place.
	 */
	CartItem[ ] items;

	ProductAdapter adapter ;

	private TextView totalMoneyView;
	private TextView allMoneyView;
	private TextView productCountView;
	CheckBox dbbCheckBox;
	PayTypeView payTypeView;
	TextView dbbAvailView;
	private PayManager payManager;
	/**
	 * Refilled on each submit with the unexpired items, so a later completion can remove exactly
	 * what was ordered from the local database.
	 */
	private ArrayList<CartItem> selectedItems;
	private ArrayList<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dbm_product_buy_list);
		payManager = PayManager.create(this);

		String str = getIntent().getStringExtra("shoppingList");
		// With no list to show, the screen closes immediately and shows a toast.
		if(TextUtils.isEmpty(str))
		{
			finish();
			UIUtils.showToast("");
		}
		else
		{
			items = new JsonParser().fromJson(str, CartItem[ ].class);
			if(items == null || items.length == 0)
			{
				finish();
				UIUtils.showToast("");
			}
			else
			{
				// Back opens the shopping screen instead of only popping this one.
				findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						startActivity(new Intent(ProductBuyListActivity.this,ShoppingActivity.class));
						finish();
					}
				});
				totalMoneyView = (TextView)findViewById(R.id.totalMoney);
				ListView listView = (ListView)findViewById(R.id.listView);
				adapter = new ProductAdapter();
				listView.setAdapter(adapter);

				findViewById(R.id.dbbLayout).setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// The whole row toggles the balance checkbox. dbbCheckBox is assigned a
						// few lines below, which is enough because a click can only come after
						// onCreate returns.
						dbbCheckBox.toggle();
					}
				});
				dbbCheckBox = (CheckBox)findViewById(R.id.dbbCheck);
				dbbAvailView = (TextView)findViewById(R.id.dbbAvi);
				payTypeView = (PayTypeView)findViewById(R.id.payType);

				productCountView = (TextView)findViewById(R.id.productCount);
				allMoneyView = (TextView)findViewById(R.id.allMoney);

				Button button = (Button)findViewById(R.id.submit);
				button.setOnClickListener(submitListener);

				// The first totals count every item, since none is marked expired before the
				// server replies.
				refreshTotals();

				// The progress dialog stays up until the expiry check answers. A failure or an
				// error message closes the screen.
				showLoading();
				ServerApi.fetchDbmIsExpired(items,new ApiCallback3<ReceiptInfo>(this)
				{
					private void dismissAndFinish()
					{
						dismissProgressDialog();
						finish();
					}

					@Override
					public void onSuccessData(ReceiptInfo result1)
					{
						ReceiptInfo result = (ReceiptInfo)result1;
						dismissProgressDialog();
						if(result != null)
						{
							// Each piece that parses as a product id marks the matching item
							// expired and deletes it from the local shopping database. The inner
							// loop stops at the first match, and pieces that fail to parse are
							// logged and skipped.
							if(!TextUtils.isEmpty(result.expiredIds))
							{
								for(String s : result.expiredIds.split(""))
								{
									try
									{
										long id = Long.parseLong(s);
										for(CartItem item : items)
										{
											if(item.productId == id)
											{
												item.expired = true;
												ShoppingDbHelper.getInstance().delete(id);
												break;
											}
										}
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}

								}
							}

							payTypeView.setPayTypes(result.payTypes);
							// The balance from the response is stored app-wide, and submit later
							// subtracts it when the checkbox is ticked.
							MyApplication.appHelper.setDbBalance(result.ratio);

							dbbAvailView.setText(MyApplication.appHelper.getDbBalanceText());

							adapter.notifyDataSetChanged();

							// Totals are recomputed through the handler once the expired flags are
							// set.
							handler.sendEmptyMessage(0);
						}

					}

					@Override
					public void onFailure(HttpFailureException ex)
					{
						UIUtils.showToast("" + ex.getStatusCode() + ex.getMessage());
						// Without the expiry data the order cannot be checked, so the screen
						// closes.
						dismissAndFinish();
					}

					@Override
					public void handleResult(DialogMessage dialogMessage)
					{
						super.handleResult(dialogMessage);
						dismissAndFinish();
					}

					@Override
					public void onFinish()
					{
						super.onFinish();
					}
				});
			}

		}

	}

	/**
	 * Sums item.count into the money total and counts the items, skipping expired ones. For
	 * example, counts 3 and 5 with the second expired give a total of 3 and a product count of 1.
	 * The same sum goes into both money views.
	 */
	private void refreshTotals()
	{
		int allMoney = 0;
		int productCount = 0;
		for(CartItem item : items)
		{
			if(!item.expired)
			{
				allMoney += item.count;
				productCount++;
			}
		}
		allMoneyView.setText(String.valueOf(allMoney));

		totalMoneyView.setText(String.valueOf(allMoney));
		productCountView.setText(String.valueOf(productCount));
	}

	/**
	 * Runs refreshTotals from the main thread's message queue; the message content is ignored.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			refreshTotals();
		}
	};

	/**
	 * Lists every item, expired ones included, and flags expired items with a marker instead of
	 * hiding them.
	 */
	final class ProductAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return items == null ? 0 : items.length;
		}

		@Override
		public Object getItem(int position)
		{
			return items == null ? null : items[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		class ViewHolder
		{
			ImageView icon;
			TextView title;
			TextView count;
			ImageView expire;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// New rows are inflated and their child views cached in a ViewHolder tag; recycled
			// rows reuse the cached views.
			if(convertView == null)
			{
				holder = new ViewHolder();

				convertView = getLayoutInflater().inflate(R.layout.dbm_product_buy_item, null);
				holder.icon = (ImageView)convertView.findViewById(R.id.icon);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.count = (TextView)convertView.findViewById(R.id.count);
				holder.expire = (ImageView)convertView.findViewById(R.id.expire);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			CartItem item = items[position];

			// Items without an image URL get the default picture. Others load their URL with the
			// default as placeholder, and both cases are resized to the same size.
			if(TextUtils.isEmpty(item.imageUrl))
			{
				ImageLoader.with(ProductBuyListActivity.this).load(R.drawable.dbm_product_default).resize(DataPool.dip80,DataPool.dip80).into(holder.icon);
			}
			else
			{
				ImageLoader.with(ProductBuyListActivity.this).load(item.imageUrl).placeholder(R.drawable.dbm_product_default).resize(DataPool.dip80,DataPool.dip80).into(holder.icon);
			}
			holder.title.setText(item.getTitle());
			holder.count.setText(String.valueOf(item.count));
			// INVISIBLE hides the marker but keeps its layout space.
			holder.expire.setVisibility(item.expired ? View.VISIBLE : View.INVISIBLE);

			return convertView;
		}

	}

	private View.OnClickListener submitListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Relies on refreshTotals having written the count; "0" means every item is expired.
			if(!productCountView.getText().equals("0"))
			{
				int i = 0;

				selectedItems = new ArrayList<CartItem>();

				for(CartItem item : items)
				{
					if(!item.expired)
					{
						selectedItems.add(item);
						// This is the same count sum that refreshTotals shows.
						i += item.count;
					}
				}

				int amount = 0;
				if(dbbCheckBox.isChecked())
				{
					// When the balance is used, it is subtracted and the result cast to int,
					// dropping any fraction. For example, 10 minus a balance of 4 gives 6.
					amount = (int)(i - MyApplication.appHelper.dbBalance);
				}
				else
				{
					amount = i;
				}

				// The request is sent only if the selected pay type accepts this amount.
				if(payTypeView.checkMinAmount(amount))
				{
					showLoading();
					ServerApi.fetchDbmUsersCart(selectedItems,dbbCheckBox.isChecked(),payTypeView.getSelectedId(),new ApiCallback3<ApiResponse>(ProductBuyListActivity.this)
					{
						@Override
						public void onSuccessData(ApiResponse result1)
						{
							ApiResponse result = (ApiResponse)result1;

							MyApplication.appHelper.setDbBalance(result.ratio);
							switch(result.code)
							{
								// A server error message is shown with a dismiss button, and the
								// cart is kept.
								case -1:
									dismissProgressDialog();
									if(!isFinishing())
									{
										MessageDialog.showTitledDialog("",ProductBuyListActivity.this,result.message,"",null,new DialogInterface.OnClickListener()
										{

											@Override
											public void onClick(DialogInterface dialog,int which)
											{
												if(which == DialogInterface.BUTTON1)
													dialog.dismiss();
											}
										});
									}
									break;
								// The server finished the order without a payment step. The
								// ordered items are removed from the local cart whether or not a
								// dialog could be shown.
								case 0:
									dismissProgressDialog();
									if(!isFinishing())
									{
										// The dialog's listener depends on app state:
										// cancelListener when no user name is set, exitListener
										// when a first ad exists, otherwise addressListener.
										if(TextUtils.isEmpty(MyApplication.appHelper.userName))
										{
											MessageDialog.showTitledDialog("",ProductBuyListActivity.this,result.message,"","",cancelListener);
										}
										else
										{
											if(MyApplication.appHelper.ads != null && MyApplication.appHelper.ads.length != 0 && MyApplication.appHelper.ads[ 0 ] != null)
											{
												MessageDialog.showTitledDialog("",ProductBuyListActivity.this,result.message,"","",exitListener);
											}
											else
											{
												MessageDialog.showTitledDialog("",ProductBuyListActivity.this,result.message,"","",addressListener);
											}
										}

									}
									if(selectedItems != null)
									{
										for(CartItem item : selectedItems)
										{
											ShoppingDbHelper.getInstance().delete(item.productId);
										}

									}
									break;
								// The progress dialog is left up here; it is dismissed in onFinish
								// of the payment report request.
								case 1:

									startPayment(result);
									break;
							}
						}

						@Override
						public void onFailure(HttpFailureException ex)
						{
							UIUtils.showToast("" + ex.getStatusCode() + ex.getMessage());
							dismissProgressDialog();
						}

						@Override
						public void handleResult(DialogMessage dialogMessage)
						{
							super.handleResult(dialogMessage);
							dismissProgressDialog();
						}

						@Override
						public void onFinish()
						{
							super.onFinish();
						}
					});
				}
			}
			else
			{
				UIUtils.showToast("无可购买商品，请先添加商品");
			}
		}
	};

	/**
	 * Used after a completed order when the app holds a first ad. The first button goes to the
	 * main screen and the second to the user's purchase list, and both close this screen.
	 */
	DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick(DialogInterface dialog,int which)
		{
			if(which == DialogInterface.BUTTON1)
			{
				dialog.dismiss();
				startActivity(new Intent(ProductBuyListActivity.this,MainActivity.class));
				finish();
			}
			else if(which == DialogInterface.BUTTON2)
			{
				startActivity(new Intent(ProductBuyListActivity.this,UserBuyListActivity.class));
				finish();
			}

		}
	};

	/**
	 * Used when no user name is set. The second button opens the main screen with a LockTaskItem
	 * of ad type 18 attached.
	 */
	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick(DialogInterface dialog,int which)
		{
			if(which == DialogInterface.BUTTON1)
			{
				dialog.dismiss();
				startActivity(new Intent(ProductBuyListActivity.this,MainActivity.class));
				finish();
			}
			else if(which == DialogInterface.BUTTON2)
			{
				LockTaskItem item = new LockTaskItem();
				item.adType = 18;

				Intent it = new Intent(ProductBuyListActivity.this,MainActivity.class);
				it.putExtra(LockTaskItem.TAG,item);

				startActivity(it);
				finish();
			}

		}
	};

	/**
	 * Used when a user name is set but no first ad exists. The second button opens the address
	 * screen with default_checked true and default_enable false.
	 */
	DialogInterface.OnClickListener addressListener = new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick(DialogInterface dialog,int which)
		{
			if(which == DialogInterface.BUTTON1)
			{
				dialog.dismiss();
				startActivity(new Intent(ProductBuyListActivity.this,MainActivity.class));
				finish();
			}
			else if(which == DialogInterface.BUTTON2)
			{
				Intent intent = new Intent(ProductBuyListActivity.this,AddressActivity.class);
				intent.putExtra("default_checked",true);
				intent.putExtra("default_enable",false);

				startActivity(intent);
				finish();
			}

		}
	};

	/**
	 * Hands the server response, wrapped in a PayInfo, to PayManager with the selected pay type;
	 * the outcome comes back through onPayResult.
	 */
	public void startPayment(ApiResponse aliPayUrl)
	{
		payManager.pay(payTypeView.getSelectedPayType(),this,new PayInfo(aliPayUrl));
	}

	@Override
	public void onPayResult(PayType i,boolean success,PayResult data,PayInfo info)
	{
		// AliPay_KM results are also logged in their AliPayResult form; the cast holds only for
		// that pay type.
		if(i == PayType.AliPay_KM)
		{
			L.e("onPayBack",((AliPayResult)data).toString());
		}
		L.e("onPayBack",data.toString());
		// Copied into a final local so that the anonymous callback below can read it.
		final boolean success1 = success;
		// Reports the local outcome, its text and the order number to the server. The dialog shown
		// afterwards depends on both the local success flag and the server's reply.
		ServerApi.fetchDbmByClient(success,data.toString(),info.getOrderNo(),new ApiCallback(ProductBuyListActivity.this)
		{
			@Override
			public void onFailure(HttpFailureException ex)
			{
				super.onFailure(ex);
				if(!isFinishing())
				{
					MessageDialog.showTitledDialog("",ProductBuyListActivity.this,"","",null,new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog,int which)
						{
							if(which == DialogInterface.BUTTON1)
								dialog.dismiss();
						}
					});
				}
			}

			@Override
			public void applyResponse(DialogMessage dialogMessage)
			{
				super.applyResponse(dialogMessage);
				// Same dialog choice and local cart clean-up as result code 0 on submit, but only
				// when the payment itself succeeded.
				if(success1)
				{
					if(!isFinishing())
					{
						if(TextUtils.isEmpty(MyApplication.appHelper.userName))
						{
							MessageDialog.showTitledDialog("",ProductBuyListActivity.this,dialogMessage.message,"","",cancelListener);
						}
						else
						{
							if(MyApplication.appHelper.ads != null && MyApplication.appHelper.ads.length != 0 && MyApplication.appHelper.ads[ 0 ] != null)
							{
								MessageDialog.showTitledDialog("",ProductBuyListActivity.this,dialogMessage.message,"","",exitListener);
							}
							else
							{
								MessageDialog.showTitledDialog("",ProductBuyListActivity.this,dialogMessage.message,"","",addressListener);
							}
						}

					}

					if(selectedItems != null)
					{
						for(CartItem item : selectedItems)
						{
							ShoppingDbHelper.getInstance().delete(item.productId);
						}
					}
				}
				else
				{
					if(!isFinishing())
					{
						MessageDialog.showTitledDialog("",ProductBuyListActivity.this,dialogMessage.message,"",null,new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog,int which)
							{
								if(which == DialogInterface.BUTTON1)
									dialog.dismiss();
							}
						});
					}
				}
			}

			@Override
			public void handleResult(DialogMessage dialogMessage)
			{
				if(!isFinishing())
				{
					MessageDialog.showTitledDialog("",ProductBuyListActivity.this,dialogMessage.message,"",null,new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog,int which)
						{
							if(which == DialogInterface.BUTTON1)
								dialog.dismiss();
						}
					});
				}
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				// Dismisses the progress dialog left up since submit.
				dismissProgressDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
		L.w("requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
		// Request code 10 carries the UpPay result in the pay_result extra; any other request code
		// is read as a WxPay result.
		if(requestCode == 10)
		{
			String str = "";
			boolean success = false;
			if(data != null)
			{
				Bundle bundle = data.getExtras();
				str = bundle.getString("pay_result");
				L.w("str=" + str);
				success = str.equalsIgnoreCase("success");
			}
			// Without result data, the outcome is reported as a failure with empty text.
			onPayResult(PayType.UpPay,success,new PayResultText(str),payManager.getPayInfo());
		}
		else
		{
			//微信支付结果
			Bundle bundle = data == null ? new Bundle() : data.getExtras();
			String respCode = bundle.getString("respCode", "");//应答码 00
			String respCodeMsg = bundle.getString("errorCode");//错误码
			String respCodeStr = bundle.getString("respMsg");   // 错误码描述
			L.w("respCode=" + respCode);
			boolean success = false;
			String statusStr = "";
			// Maps respCode: 00 is success, 02 cancel, 01 and 03 fail. Any other code leaves the
			// status empty and success false.
			if(respCode.equals("00"))
			{
				statusStr = "";
				success = true;
			}
			else if(respCode.equals("02"))
			{
				statusStr = "cancel";
			}
			else if(respCode.equals("01"))
			{
				statusStr = "fail";
			}
			else if(respCode.equals("03"))
			{
				statusStr = "fail";
			}
			// For example, respCode 02, errorCode E1 and respMsg busy give
			// resultStatus={cancel};memo={E1 : busy}.
			String str = "resultStatus={" + statusStr + "};memo={" + respCodeMsg + " : " + respCodeStr + "}";

			onPayResult(PayType.WxPay,success,new PayResultMessage(str),payManager.getPayInfo());
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the callback registered with PayManager before dropping the reference.
		payManager.clearCallback();
		payManager = null;
	}
}
