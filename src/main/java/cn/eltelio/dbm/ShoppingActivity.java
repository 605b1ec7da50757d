/*
 * Shows the shopping cart stored in ShoppingDbHelper and lets the user pick items and set
 * quantities before checkout. onResume reloads the cart, deletes entries with nothing left to buy,
 * and rebuilds one inflated row per item. Child i of itemsLayout therefore matches cartItems index
 * i, which the select-all and delete handlers rely on. Each row's controls reach their data
 * through view tags: the checkbox, dustbin and quantity field carry the CartItem, while the minus,
 * plus and all buttons carry the quantity field. Every change is written back to the database and
 * followed by updateTotal.
 */
package cn.eltelio.dbm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.app.tools.DataPool;

import com.xd.sdk.utils.L;

import java.util.ArrayList;

import kf156.application.MyActivity;

import unnamed.CartItem;
import unnamed.ImageLoader;

/**
 * 购物车
 */
public class ShoppingActivity extends MyActivity {
    private LinearLayout itemsLayout;
    private CheckBox allCheck;
    private TextView totalText;
    /**
     * Read by CheckoutClickListener; replaced on every onResume.
     */
    ArrayList<CartItem> cartItems = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dbm_shopping);

        ((TextView)findViewById(R.id.back)).setOnClickListener(new ShoppingBackClickListener(this));

        itemsLayout = (LinearLayout)findViewById(R.id.listLayout);
        allCheck = (CheckBox)findViewById(R.id.allCheck);
        allCheck.setOnCheckedChangeListener(allCheckListener);

        totalText = (TextView)findViewById(R.id.allMoney);
        ((Button)findViewById(R.id.submit)).setOnClickListener(new CheckoutClickListener(this));
        ((Button)findViewById(R.id.look)).setOnClickListener(new ShoppingLookClickListener(this));
    }

    /** 创建购物车列表 */
    @Override protected void onResume() {
        super.onResume();
        // 删除无法购买的产品
        cartItems = ShoppingDbHelper.getInstance().getAll();
        // i advances only when nothing was removed, because a removal shifts the next item into
        // slot i. For [A with remain 0, B with remain 3], A is dropped at i = 0, and B is then
        // checked at i = 0.
        for (int i = 0; i < cartItems.size(); ) {
            CartItem cartItem = cartItems.get(i);
            L.w(cartItem.toString());
            if (cartItem.remainCount <= 0) {
                cartItems.remove(i);
                ShoppingDbHelper.getInstance().delete(cartItem.productId);
            }
            else {
                ++i;
            }
        }

        itemsLayout.removeAllViews();

        for (CartItem cartItem : cartItems) {
            LinearLayout parent = itemsLayout;
            View convertView = getLayoutInflater().inflate(R.layout.dbm_shopping_item, null);

            TextView titleView = (TextView)convertView.findViewById(R.id.title);
            ImageView dustbinView = (ImageView)convertView.findViewById(R.id.dustbin);
            dustbinView.setOnClickListener(itemActionListener);
            CheckBox check = (CheckBox)convertView.findViewById(R.id.check);
            check.setOnCheckedChangeListener(itemCheckListener);
            ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
            TextView pay = (TextView)convertView.findViewById(R.id.totalCount);
            TextView limit = (TextView)convertView.findViewById(R.id.remainCount);
            ImageView sub = (ImageView)convertView.findViewById(R.id.sub);
            sub.setOnClickListener(itemActionListener);
            EditText count = (EditText)convertView.findViewById(R.id.countEdit);
            // The watcher receives its field through bind because afterTextChanged only gets the
            // text, not the view.
            QuantityWatcher watcher = new QuantityWatcher();
            count.addTextChangedListener(watcher);
            watcher.bind(count);
            count.setOnFocusChangeListener(focusListener);
            ImageView add = (ImageView)convertView.findViewById(R.id.add);
            add.setOnClickListener(itemActionListener);

            titleView.setText(cartItem.getTitle());
            dustbinView.setTag(cartItem);
            check.setTag(cartItem);
            // The check listener is already attached, so a saved checked state fires it here and
            // re-saves the item. The tag is set first so the listener can find the item.
            check.setChecked(cartItem.checked);

            if (!TextUtils.isEmpty(cartItem.imageUrl)) {
                ImageLoader.with(this)
                    .load(cartItem.imageUrl)
                    .resize(DataPool.dip80, DataPool.dip80)
                    .into(icon);
            }

            pay.setText(String.valueOf(cartItem.totalCount));
            limit.setText(String.valueOf(cartItem.remainCount));
            // The tag must be set before the text, because setText fires the watcher, which reads
            // the CartItem from the tag.
            count.setTag(cartItem);
            count.setText(String.valueOf(cartItem.count));
            // The minus, plus and all buttons only edit the text; the watcher then clamps and
            // saves the value.
            sub.setTag(count);
            add.setTag(count);

            Button all = (Button)convertView.findViewById(R.id.addAll);
            all.setOnClickListener(itemActionListener);
            all.setTag(count);

            parent.addView(convertView);
        }

        // Runs after every row exists, so the empty state, select-all box and total reflect the
        // reloaded items.
        setEmptyState(cartItems.size() == 0);
        updateTotal();
    }

    /** 输入框文本变化监听 */
    private final class QuantityWatcher implements TextWatcher {
        EditText editText;

        public final void bind(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence subString, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence oldString, int start, int count, int after) {
        }

        /** 最后调用这个，修改显示数量格式 */
        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            int value = 0;
            L.w("afterTextChanged str="+str);
            try {
                // Empty, non-numeric, overflowing or non-positive text is replaced by "1". That
                // setText re-enters this method, which then saves 1.
                value = Integer.parseInt(str);
                if (value <= 0) {
                    editText.setText(String.valueOf(1));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                editText.setText(String.valueOf(1));
                return;
            }

            CartItem cartItem = (CartItem)editText.getTag();
            // A value that is too large is cut to remainCount and saved by the re-entered call:
            // with 5 left, typing 8 shows 5 and stores count 5. Only an in-range value reaches the
            // database directly.
            if (value > cartItem.remainCount) {
                value = cartItem.remainCount;
                editText.setText(String.valueOf(value));
            }
            else {
                cartItem.count = value;
                ShoppingDbHelper.getInstance().update(cartItem);
                updateTotal();
            }
        }
    }

    private CompoundButton.OnCheckedChangeListener allCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only rows whose state differs are touched, and setting a row's checkbox also fires
            // itemCheckListener for it. The row is found by index, which relies on the row order
            // built in onResume.
            for (int i = 0; i < cartItems.size(); ++i) {
                if (cartItems.get(i).checked != isChecked) {
                    cartItems.get(i).checked = isChecked;
                    CheckBox check = (CheckBox)itemsLayout.getChildAt(i).findViewById(R.id.check);
                    check.setChecked(isChecked);
                    ShoppingDbHelper.getInstance().update(cartItems.get(i));
                }
            }

            updateTotal();
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Leaving an empty quantity field puts 1 back.
            if (!hasFocus) {
                EditText editText = (EditText)v;
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    editText.setText("1");
                }
            }
        }
    };

    private View.OnClickListener itemActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sub: {
                    EditText editText = (EditText)v.getTag();
                    try {
                        // The minimum is 1, so "1" becomes 0 and is raised back to 1. Unparseable
                        // text is replaced by "10".
                        int value = Integer.parseInt(editText.getText().toString()) - 1;
                        if (value <= 0) {
                            value = 1;
                        }
                        editText.setText(String.valueOf(value));
                    } catch (Exception e) {
                        e.printStackTrace();
                        editText.setText("10");
                    }
                } break;
                case R.id.add: {
                    EditText editText = (EditText)v.getTag();
                    try {
                        // If the text is Integer.MAX_VALUE, the sum wraps negative and becomes 1.
                        // A value above remainCount is cut by the watcher.
                        int value = Integer.parseInt(editText.getText().toString()) + 1;
                        if (value <= 0) {
                            value = 1;
                        }
                        editText.setText(String.valueOf(value));
                    } catch (Exception e) {
                        e.printStackTrace();
                        editText.setText("10");
                    }
                } break;
                case R.id.addAll: {
                    EditText editText = (EditText)v.getTag();
                    CartItem cartItem = (CartItem)editText.getTag();
                    // Fills in the whole remaining stock, which the watcher then saves.
                    editText.setText(String.valueOf(cartItem.remainCount));
                } break;
                case R.id.dustbin: {
                    // 改变垃圾箱状态为打开
                    ((ImageView)v).setImageResource(R.drawable.dbm_bin_s);
                    // A new Message has what 0, so removeHandler runs its first step after 300 ms
                    // with the dustbin view.
                    Message message = new Message();
                    message.obj = v;
                    removeHandler.sendMessageDelayed(message, 300);
                } break;
            }
        }
    };

    private Handler removeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // 恢复垃圾箱图标，再稍后移除条目
                    ImageView imageView = (ImageView)msg.obj;
                    imageView.setImageResource(R.drawable.dbm_bin);
                    Message msg2 = new Message();
                    msg2.what = 1;
                    // The dustbin's tag is the row's CartItem, set in onResume.
                    msg2.obj = imageView.getTag();
                    sendMessageDelayed(msg2, 100);
                } break;
                case 1: {
                    // 延迟一点时间移除条目
                    CartItem cartItem = (CartItem)msg.obj;
                    // pos is -1 if the item was already removed, for example by a second tap on
                    // the same dustbin, and then nothing happens. Otherwise the list entry,
                    // database row and view at pos are removed together to keep them aligned.
                    int pos = cartItems.indexOf(cartItem);
                    if (pos != -1) {
                        cartItems.remove(cartItem);
                        ShoppingDbHelper.getInstance().delete(cartItem.productId);
                        itemsLayout.removeViewAt(pos);
                        updateTotal();
                        if (cartItems.size() == 0) {
                            setEmptyState(true);
                        }
                    }
                } break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener itemCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CartItem cartItem = (CartItem)buttonView.getTag();
            cartItem.checked = isChecked;
            ShoppingDbHelper.getInstance().update(cartItem);
            updateTotal();
        }

    };

    /**
     * Sums the quantities of checked items, not their prices. Checked A with count 2 and unchecked
     * B with count 3 give ￥2 and leave select-all off. An empty cart counts as all checked.
     */
    private void updateTotal() {
        int total = 0;

        boolean all = true;
        for (CartItem cartItem : cartItems) {
            if (cartItem.checked) {
                total += cartItem.count;
            }
            else {
                all = false;
            }
        }

        totalText.setText("￥" + total);
        // The listener is detached while syncing the box, so this programmatic change does not run
        // allCheckListener and rewrite every row.
        allCheck.setOnCheckedChangeListener(null);
        allCheck.setChecked(all);
        allCheck.setOnCheckedChangeListener(allCheckListener);
    }

    /**
     * Swaps between the empty placeholder and the cart content.
     */
    private void setEmptyState(boolean empty) {
        if (empty) {
            findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.contentLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.emptyLayout).setVisibility(View.GONE);
            findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
        }
    }
}
