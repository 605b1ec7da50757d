/*
 * Lets the user pick a QQ coin amount from a server-supplied grid and pay for it from a balance
 * passed in the launching intent. initData starts the async option load, reads the "curcash" extra
 * and wires the listeners. Once options arrive, the first price is preselected, its cost is shown
 * in displayView, and the grid is built. Each grid click routes through selectItem, which updates
 * the price, the adapter highlight, the cost text and the saved position together. A configuration
 * change re-inflates the layout and restores the typed QQ number and the chosen item.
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
 * QQ币充值页面
 */
public class TiXianQActivity extends BaseActivity {

	private TextView titleView;

	private EditText qqEdit;

	private TextView submitView;

	private RelativeLayout backView;
	
	//获取充值金额列表
	private ApiClient api;
	private ArrayList<ItemModel> items;
	private MyGridView gridView;
	private StepAdapter adapter;
	
	private String curCash;
	/**
	 * Stays null until the option load succeeds, so submit is a no-op before then.
	 */
	private String selectedPrice;// 被选中的价格
	
	private TextView displayView;
	
	/**
	 * Set only when the configuration changes, so the first setListeners call writes null into the
	 * field. After that it keeps the typed QQ number across re-inflation.
	 */
	private String qqNumber;
	
	/**
	 * Defaults to 0, the same item loadTypes preselects.
	 */
	private int selectedPosition = 0;
	
	private void findViews() {

		titleView = (TextView) findViewById(ResUtils.getId(this, "title"));
		qqEdit = (EditText) findViewById(ResUtils.getId(this , "qq"));
		submitView = (TextView) findViewById(ResUtils.getId(this, "submit"));
		gridView = (MyGridView) findViewById(ResUtils.getId(this,"recyclerview"));
		displayView = (TextView) findViewById(ResUtils.getId(this, "display"));
		backView = (RelativeLayout) findViewById(ResUtils.getId(this, "back"));

	}

	@Override
	public int getLayoutId() {
		return ResUtils.getLayoutId(this, "vj_activity_tixianq");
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

		titleView.setText("QQ币");
		
		qqEdit.setText(qqNumber);

		submitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The click is ignored until a price has been chosen.
				if(!TextUtils.isEmpty(selectedPrice)){
					String qq = qqEdit.getText().toString().trim();
					if (TextUtils.isEmpty(qq)) {
						showToast(TiXianQActivity.this, "QQ号不能为空");
					} else {

						Double dCurCash=Double.parseDouble(curCash);
						// The price is divided by 100 for the balance check. For example, "1000"
						// becomes 10.0. The display line shows the same 元 amount.
						Double dSelectPrice = Double.parseDouble(selectedPrice) / 100;

						if(dCurCash<dSelectPrice){
                            showToast(TiXianQActivity.this, "余额不足");
						}else{
							recharge(qq);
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
		// "1" is the option type for this screen; recharge sends the same type.
		api.getRechargeOptions(TiXianQActivity.this, "1", new ApiClient.Callback() {

			@Override
			public void onSuccess(Object data, boolean local) {
				
				JSONObject jo = (JSONObject) data;
				hideLoading();
				String result = jo.optString("result");
				// A result other than "1" leaves items and the grid untouched.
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
						selectedPrice = items.get(0).getPrice();
						// A price of "1500" is shown as 15.0 元 here.
						displayView.setText("需消费：" + Double.parseDouble(selectedPrice) / 100 + "元");
					} catch (Exception e) {
						// An empty or missing data array ends up here, and the null items then
						// keep onConfigurationChanged from rebuilding the grid.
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
	
	/**
	 * Keeps the price, the highlight, the cost text and the saved position together, so every
	 * selection path goes through here.
	 */
	private void selectItem(int index) {
		// 获取选中的价格
		selectedPrice = items.get(index).getPrice();

		adapter.setSelected(index);
		displayView.setText("需消费：" + Double.parseDouble(selectedPrice) / 100 + "元");
		selectedPosition = index;
	}

	private void setupGrid() {
		adapter = new StepAdapter(this, items);
		gridView.setAdapter(adapter);
		// The transparent selector hides the grid's built-in press highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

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

	private void recharge(String qq) {
		// The QQ number is passed as the fifth argument, with the phone slot left empty.
		api.recharge(TiXianQActivity.this, "1", selectedPrice,
				"", qq, "", "", new ApiClient.Callback() {

					@Override
					public void onSuccess(Object data, boolean local) {
						JSONObject j = (JSONObject) data;

						if (j.optString("result").equals("1")) {

							// 3000 tells the caller the purchase succeeded. The screen closes only
							// when the result is "1".
							setResult(3000);
							showToast(TiXianQActivity.this,
									"充值成功");
							finish();
						} else {
							showToast(TiXianQActivity.this, "充值失败");
						}
					}

					@Override
					public void onFailure(String code, String desc) {
						showToast(TiXianQActivity.this, "充值失败");
					}
				});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Taken before setContentView swaps in a new, empty EditText.
		qqNumber = qqEdit.getText().toString().trim();
		
		setContentView(ResUtils.getLayoutId(this, "vj_activity_tixianq"));
		
		findViews();
		setListeners();
		
		// Reselecting the saved position also rewrites the cost text on the new displayView.
		if(items!=null){
			setupGrid();
			selectItem(selectedPosition);
		}
	}
}
