/*
 * Edits the user's nickname. The field starts with the cached nickname, a clear button is visible
 * only while there is text, and saving sends the new name to the server. When the server accepts
 * it, the cached nickname is updated and the activity finishes with RESULT_OK; back finishes with
 * RESULT_CANCELED.
 */
package cn.eltelio.dbm;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback;
import cn.eltelio.network.ServerApi;

import com.xd.sdk.utils.UIUtils;

import kf156.application.MyActivity;
import kf156.application.MyApplication;

import unnamed.DialogMessage;

public class NickActivity extends MyActivity implements View.OnClickListener {
    private EditText nickInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dbm_activity_nick);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        nickInput = (EditText) findViewById(R.id.nick);
        clearButton = (ImageView) findViewById(R.id.clear);
        clearButton.setOnClickListener(this);
        // Only afterTextChanged acts, switching the clear button between visible and invisible to
        // match whether the field has text.
        nickInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // Setting the text after the watcher is attached fires it, so the clear button's first
        // visibility matches the stored nickname.
        nickInput.setText(MyApplication.appHelper.nickName);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.save:
                String s = nickInput.getText().toString();
                // Empty input only shows an error on the field, and no request is sent.
                if (TextUtils.isEmpty(s)) {
                    nickInput.setError("昵称不能为空");
                } else {
                    showLoading();
                    ServerApi.setDbmNick(s, new ApiCallback(NickActivity.this) {
                        @Override
                        public void applyResponse(DialogMessage dm) {
                            super.applyResponse(dm);
                            // The cache changes only after the server accepts. The name stored is
                            // the one captured at the click, so later edits to the field do not
                            // affect it.
                            MyApplication.appHelper.nickName = s;
                            UIUtils.showToast("昵称修改成功");
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Closes the progress dialog opened before the request, once the
                            // request finishes.
                            dismissProgressDialog();
                        }
                    });
                }
                break;
            case R.id.clear:
                // Emptying the field fires the watcher, which hides the clear button.
                nickInput.setText("");
                break;
        }
    }

    /**
     * Assigned in onCreate before the watcher is added, so the watcher always finds it set.
     */
    ImageView clearButton;

}
