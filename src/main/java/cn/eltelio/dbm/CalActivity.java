package cn.eltelio.dbm;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;

import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import kf156.application.MyActivity;

import unnamed.DialogMessage;
import unnamed.CalculateDetail;
import unnamed.UserInfo;

public class CalActivity extends MyActivity
{
	private long recordId;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dbm_cal);
		recordId=getIntent().getLongExtra("id", 0);
		((TextView)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		findViewById(R.id.cal).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CalDialog.show(CalActivity.this);
			}
		});
		showLoading();
		ServerApi.fetchDbmCalculateDetail(recordId, new ApiCallback3<CalculateDetail>(CalActivity.this){

			@Override
			public void onSuccessData(CalculateDetail result)
			{
				CalculateDetail token=(CalculateDetail)result;
				dismissProgressDialog();
				int index=0;
				LinearLayout layout1=(LinearLayout)findViewById(R.id.layout1);
				int length=token.records.length;
				// Records fill three lists in order through the shared index: up to 5 in layout1,
				// up to 50 in layout2, then up to 5 in layout3. For example, 58 records give 5, 50
				// and 3 rows.
				if(length>50)
				{
					// Only the part above 50 goes in the top list, capped at 5. For example, 53
					// records give 3 rows here.
					int reduce=length>=55?5:length-50;
					for(int i=0;i<reduce;i++)
					{
						UserInfo userInfo=token.records[index++];
						View child=getLayoutInflater().inflate(R.layout.dbm_cal_item, null);
						TextView date=(TextView)child.findViewById(R.id.date);
						TextView time=(TextView)child.findViewById(R.id.time);
						TextView value=(TextView)child.findViewById(R.id.value);
						TextView name=(TextView)child.findViewById(R.id.name);
						
						String bankToken=userInfo.getDecodedBankToken();
						// The decoded token must have at least 11 characters. Characters 2 to 9
						// become the date and everything from index 11 becomes the time.
						date.setText(bankToken.subSequence(2, 10));
						time.setText(bankToken.substring(11));
						// userBankToken must have at least 9 characters; everything after the
						// first 9 is shown as the value.
						value.setText(userInfo.userBankToken.substring(9));
						name.setText(userInfo.getDisplayName());
						
						layout1.addView(child);
					}
				}
				else
					layout1.setVisibility(View.GONE);
				LinearLayout layout2=(LinearLayout)findViewById(R.id.layout2);
				// This loop continues from wherever the top list stopped, so it must run after it
				// and before the bottom list.
				for(int i=0;i<50&&i<length;i++)
				{
					UserInfo userInfo=token.records[index++];
					View child=getLayoutInflater().inflate(R.layout.dbm_cal_yitem, null);
					TextView date=(TextView)child.findViewById(R.id.date);
					TextView time=(TextView)child.findViewById(R.id.time);
					TextView value=(TextView)child.findViewById(R.id.value);
					TextView name=(TextView)child.findViewById(R.id.name);
					
					String bankToken=userInfo.getDecodedBankToken();
					date.setText(bankToken.subSequence(2, 10));
					time.setText(bankToken.substring(11));
					value.setText(userInfo.userBankToken.substring(9));
					name.setText(userInfo.getDisplayName());
					
					layout2.addView(child);
				}
				// sumValue must parse as a long, or Long.valueOf throws before any totals are
				// shown.
				long sum=Long.valueOf(token.sumValue);
				((TextView)findViewById(R.id.sum)).setText(Html.fromHtml("<font color='#"+Integer.toHexString(Color.WHITE).substring(2)+"'>"+"1.\u6c42\u548c\uff1a"+sum+"</font>"+"<font color='#"+Integer.toHexString(getResources().getColor(R.color.cal_text)).substring(2)+"'>"+"\uff08\u4e0b\u976250\u6761\u8d2d\u4e70\u8bb0\u5f55\u65f6\u95f4\u53d6\u503c\u76f8\u52a0\u4e4b\u548c\uff09"+"</font>"));
				// totalCount must be nonzero or this throws ArithmeticException. For example, sum
				// 123456 with totalCount 100 gives mod 56, and the shown result is 56 + 10000001 =
				// 10000057.
				long mod=sum%token.totalCount;
				((TextView)findViewById(R.id.mod)).setText(Html.fromHtml("<font color='#"+Integer.toHexString(Color.WHITE).substring(2)+"'>"+"2."+"\u53d6\u4f59\uff1a"+sum+"</font>"+"<font color='#"+Integer.toHexString(getResources().getColor(R.color.cal_text)).substring(2)+"'>"+"(50\u6761\u65f6\u95f4\u8bb0\u5f55\u4e4b\u548c)"+"</font>"+
						"<font color='#"+Integer.toHexString(Color.WHITE).substring(2)+"'>"+"%"+token.totalCount+"</font>"+"<font color='#"+Integer.toHexString(getResources().getColor(R.color.cal_text)).substring(2)+"'>"+"(\u672c\u5546\u54c1\u603b\u9700\u53c2\u4e0e\u4eba\u6b21)"+"</font>"+
						"<font color='#"+Integer.toHexString(Color.WHITE).substring(2)+"'>"+"="+mod+"</font>"+"<font color='#"+Integer.toHexString(getResources().getColor(R.color.cal_text)).substring(2)+"'>"+"(\u4f59\u6570)"+"</font>"));
				((TextView)findViewById(R.id.result)).setText(Html.fromHtml("<font color='#"+Integer.toHexString(Color.WHITE).substring(2)+"'>"+"3."+"\u8ba1\u7b97\u7ed3\u679c\uff1a"+mod+"</font>"+"<font color='#"+Integer.toHexString(getResources().getColor(R.color.cal_text)).substring(2)+"'>"+"(\u4f59\u6570)"+"</font>"+
						"<font color='#"+Integer.toHexString(Color.WHITE).substring(2)+"'>"+" + 10000001"+" = "+(mod+10000001L)+"</font>"));
				((TextView)findViewById(R.id.resultTime)).setText(DbmUtils.formatTimestamp(token.timeStamp));
				
				LinearLayout layout3=(LinearLayout)findViewById(R.id.layout3);
				// This list takes only records past index 55, capped at 5. For example, 57 records
				// give 2 rows here.
				if(length>55)
				{
					int reduce=length<=60?length-55:5;
					for(int i=0;i<reduce;i++)
					{
						UserInfo userInfo=token.records[index++];
						View child=getLayoutInflater().inflate(R.layout.dbm_cal_item, null);
						TextView date=(TextView)child.findViewById(R.id.date);
						TextView time=(TextView)child.findViewById(R.id.time);
						TextView value=(TextView)child.findViewById(R.id.value);
						TextView name=(TextView)child.findViewById(R.id.name);
						
						String bankToken=userInfo.getDecodedBankToken();
						date.setText(bankToken.subSequence(2, 10));
						time.setText(bankToken.substring(11));
						value.setText(userInfo.userBankToken.substring(9));
						name.setText(userInfo.getDisplayName());
						
						layout3.addView(child);
					}
				}
				else
					layout3.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(HttpFailureException e)
			{
				UIUtils.showToast("\u8bf7\u6c42\u5931\u8d25\u8bf7\u91cd\u8bd5:"+e.getStatusCode()+e.getMessage());
				dismissProgressDialog();
				// Both failure paths close the screen, so the user never sees a partly filled
				// page.
				finish();
			}

			@Override
			public void handleResult(DialogMessage msg)
			{
				super.handleResult(msg);
				dismissProgressDialog();
				finish();
			}});
	}
}
