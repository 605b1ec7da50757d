/*
 * Lets a signed-in user top up a balance. It shows the avatar, a masked display name and the
 * cached balance, then loads the balance and pay types from the server. The deposit button asks
 * the server to create a recharge and hands the response to the pay manager, together with the pay
 * type chosen in payTypeView. The outcome reaches onPayResult either directly or through
 * onActivityResult, which turns intent extras into a result first. onPayResult reports the outcome
 * to the server and shows a result dialog. The progress dialog opened by the deposit button stays
 * up until that report finishes or the recharge request fails.
 */
package cn.eltelio.dbm;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eltelio.dbm.view.PayTypeView;
import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.DataPool;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import kf156.application.MyActivity;
import kf156.application.MyApplication;
import kf156.view.MessageDialog;

import unnamed.ApiResponse;
import unnamed.DepositConfig;
import unnamed.DialogMessage;
import unnamed.ImageLoader;
import unnamed.PayCallback;
import unnamed.PayInfo;
import unnamed.PayManager;
import unnamed.PayResult;
import unnamed.PayResultMessage;
import unnamed.PayResultText;
import unnamed.PayType;

/**
 * Listens to touches on the amount tiles and the custom amount input, and is passed to PayManager
 * as the PayCallback in startPay.
 */
public class DepositActivity extends MyActivity implements View.OnTouchListener, PayCallback {

    /**
     * Id of the view touched last among the five tiles and the custom input; it stays 0 until the
     * first touch.
     */
    int selectedViewId;
    private PayManager payManager;
    private EditText otherAmountInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dbm_deposit);
        payManager = PayManager.create(this);
        ((TextView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView avatarView = (ImageView) findViewById(R.id.head);
        // The avatar is loaded only when a head URL is cached, and is resized to DataPool.dip45 on
        // both sides; otherwise the layout's own image remains.
        if (!TextUtils.isEmpty(MyApplication.appHelper.headUrl)) {
            ImageLoader.with(this).load(MyApplication.appHelper.headUrl).placeholder(R.drawable.dbm_head).resize(DataPool.dip45, DataPool.dip45).into(avatarView);
        }
        TextView userNameView = (TextView) findViewById(R.id.userName);
        // The display name falls back in this order: nickname, then masked user name, then the
        // numeric user id as text.
        String username = "" + MyApplication.appHelper.userId;
        if (!TextUtils.isEmpty(MyApplication.appHelper.nickName)) {
            username = MyApplication.appHelper.nickName;
        } else if (!TextUtils.isEmpty(MyApplication.appHelper.userName)) {
            // mask the middle part of the phone number or e-mail address
            int atIndex = MyApplication.appHelper.userName.indexOf("@");
            if (MyApplication.appHelper.userName.length() >= 11) {
                username = MyApplication.appHelper.userName.substring(0, 3) + "****"
                        + MyApplication.appHelper.userName.substring(MyApplication.appHelper.userName.length() - 4);
            } else if (atIndex != -1) {
                username = MyApplication.appHelper.userName.substring(0, 2) + "****"
                        + MyApplication.appHelper.userName.substring(atIndex);
            }
        }
        userNameView.setText(username);
        payTypeView = (PayTypeView) findViewById(R.id.payType);
        ((Button) findViewById(R.id.depositBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int amount;
                try {
                    // Reads the amount from the view touched last, either a tile's label or the
                    // custom input's typed text. Any failure, such as empty or non-numeric text,
                    // makes the amount 10.
                    amount = Integer.parseInt(((TextView) findViewById(selectedViewId)).getText().toString());
                } catch (Exception e) {
                    amount = 10;
                }
                // When checkMinAmount rejects the amount, no request is sent and no progress
                // dialog opens.
                if (payTypeView.checkMinAmount(amount)) {
                    showLoading();
                    ServerApi.fetchDbmRecharge(amount, payTypeView.getSelectedId(), new ApiCallback3<ApiResponse>(DepositActivity.this) {
                        @Override
                        public void onSuccessData(ApiResponse o) {
                            ApiResponse data = (ApiResponse) o;
                            L.w("response=" + data.code);
                            // The progress dialog is not dismissed here; it stays up through
                            // payment and is closed when onPayResult's server report finishes.
                            startPay(data);
                        }

                        @Override
                        public void onFailure(HttpFailureException e) {
                            // Status code and message are joined with nothing between them, and
                            // closing the progress dialog lets the user press deposit again.
                            UIUtils.showToast(e.getStatusCode() + "" + e.getMessage());
                            dismissProgressDialog();
                        }

                        @Override
                        public void handleResult(DialogMessage dm) {
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        dialog.dismiss();
                                    }
                                }
                            };
                            // Showing a dialog on a finishing activity can fail because its window
                            // is going away, so the dialog is skipped then; the progress dialog is
                            // still closed.
                            if (!isFinishing()) {
                                MessageDialog.showTitledDialog("", DepositActivity.this, dm.message, "", null, listener);
                            }
                            dismissProgressDialog();
                        }
                    });
                }
            }
        });
        // Each tile and the custom input record themselves as the selection through onTouch.
        findViewById(R.id.m1).setOnTouchListener(this);
        findViewById(R.id.m2).setOnTouchListener(this);
        findViewById(R.id.m3).setOnTouchListener(this);
        findViewById(R.id.m4).setOnTouchListener(this);
        findViewById(R.id.m5).setOnTouchListener(this);
        otherAmountInput = (EditText) findViewById(R.id.mOther);
        otherAmountInput.setOnTouchListener(this);

        showLoading();
        // Every outcome other than non-null data closes the screen through closeAndFinish, so the
        // screen is never left open without pay types.
        ServerApi.fetchDbmRechargeInit(new ApiCallback3<DepositConfig>(this) {
            @Override
            public void onSuccessData(DepositConfig o) {
                DepositConfig data = (DepositConfig) o;
                dismissProgressDialog();
                if (data == null) {
                    closeAndFinish();
                } else {
                    // The balance is stored in the shared app helper, which refreshBalance reads;
                    // the label changes on the next refreshBalance call.
                    MyApplication.appHelper.setDbBalance(data.balance);
                    payTypeView.setPayTypes(data.payTypes);
                }
            }

            @Override
            public void onFailure(HttpFailureException e) {
                UIUtils.showToast(e.getStatusCode() + "" + e.getMessage());
                closeAndFinish();
            }

            @Override
            public void handleResult(DialogMessage dm) {
                super.handleResult(dm);
                closeAndFinish();
            }

            private void closeAndFinish() {
                dismissProgressDialog();
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the cached balance each time the activity returns to the foreground.
        refreshBalance();
    }

    private void refreshBalance() {
        TextView balanceVIew = (TextView) findViewById(R.id.moneny);
        balanceVIew.setText( (MyApplication.appHelper.getDbBalanceText()) + "" );
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch event counts, not only the first down event, so the selection follows the
        // view touched last. The custom input is cleared even when it is the view touched, so
        // choosing it starts from an empty field. Returning false leaves the touch unconsumed, so
        // normal handling such as focusing the input still runs.
        L.w("onClick=" + v.getId());
        selectedViewId = v.getId();
        otherAmountInput.setText("");
        return false;
    }

    PayTypeView payTypeView;

    public final void startPay(ApiResponse data) {
        // Builds PayInfo from the server's recharge response and uses the pay type selected at
        // this moment, with this activity as the callback.
        PayInfo payInfo = new PayInfo(data);
        PayType type = payTypeView.getSelectedPayType();
        payManager.pay(type, this, payInfo);
    }

    @Override
    public final void onPayResult(PayType payType, boolean status, PayResult data, PayInfo payInfo) {
        // Sends the client-side status, the result's text and the order number to the server. The
        // status chooses which dialog form is shown, and the server's message supplies its text.
        L.e("onPayBack", data.toString());
        ServerApi.fetchDbmByClient(status, data.toString(), payInfo.getOrderNo(), new ApiCallback(DepositActivity.this) {
            @Override
            public void onFailure(HttpFailureException e) {
                // After the base handling, a dialog with a positive button that only dismisses is
                // shown, unless the activity is finishing.
                super.onFailure(e);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            dialog.dismiss();
                        }
                    }
                };
                if (!isFinishing()) {
                    MessageDialog.showTitledDialog("", DepositActivity.this, "", "", null, listener);
                }
            }

            @Override
            public void applyResponse(DialogMessage dm) {
                super.applyResponse(dm);
                // On client success the cached balance is redisplayed, and the dialog gets a
                // negative button that opens RechargeListActivity and closes this screen.
                if (status) {
                    refreshBalance();
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                dialog.dismiss();
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                startActivity(new Intent(DepositActivity.this, RechargeListActivity.class));
                                dialog.dismiss();
                                finish();
                            }
                        }
                    };
                    if (!isFinishing()) {
                        MessageDialog.showTitledDialog("", DepositActivity.this, dm.message, "", "", listener);
                    }
                } else {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                dialog.dismiss();
                            }
                        }
                    };
                    if (!isFinishing()) {
                        MessageDialog.showTitledDialog("", DepositActivity.this, dm.message, "", null, listener);
                    }
                }
            }

            @Override
            public void handleResult(DialogMessage dm) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            dialog.dismiss();
                        }
                    }
                };
                if (!isFinishing()) {
                    MessageDialog.showTitledDialog("", DepositActivity.this, dm.message, "", null, listener);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the progress dialog that the deposit button opened, whatever the report
                // returned.
                DepositActivity.this.dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.w("requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        PayType payType;
        boolean status;
        PayResult rs;
        // Request code 10 is read as UpPay; every other request code is read as WxPay.
        if (requestCode == 10) {
            payType = PayType.UpPay;
            String str = "";
            if (data != null) {
                str = data.getExtras().getString("pay_result");
                L.w("str=" + str);
                // The match ignores case, so "SUCCESS" and "success" both give true; with no
                // intent the status is false.
                status = str.equalsIgnoreCase("success") ? true : false;
            } else {
                status = false;
            }
            rs = new PayResultText(str);
        } else {
            payType = PayType.WxPay;
            // Without an intent both codes are empty, so the respCode checks fall to the last
            // branch and the status is false.
            String respCode = data == null ? "" : data.getExtras().getString("respCode");
            String respMsg = data == null ? "" : data.getExtras().getString("respMsg");
            L.w("respCode=" + respCode);
            String resultStatus;
            // Only "00" sets the status true; "01", "02" and any other code give false.
            if (respCode.equals("00")) {
                resultStatus = "";
                status = true;
            } else if (respCode.equals("02")) {
                resultStatus = "";
                status = false;
            } else if (respCode.equals("01")) {
                resultStatus = "";
                status = false;
            } else {
                resultStatus = "";
                status = false;
            }
            // Wraps the status text and respMsg in the form resultStatus={...};memo={...};
            // onPayResult reports this object's toString.
            rs = new PayResultMessage("resultStatus={" + resultStatus + "};memo={" + respMsg + "}");

        }
        // Sends the converted result down the same path as a direct PayCallback result, using the
        // PayInfo that the pay manager returns.
        onPayResult(payType, status, rs, payManager.getPayInfo());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the pay manager to clear its callback, then releases the reference.
        payManager.clearCallback();
        payManager = null;
    }
}
