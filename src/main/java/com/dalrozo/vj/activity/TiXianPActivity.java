/*
 * Lets the user pick a phone top-up amount from a server-supplied grid and pay for it from a
 * balance passed in the launching intent. initData starts the async option load, reads the
 * "curcash" extra and wires the listeners. The load callback fills items, preselects the first
 * price and builds the grid. Grid clicks go through selectItem, which keeps selectedPrice, the
 * adapter highlight and selectedPosition in step. On a configuration change the layout is
 * re-inflated by hand, and the typed number and the selected item are carried over.
 */
package com.dalrozo.vj.activity;

import android.content.Context;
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
 * 手机话费充值页面
 */
public class TiXianPActivity extends BaseActivity {

	private TextView titleView;

	private EditText phoneEdit;

	private TextView submitView;

	private RelativeLayout backView;
	
	//获取充值金额列表
	private ApiClient api;
	private ArrayList<ItemModel> items;
	private MyGridView gridView;
	private StepAdapter adapter;
	
	private String curCash;
	/**
	 * Raw price string from the option model. It stays null until options load, so submit clicks
	 * do nothing before then.
	 */
	private String selectedPrice;// 被选中的价格
	
	/**
	 * Only assigned in onConfigurationChanged, so it is null on the first setListeners call. After
	 * that it carries the typed number across re-inflation.
	 */
	private String phoneNumber;
	
	/**
	 * Starts at 0 to match the first-item default that loadTypes picks.
	 */
	private int selectedPosition = 0;
	
	private void findViews() {

		titleView = (TextView) findViewById(ResUtils.getId(this, "title"));
		phoneEdit = (EditText) findViewById(ResUtils.getId(this , "phonenum"));
		submitView = (TextView) findViewById(ResUtils.getId(this, "submit"));
		gridView = (MyGridView) findViewById(ResUtils.getId(this,"recyclerview"));
		backView = (RelativeLayout) findViewById(ResUtils.getId(this, "back"));

	}

	@Override
	public int getLayoutId() {
		return ResUtils.getLayoutId(this, "vj_activity_tixianp");
	}

	@Override
	public void initViews() {

		findViews();
	}

	@Override
	public void initData() {

		api = new ApiClient();
		loadTypes();
		curCash = getIntent().getStringExtra("curcash");
		setListeners();
	}

	private void setListeners() {

		titleView.setText("手机话费");
		
		phoneEdit.setText(phoneNumber);

		submitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With no price selected yet, the click is ignored without any message.
				if(!TextUtils.isEmpty(selectedPrice)){
					String phonenum = phoneEdit.getText().toString().trim();
					if (TextUtils.isEmpty(phonenum)) {
						showToast(TiXianPActivity.this, "手机号不能为空");
					} else {

						Double dCurCash=Double.parseDouble(curCash);
						// Prices are in hundredths of the balance unit: "500" becomes 5.0, so a
						// balance of "4.5" gets the insufficient-balance toast.
						Double dSelectPrice = Double.parseDouble(selectedPrice) / 100;

						if(dCurCash<dSelectPrice){
                            showToast(TiXianPActivity.this, "余额不足");
						}else{
							recharge(phonenum);
						}
					}
				}
			}
		});

		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void loadTypes(){
		showLoading();
		// "3" is the option type for this screen, and recharge sends the same type.
		api.getRechargeOptions(TiXianPActivity.this, "3", new ApiClient.Callback() {

			@Override
			public void onSuccess(Object data, boolean local) {
				
				JSONObject jo = (JSONObject) data;
				hideLoading();
				String result = jo.optString("result");
				// Only result "1" builds the grid; any other result just hides the loader.
				if("1".equals(result)){
					JSONArray jsonArrays;
					
					try {
						jsonArrays = jo.optJSONArray("data");
						items = new ArrayList<ItemModel>(); 
						for (int i = 0; i < jsonArrays.length(); i++) {
							ItemModel item = new ItemModel();
							item.parseJson(jsonArrays.optJSONObject(i));
							items.add(item);
						}
						// An empty data array makes this get(0) throw, and the catch then sets
						// items to null.
						selectedPrice = items.get(0).getPrice();
					} catch (Exception e) {
						// Null items tells onConfigurationChanged to skip rebuilding the grid.
						items = null;
						e.printStackTrace();
					}
					setupGrid();
				}
			}

			@Override
			public void onFailure(String code, String desc) {
				hideLoading();
			}
		});
	}
	
	private void selectItem(int index) {
		// 获取选中的价格
		selectedPrice = items.get(index).getPrice();

		adapter.setSelected(index);
		selectedPosition = index;
	}

	private void setupGrid() {
		adapter = new StepAdapter(this, items);
		// The transparent selector hides the grid's built-in press highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
	}
	
	private void showToast(Context con, String text) {
		Toast.makeText(con, text, Toast.LENGTH_SHORT).show();
	}

	private void recharge(String phonenum) {
		// The phone number goes in the fourth argument; the three trailing empty strings fill the
		// fields this screen does not use.
		api.recharge(TiXianPActivity.this, "3", selectedPrice,
				phonenum, "", "", "", new ApiClient.Callback() {

					@Override
					public void onSuccess(Object data, boolean local) {
						JSONObject j = (JSONObject) data;

						if (j.optString("result").equals("1")) {

							// 3000 tells the caller the top-up went through. The screen closes
							// only when the result is "1".
							setResult(3000);
							showToast(TiXianPActivity.this,
									"充值成功");
							finish();
						} else {
							showToast(TiXianPActivity.this, "充值失败");
						}
					}

					@Override
					public void onFailure(String code, String desc) {
						showToast(TiXianPActivity.this, "充值失败");
					}
				});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Read before setContentView, because the new layout brings a fresh, empty EditText.
		phoneNumber = phoneEdit.getText().toString().trim();
		
		setContentView(ResUtils.getLayoutId(this, "vj_activity_tixianp"));
		
		findViews();
		setListeners();
		
		// Rebuilds the grid on the new view and reapplies the saved position, so selectedPrice and
		// the highlight match again.
		if(items!=null){
			setupGrid();
			selectItem(selectedPosition);
		}
	}
}
