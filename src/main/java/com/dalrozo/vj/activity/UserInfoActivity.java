/*
 * Collects a WeChat id, three spinner choices and a set of interests from a fixed list, then
 * submits them in one call. initData builds the interest models, wraps them in TaskListAdapter and
 * only then wires the listeners, an order setListeners relies on because it attaches and refreshes
 * that adapter. Grid taps flip each model's selected flag and mirror the change in
 * selectedInterests, whose keys become the comma-separated interest string on submit. Leaving by
 * the back key or cancel returns 4000, and a successful submit returns 2000. On a configuration
 * change the layout is re-inflated, and setListeners restores the typed id, spinner positions and
 * interest highlights from fields.
 */
package com.dalrozo.vj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrozo.vj.adapter.TaskListAdapter;
import com.dalrozo.vj.model.InterestModel;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.utils.ResUtils;
import com.dalrozo.vj.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 用户个人资料完善页面
 */
public class UserInfoActivity extends BaseActivity{
	
	private TextView titleView;
	
	private EditText wechatEdit;
	
	private Spinner numSpinner;
	
	private Spinner pageSpinner;
	
	private Spinner sexSpinner;
	
	private MyGridView gridView;
	
	private RelativeLayout submitView;
	
	private RelativeLayout cancelView;
	
	private TextView searchView;
	
	private ImageView searchImageView;
	
	private ScrollView scrollView;
	
	//保存兴趣爱好列表
	private ArrayList<InterestModel> interests;
	
	//保存一些状态值
	private String wechatId;
    /**
     * Zero-based spinner positions, kept so setListeners can reselect them after re-inflation.
     */
    private int numPosition;
    private int pagePosition;
    private int sexPosition;
	
	//发起的请求对象
	private ApiClient api = new ApiClient();
	
	TaskListAdapter adapter;
	
	//当前选中的数据项值
	 int pageValue =1;
	 /**
	  * Each value is its spinner position plus one, so the default 1 matches the first entry.
	  */
	 int sexValue = 1;
	 int numValue = 1;
	 
	 /**
	  * Reused across submits and emptied at the start of each one.
	  */
	 StringBuffer interestBuffer = new StringBuffer();//保存需要提交的爱好数据
	 
	 /**
	  * Keys are grid position plus one, which equals the interest id, so position 0 maps to id
	  * "1". The values are not read.
	  */
	 HashMap<Integer, Integer> selectedInterests = new HashMap<Integer, Integer>();//保存选取的兴趣爱好列表
	
    private void findViews(){

        titleView = (TextView)findViewById(ResUtils.getId(this, "title"));

        wechatEdit = (EditText)findViewById(ResUtils.getId(this, "wxhao"));

        numSpinner = (Spinner)findViewById(ResUtils.getId(this, "spnum"));

        pageSpinner = (Spinner)findViewById(ResUtils.getId(this, "spage"));

        sexSpinner = (Spinner)findViewById(ResUtils.getId(this, "spsex"));

        gridView = (MyGridView) findViewById(ResUtils.getId(this,"recyclerview"));

        submitView = (RelativeLayout) findViewById(ResUtils.getId(this, "submit"));

        cancelView = (RelativeLayout) findViewById(ResUtils.getId(this, "cancel"));

        searchView = (TextView) findViewById(ResUtils.getId(this, "search"));

        searchImageView = (ImageView) findViewById(ResUtils.getId(this, "searchimg"));

        scrollView = (ScrollView) findViewById(ResUtils.getId(this, "scrollView"));
		
	}

	@Override
	public int getLayoutId() {
		return ResUtils.getLayoutId(this, "vj_activity_userinfo");
	}

	@Override
	public void initViews() {
		findViews();
	}

	@Override
	public void initData() {
		
		// The interests must exist before the adapter is built, and the adapter before
		// setListeners attaches it to the grid.
		loadInterests();
		adapter = new TaskListAdapter(UserInfoActivity.this, interests);
		setListeners();
	}
	
	private void showToast(Context context, String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * An empty WeChat id or an empty interest set stops here with a toast, before any network
	 * call.
	 */
	private void submit()
	{
		//获取到提交的微信号
		String wxNumber = wechatEdit.getText().toString().trim();

		String strInterest = "";

		
		//判断微信号是否为空,空则退出,不为空继续
		if(TextUtils.isEmpty(wxNumber)){
			showToast(UserInfoActivity.this, "微信号不能为空");
		}else{
			
			if(null != selectedInterests){

				// Clears the text left from an earlier submit, which would otherwise prefix the
				// new list.
				interestBuffer.setLength(0);
				// Selecting positions 0 and 4 stores keys 1 and 5, giving "1,5," (in HashMap
				// iteration order) before the trailing comma is cut.
				Iterator iterator = selectedInterests.keySet().iterator();
				while(iterator.hasNext()){
					Integer key = (Integer) iterator.next();
					interestBuffer.append(key);
					interestBuffer.append(",");
				}
				//判断是否选取中兴趣爱好,没有返回,有继续
				if(interestBuffer.toString().length() > 0){
					String newStr = interestBuffer.toString();
					// Drops only the final comma; the length check above guarantees at least one
					// id precedes it.
					strInterest = newStr.substring(0, newStr.length()-1); 
				}else{
					showToast(UserInfoActivity.this, "请选择兴趣");
					return;
				}
			}
			
			showLoading();
			// The three spinner values and the WeChat id go as strings along with the interest
			// list; the five trailing empty strings fill the remaining parameters.
			api.submitUserInfo(this, sexValue + "",pageValue + "",  numValue+ "", wxNumber, strInterest, "", "", "", "", "", new ApiClient.Callback() {
				
				// The response data is not inspected, so any success callback counts as a
				// completed profile.
				@Override
				public void onSuccess(Object data, boolean local) {
					hideLoading();
					showToast(UserInfoActivity.this, "个人资料完成");
					setResult(2000);
					finish();
				}
				
				@Override
				public void onFailure(String errorCode, String desc) {
					hideLoading();
					// The map is cleared here, and the InterestModel selected flags are reset with
					// it, so the grid and the map stay in sync.
					selectedInterests.clear();
					for (InterestModel model : interests) {
						model.setSelected(false);
					}
					// The adapter is given the same list after the flags are reset, so all
					// highlights clear.
					adapter.updateItems(interests);
					showToast(UserInfoActivity.this, "请重新提交");
				}
			});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the caller always gets 4000, as with the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shared by the cancel button and the back key; 4000 marks that the user left without
	 * submitting.
	 */
	private void finishWithResult() {
		setResult(4000);
		finish();
	}
    @SuppressLint("NewApi")
	private void setListeners(){

        cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});

        submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				submit();
			}
		});
		
        //兴趣AdapterView设置适配器
        gridView.setAdapter(adapter);
        //兴趣爱好AdapterView设置item选中事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Looked up by position, which relies on the grid showing interests in list order.
				InterestModel itemModel = interests.get(position);
				//判断是否已经被选中
				if(itemModel.isSelected()){
					// position + 1 is boxed to an Integer, so this removes by key.
					selectedInterests.remove(position + 1);//删除相对应的对象
				}else{
					selectedInterests.put((position+1), position + 1);//将选中的爱好数据保存到集合中
				}
				// The flag flips after the map update, which reads the old flag. Swapping the two
				// lines would invert the map.
				itemModel.setSelected(!itemModel.isSelected());
				adapter.updateItems(interests);
			}
		});

		ArrayAdapter<CharSequence> spNumAdapter = ArrayAdapter.createFromResource(UserInfoActivity.this,
			    ResUtils.getArrayId(this, "vj_spnum"), android.R.layout.simple_spinner_item);
		spNumAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // This listener and the two below convert the zero-based position into a one-based value
        // for submit and store the raw position for restoring.
        numSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				numValue = position + 1;
				((TextView)view).setTextColor(getResources().getColor(ResUtils.getColorId(UserInfoActivity.this, "vj_textblack"))); 
				numPosition = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ArrayAdapter<CharSequence> spPageAdapter = ArrayAdapter.createFromResource(UserInfoActivity.this,
			    ResUtils.getArrayId(this, "vj_planets"), android.R.layout.simple_spinner_item);
		spPageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				pageValue = position + 1;
				((TextView) view).setTextColor(getResources().getColor(ResUtils.getColorId(UserInfoActivity.this, "vj_textblack"))); 
				pagePosition = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ArrayAdapter<CharSequence> spSexAdapter = ArrayAdapter.createFromResource(UserInfoActivity.this,
			    ResUtils.getArrayId(this, "vj_spsex"), android.R.layout.simple_spinner_item);
		spSexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				sexValue = position + 1;
				((TextView)view).setTextColor(getResources().getColor(ResUtils.getColorId(UserInfoActivity.this, "vj_textblack"))); 
				sexPosition = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        
        // Adapters are attached after the listeners are set.
        pageSpinner.setAdapter(spPageAdapter);
        numSpinner.setAdapter(spNumAdapter);
        sexSpinner.setAdapter(spSexAdapter);

        searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

                // The search text shows the scroll view, and the search image hides it again.
                scrollView.setVisibility(View.VISIBLE);
			}
		});

        searchImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

                scrollView.setVisibility(View.GONE);
			}
		});
        
        //恢复状态
        wechatEdit.setText(wechatId);
        // Positions default to 0, so the first pass selects each spinner's first entry.
        pageSpinner.setSelection(pagePosition);
        numSpinner.setSelection(numPosition);
        sexSpinner.setSelection(sexPosition);
        // Redraws the highlights from the model flags, which survive re-inflation along with
        // selectedInterests.
        adapter.updateItems(interests);

	}
	
	private void loadInterests(){
		// Each id is one more than its index in this list, which the grid click relies on when it
		// uses position + 1 as the interest key.
		interests = new ArrayList<InterestModel>();
		
		InterestModel itemModel1 = new InterestModel();
		itemModel1.setSelected(false);
		itemModel1.setId("1");
		itemModel1.setName("教育");
        interests.add(itemModel1);

		InterestModel itemModel2 = new InterestModel();
		itemModel2.setSelected(false);
		itemModel2.setId("2");
		itemModel2.setName("旅游");
        interests.add(itemModel2);

		InterestModel itemModel3 = new InterestModel();
		itemModel3.setSelected(false);
		itemModel3.setId("3");
		itemModel3.setName("金融");
        interests.add(itemModel3);

		InterestModel itemModel4 = new InterestModel();
		itemModel4.setSelected(false);
		itemModel4.setId("4");
		itemModel4.setName("汽车");
        interests.add(itemModel4);

		InterestModel itemModel5 = new InterestModel();
		itemModel5.setSelected(false);
		itemModel5.setId("5");
		itemModel5.setName("房产");
        interests.add(itemModel5);

		InterestModel itemModel6 = new InterestModel();
		itemModel6.setSelected(false);
		itemModel6.setId("6");
		itemModel6.setName("家居");
        interests.add(itemModel6);

		InterestModel itemModel7 = new InterestModel();
		itemModel7.setSelected(false);
		itemModel7.setId("7");
		itemModel7.setName("服饰鞋帽");
        interests.add(itemModel7);

		InterestModel itemModel8 = new InterestModel();
		itemModel8.setSelected(false);
		itemModel8.setId("8");
		itemModel8.setName("餐饮美食");
        interests.add(itemModel8);

		InterestModel itemModel9 = new InterestModel();
		itemModel9.setSelected(false);
		itemModel9.setId("9");
		itemModel9.setName("生活服务");
        interests.add(itemModel9);

		InterestModel itemModel10 = new InterestModel();
		itemModel10.setSelected(false);
		itemModel10.setId("10");
		itemModel10.setName("商务服务");
        interests.add(itemModel10);

		InterestModel itemModel11 = new InterestModel();
		itemModel11.setSelected(false);
		itemModel11.setId("11");
		itemModel11.setName("美容");
        interests.add(itemModel11);

		InterestModel itemModel12 = new InterestModel();
		itemModel12.setSelected(false);
		itemModel12.setId("12");
		itemModel12.setName("互联网");
        interests.add(itemModel12);

		InterestModel itemModel13 = new InterestModel();
		itemModel13.setSelected(false);
		itemModel13.setId("13");
		itemModel13.setName("体育运动");
        interests.add(itemModel13);

		InterestModel itemModel14 = new InterestModel();
		itemModel14.setSelected(false);
		itemModel14.setId("14");
		itemModel14.setName("医疗健康");
        interests.add(itemModel14);

		InterestModel itemModel15 = new InterestModel();
		itemModel15.setSelected(false);
		itemModel15.setId("15");
		itemModel15.setName("孕产育儿");
        interests.add(itemModel15);

		InterestModel itemModel16 = new InterestModel();
		itemModel16.setSelected(false);
		itemModel16.setId("16");
		itemModel16.setName("游戏");
        interests.add(itemModel16);

		InterestModel itemModel17 = new InterestModel();
		itemModel17.setSelected(false);
		itemModel17.setId("17");
		itemModel17.setName("政法");
        interests.add(itemModel17);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Captured before setContentView replaces the EditText; the spinner positions are already
		// in fields from their listeners.
		wechatId = wechatEdit.getText().toString().trim();
        setContentView(ResUtils.getLayoutId(this, "vj_activity_userinfo"));
		findViews();
		// Reuses the existing adapter and interest models, so the chosen interests carry over and
		// only the views are new.
		setListeners();
	}

}
