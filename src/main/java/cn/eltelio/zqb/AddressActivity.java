/*
 * Collects a shipping contact (name, phone, city, street address, postcode) on one screen and
 * hands it back to the calling activity as an AddressInfo in the result intent. Launch extras
 * decide whether the default checkbox starts checked or is locked, and whether a free-text note
 * field is shown. When an address is already stored in MyApplication.appHelper.ads, its first
 * entry pre-fills the form. On submit, fields are validated in order. If the default box is
 * checked, the address is saved to the server first (update when one exists, add otherwise), and
 * the shared ads entry is replaced only after success, just before returnResult closes the screen.
 */
package cn.eltelio.zqb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.eltelio.fx.R;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import cn.eltelio.network.ServerApi;
import cn.eltelio.network.ApiCallback2;
import cn.eltelio.network.ApiCallback3;

import kf156.application.MyActivity;
import kf156.application.MyApplication;

import unnamed.AddressInfo;
import unnamed.DialogMessage;

public class AddressActivity extends MyActivity implements View.OnClickListener {

    private EditText nameInput, telInput, cityInput, addressInput, postcodeInput;
    private CheckBox defaultCheckBox;
    /**
     * These flags are read once in onCreate. showPs is read again in returnResult to decide
     * whether the note is sent back.
     */
    private boolean defaultEnabled, defaultChecked, showPs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to: checkbox enabled, not pre-checked, note hidden.
            defaultEnabled = intent.getBooleanExtra("default_enable", true);
            defaultChecked = intent.getBooleanExtra("default_checked", false);
            showPs = intent.getBooleanExtra("showPS", false);
        }
        nameInput = (EditText) findViewById(R.id.add_name);
        telInput = (EditText) findViewById(R.id.add_tel);
        cityInput = (EditText) findViewById(R.id.add_city);
        addressInput = (EditText) findViewById(R.id.add_add);
        postcodeInput = (EditText) findViewById(R.id.add_pc);
        defaultCheckBox = (CheckBox) findViewById(R.id.add_default);
        // Pre-fills from the first stored entry, with the phone text kept in type and the city in
        // countryCode, matching how onClick builds the object. With nothing stored, the box is
        // checked so the first address saved becomes the default.
        if (MyApplication.appHelper.hasAds()) {
            AddressInfo info = MyApplication.appHelper.ads[0];
            nameInput.setText(info.name);
            telInput.setText(info.type);
            cityInput.setText(info.countryCode);
            addressInput.setText(info.address);
            postcodeInput.setText(String.valueOf(info.postCode));
        } else {
            defaultCheckBox.setChecked(true);
        }
        if (showPs) {
            findViewById(R.id.psLayout).setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.titleBar_text)).setText("收货信息");
        findViewById(R.id.titleBar_leftBtn).setOnClickListener(this);
        findViewById(R.id.titleBar_rightBtn).setVisibility(View.INVISIBLE);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        // This runs after the pre-fill branch, so default_checked can only add a check and never
        // clears the one set when nothing is stored.
        if (defaultChecked) {
            defaultCheckBox.setChecked(true);
        }
        // Disabling only stops the user from toggling the box. Whatever checked state was set
        // above is kept and still read on submit.
        if (!defaultEnabled) {
            defaultCheckBox.setEnabled(false);
        }
    }

    /**
     * Packs the address under "Add" and, when the note field is shown and non-empty, the note
     * under "PS", then finishes with RESULT_OK. It is called directly when the default box is
     * unchecked, or from a server callback after a successful save.
     */
    final void returnResult(AddressInfo info) {
        Intent intent = new Intent();
        intent.putExtra("Add", info);
        if (showPs) {
            String s = ((TextView) findViewById(R.id.ps)).getText().toString();
            if (!TextUtils.isEmpty(s)) {
                intent.putExtra("PS", s);
            }
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleBar_leftBtn:
            // Both the title-bar back button and cancel close with RESULT_CANCELED and no data.
            case R.id.cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.submit: {
                // Fields are checked top to bottom, and the first empty one stops the submit with
                // its own toast. For example, with name and phone filled but city empty, only the
                // city prompt appears and the later fields are not checked.
                String name = nameInput.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    UIUtils.showToast("请输入收货人姓名");
                    return;
                }
                String tel = telInput.getText().toString();
                if (TextUtils.isEmpty(tel)) {
                    UIUtils.showToast("请输入收货人电话");
                    return;
                }
                String city = cityInput.getText().toString();
                if (TextUtils.isEmpty(city)) {
                    UIUtils.showToast("请输入省市");
                    return;
                }
                String address = addressInput.getText().toString();
                if (TextUtils.isEmpty(address)) {
                    UIUtils.showToast("请输入收货人地址");
                    return;
                }
                String pc = postcodeInput.getText().toString();
                if (TextUtils.isEmpty(pc)) {
                    UIUtils.showToast("请输入邮编");
                    return;
                }
                // Only parsability is checked and the parsed value is discarded. So "012" passes
                // and is stored as typed with its leading zero, while "12a" or a number beyond the
                // long range is rejected.
                try {
                    Long.parseLong(pc);
                } catch (Exception e) {
                    UIUtils.showToast("请输入正确的邮编");
                    return;
                }
                // Declared final because the anonymous callbacks below capture it, set its id and
                // store it after the request completes.
                final AddressInfo info = new AddressInfo();
                info.name = name;
                info.type = tel;
                info.countryCode = city;
                info.address = address;
                info.postCode = pc;
                if (defaultCheckBox.isChecked()) {
                    showMessage("正设置为默认收货地址...");
                    if (MyApplication.appHelper.hasAds()) {
                        // Update the existing default address, keeping its id
                        info.id = MyApplication.appHelper.ads[0].id;
                        ServerApi.updateAddress(info, new ApiCallback2(AddressActivity.this) {
                            @Override
                            public void applyResponse(DialogMessage msg) {
                                super.applyResponse(msg);
                                dismissProgressDialog();
                                UIUtils.showToast("设置默认收货地址成功");
                                // The shared entry is replaced only on success. On a server error
                                // or network failure it stays as it was and the screen stays open
                                // so the user can retry.
                                MyApplication.appHelper.ads[0] = info;
                                returnResult(info);
                            }

                            @Override
                            public void handleResult(DialogMessage msg) {
                                dismissProgressDialog();
                                super.handleResult(msg);
                                UIUtils.showToast("设置默认收货地址失败，请重试");
                            }

                            @Override
                            public void onFailure(HttpFailureException e) {
                                dismissProgressDialog();
                                UIUtils.showToast("网络错误，请重试");
                            }
                        });
                    } else {
                        ServerApi.addAddress(info, new ApiCallback3<AddressInfo>(AddressActivity.this) {
                            @Override
                            public void onSuccessData(AddressInfo object) {
                                dismissProgressDialog();
                                UIUtils.showToast("设置默认收货地址成功");
                                // A fresh one-element array holds the new address together with
                                // the id the server assigned, so that id is at hand for a later
                                // update.
                                MyApplication.appHelper.ads = new AddressInfo[1];
                                info.id = object.id;
                                MyApplication.appHelper.ads[0] = info;
                                returnResult(info);
                            }

                            @Override
                            public void handleResult(DialogMessage msg) {
                                dismissProgressDialog();
                                super.handleResult(msg);
                                UIUtils.showToast("设置默认收货地址失败，请重试");
                            }

                            @Override
                            public void onFailure(HttpFailureException e) {
                                dismissProgressDialog();
                                UIUtils.showToast("网络错误，请重试");
                            }
                        });
                    }
                } else {
                    // Unchecked means the address goes back without any server call, so its id is
                    // left at whatever a new AddressInfo holds.
                    returnResult(info);
                }
                break;
            }
        }
    }
}
