/*
 * Submits a recharge (titled 支付宝) from the user's balance. initData reads the balance from the
 * extra "curcash" and fetches the amount options with type "2". Each option is shown in a grid,
 * and picking one stores its price in selectedId, which defaults to the first option. Submit
 * checks the payee name, the account and the balance, then calls recharge; on success the page
 * returns 3000 and closes. A configuration change inflates the layout again and restores the typed
 * text and the chosen option.
 */
package com.dalrozo.vj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrozo.vj.adapter.StepAdapter;
import com.dalrozo.vj.model.ItemModel;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.utils.ResUtils;
import com.dalrozo.vj.view.MyGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值－转账－支付宝
 *
 */
public class TiXianAActivity extends BaseActivity {

	private TextView submitText,titleText;
	private EditText usernameEdit,accountEdit;
	/**
	 * Typed text carried across onConfigurationChanged; setListeners writes these values into the
	 * fields, so they start empty.
	 */
	private String savedUsername = "",savedAccount = "";
	/**
	 * Index of the chosen option, used to restore the highlight after the layout is inflated
	 * again.
	 */
	private int selectedPosition=0;
	private RelativeLayout backLayout;
	
	private ArrayList<ItemModel> items;
	
	private MyGridView gridView;
	private StepAdapter adapter;
	private ApiClient networkClient;
	/**
	 * Holds the chosen option's price string. It stays null until the options load, and submit
	 * does nothing while it is empty.
	 */
	private String selectedId;
	/**
	 * Balance string from "curcash"; submit parses it as a double to compare it with the price.
	 */
	private String cash;
	@Override
	public int getLayoutId() {
		return ResUtils.getLayoutId(this, "vj_activity_tixianz");
	}
	@Override
	public void initViews() {
		bindViews();
	}
	private void bindViews() {
		titleText=(TextView)findViewById(ResUtils.getId(this,"title"));
		usernameEdit = (EditText)findViewById(ResUtils.getId(this,"username"));
		accountEdit = (EditText)findViewById(ResUtils.getId(this,"account"));
		submitText = (TextView)findViewById(ResUtils.getId(this,"submit"));
		gridView = (MyGridView)findViewById(ResUtils.getId(this,"recyclerview"));
		backLayout=(RelativeLayout)findViewById(ResUtils.getId(this,"back"));
		
	}
	@Override
	public void initData() {
		networkClient = new ApiClient();
		Intent intent=getIntent();
		cash = intent.getStringExtra("curcash");
		loadRecords();
		setListeners();
	}
	private void setListeners() {
		
		titleText.setText("支付宝");
		usernameEdit.setText(savedUsername);
		accountEdit.setText(savedAccount);
		
		submitText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// 金额列表尚未加载时不提交
				if (!TextUtils.isEmpty(selectedId)) {
					String username = usernameEdit.getText().toString().trim();
					String account = accountEdit.getText().toString().trim();
					if (TextUtils.isEmpty(username)) {
						showToast(TiXianAActivity.this, "收款人不能为空");
						return;
					}
					if (TextUtils.isEmpty(account)) {
						showToast(TiXianAActivity.this, "账号不能为空");
						return;
					}
					Double cashD = Double.parseDouble(cash);
					// The price is divided by 100 before the compare. For example, price "1000"
					// gives 10.0, so a balance of "9.5" is refused and "12" passes.
					Double fee=Double.parseDouble(selectedId) / 100;
					if (cashD< fee) {
						showToast(TiXianAActivity.this, "余额不足");
						return;
					}
					submitRecharge(account,username);					
				}
			}
		});
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	
	/**
	 * 加载金额列表
	 */
	private void loadRecords() {
		showLoading();
		networkClient.getRechargeOptions(this, "2", new ApiClient.Callback() {
			@Override
			public void onSuccess(Object result, boolean isLogin) {
				JSONObject data = (JSONObject)result;
				hideLoading();
				// Any result other than "1" returns before setupGrid, so the grid stays empty and
				// selectedId stays null.
				if (!"1".equals(data.optString("result"))) {
					return;
				}
				JSONArray jdata;
				try {
					// An empty data array makes items.get(0) throw; the catch then sets items to
					// null, and setupGrid still runs.
					jdata = data.optJSONArray("data");
					items = new ArrayList<ItemModel>();
					for (int i = 0; i < jdata.length(); i++) {
						ItemModel item=new ItemModel();
						item.parseJson(jdata.optJSONObject(i));
						items.add(item);
					}				
					selectedId=items.get(0).getPrice();
				} catch (Exception e) {
					items = null;
					e.printStackTrace();
				}
				setupGrid();
			}
			@Override
			public void onFailure(String code, String error) {
				hideLoading();
			}
		});
	}

	/**
	 * Keeps the price, the adapter highlight and the saved index in step. It needs both items and
	 * adapter to exist, so it is called only after setupGrid.
	 */
	private void selectItem(int position) {
		selectedId = items.get(position).getPrice();
		adapter.setSelected(position);
		selectedPosition=position;
	}
	/**
	 * 设置列表
	 */
	private void setupGrid() {
		adapter = new StepAdapter(this, items);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectItem(position);
			}
		});
	}
	/**
	 * 显示toast
	 */
	private void showToast(Context context,String txt){
		Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
	}
	
	

	/**
	 * 充值操作
	 */
	private void submitRecharge(String account,String username) {

		// Sends type "2", the chosen price, two empty strings, then the account and the payee.
		// Only a result of "1" closes the page; any other result or a failure shows a toast and
		// keeps the form open.
		networkClient.recharge(this, "2", selectedId, "", "",
				account, username, new ApiClient.Callback() {
					
					@Override
					public void onSuccess(Object result, boolean isLogin) {
						JSONObject data = (JSONObject)result;
						if (data.optString("result").equals("1")) {
							TiXianAActivity.this.setResult(3000);
							showToast(TiXianAActivity.this, "充值成功");
							finish();
						}else {
							showToast(TiXianAActivity.this, "充值失败");
						}
					}
					
					@Override
					public void onFailure(String code, String error) {
						showToast(TiXianAActivity.this, "充值失败");
					}
				});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The text is captured before bindViews replaces the field references with the new
		// layout's empty views.
		savedUsername = usernameEdit.getText().toString().trim();
		savedAccount = accountEdit.getText().toString().trim();
		setContentView(ResUtils.getLayoutId(this, "vj_activity_tixianz"));
		bindViews();
		setListeners();

		// The grid is rebuilt only if the options loaded; selectItem then restores both the
		// highlight and selectedId.
		if (items != null) {
			setupGrid();
			selectItem(selectedPosition);
		}
	}
	
}
