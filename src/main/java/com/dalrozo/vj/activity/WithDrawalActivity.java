package com.dalrozo.vj.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalrozo.vj.model.IncomeData;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.utils.DecimalUtils;
import com.dalrozo.vj.utils.ResUtils;

import org.json.JSONObject;

/**
 * Withdraw entry of "my income": shows the withdrawable balance (the income reply's
 * rev_data.cyber_rev) and opens the Alipay, phone-credit and QQ-coin screens with it as
 * "curcash", or the withdrawal records. A withdrawal that went through (result 3000) reloads the
 * balance.
 */
public class WithDrawalActivity extends BaseActivity {

    private View backView;
    private TextView titleView;
    private TextView cashView;
    private View alipayView;
    private View phoneView;
    private View qqView;
    private View recordView;

    /**
     * Shown and passed as "curcash" until a reply sets it; a failed or rejected load keeps the
     * previous value.
     */
    private String cash = "0.00";

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(this, "vj_activity_withdrawal");
    }

    @Override
    public void initViews() {
        backView = findViewById(ResUtils.getId(this, "back"));
        titleView = (TextView) findViewById(ResUtils.getId(this, "title"));
        cashView = (TextView) findViewById(ResUtils.getId(this, "curcash"));
        alipayView = findViewById(ResUtils.getId(this, "r_alipay"));
        phoneView = findViewById(ResUtils.getId(this, "r_phone"));
        qqView = findViewById(ResUtils.getId(this, "r_q"));
        recordView = findViewById(ResUtils.getId(this, "rawalrecord"));
    }

    @Override
    public void initData() {
        titleView.setText("提现");
        cashView.setText(cash);
        // The activity is the click listener; onClick tells the views apart by identity.
        backView.setOnClickListener(this);
        alipayView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        recordView.setOnClickListener(this);
        loadCash();
    }

    private void loadCash() {
        showLoading();
        new ApiClient().getIncome(this, new ApiClient.Callback() {
            @Override
            public void onSuccess(Object data, boolean isCache) {
                hideLoading();
                JSONObject json = (JSONObject) data;
                // Only result "1" is read; any other result, or a reply without rev data, leaves
                // cash unchanged.
                if ("1".equals(json.optString("result"))) {
                    IncomeData income = new IncomeData();
                    income.parseJson(json);
                    if (income.getRev() != null) {
                        cash = DecimalUtils.formatTwoDecimals(income.getRev().getCyberAmount());
                        cashView.setText(cash);
                    }
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        } else if (v == recordView) {
            startActivity(new Intent(this, CuserwitLogActivity.class));
        } else {
            Class<?> target;
            if (v == alipayView) {
                target = TiXianAActivity.class;
            } else if (v == phoneView) {
                target = TiXianPActivity.class;
            } else if (v == qqView) {
                target = TiXianQActivity.class;
            } else {
                // A click from any other view opens nothing.
                return;
            }
            Intent intent = new Intent(this, target);
            intent.putExtra("curcash", cash);
            // The request code is also 3000, but onActivityResult checks only the result code.
            startActivityForResult(intent, 3000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result 3000 from a child screen reloads the balance from the server, with the
        // loading indicator.
        if (resultCode == 3000) {
            loadCash();
        }
    }
}
