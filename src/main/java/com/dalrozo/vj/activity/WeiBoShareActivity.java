package com.dalrozo.vj.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrozo.vj.model.ListTask;
import com.dalrozo.vj.utils.ResUtils;

/**
 * Sina Weibo share of a task: the user edits the text (the task's share words and its short
 * link, which the caller stored in the task's share link) and sends it to the Weibo app.
 * Extras: "data" (the ListTask), "rid", "transaction". A sent share ends with result 5000.
 */
public class WeiBoShareActivity extends BaseActivity {

    private View backView;
    private TextView titleView;
    private TextView wordsView;
    private EditText statusEdit;
    private TextView sendView;

    private ListTask task;

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(this, "vj_activity_weiboshare");
    }

    @Override
    public void initViews() {
        backView = findViewById(ResUtils.getId(this, "back"));
        titleView = (TextView) findViewById(ResUtils.getId(this, "title"));
        wordsView = (TextView) findViewById(ResUtils.getId(this, "share_fri_words"));
        statusEdit = (EditText) findViewById(ResUtils.getId(this, "status_et"));
        sendView = (TextView) findViewById(ResUtils.getId(this, "send"));
    }

    @Override
    public void initData() {
        // Without a "data" extra the text starts empty and send refuses it until the user types
        // something.
        task = (ListTask) getIntent().getSerializableExtra("data");
        titleView.setText("分享到新浪微博");
        if (task != null) {
            wordsView.setText(task.getTitle());
            // Empty share words fall back to the title; the link is appended after one space,
            // giving "words link".
            String words = TextUtils.isEmpty(task.getShareFriWords()) ? task.getTitle() : task.getShareFriWords();
            statusEdit.setText(words + " " + task.getShareLink());
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // Trimmed, so text of only spaces counts as empty.
        String text = statusEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, "分享内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Restricted to the Weibo app; without it startActivity throws ActivityNotFoundException,
        // handled below.
        intent.setPackage("com.sina.weibo");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "请先安装新浪微博", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set only after the Weibo app was started. Back, empty text or a missing app leave the
        // default result.
        setResult(5000);
        finish();
    }
}
