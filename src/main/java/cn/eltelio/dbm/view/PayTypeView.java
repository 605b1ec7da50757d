/*
 * Radio group of payment options built from a PayType2 array, with each button's tag set to its
 * PayType2 so the selection can be read back. setPayTypes posts a message, and the group's handler
 * then adds one button for each enabled type that has an icon, placing a separator line before
 * every button after the first. Types marked defaultChecked are checked as they are added. The
 * selected type and its code are read from the checked button's tag.
 */
package cn.eltelio.dbm.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.eltelio.fx.R;

import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import unnamed.PayType;
import unnamed.PayType2;

/**
 * 支付方式单选组. 每个选项的 tag 为对应的 PayType2
 */
public class PayTypeView extends RadioGroup implements RadioGroup.OnCheckedChangeListener {
	private PayType2[] payTypes;
	private PayTypeListener listener;
	
	public PayTypeView(Context context) {
		super(context);
		// Both constructors register the group itself as its checked-change listener.
		setOnCheckedChangeListener(this);
	}
	
	public PayTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnCheckedChangeListener(this);
	}
	
	/**
	 * A null or empty array sends no message, so no buttons are built. Otherwise the buttons are
	 * built when the handler processes the message, not during this call.
	 */
	public final void setPayTypes(PayType2[] payTypes) {
		this.payTypes = payTypes;
		
		if(this.payTypes != null && this.payTypes.length > 0) {
			handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * 返回当前选中的支付类型
	 */
	public final int getSelectedId() {
		// Needs a checked button: with none checked getCheckedRadioButtonId is -1, findViewById
		// returns null and this throws. checkMinAmount refuses that case first.
		return getSelectedItem().code;
	}
	
	private PayType2 getSelectedItem() {
		// Looks up the checked button by its id (set from PayType.offsetCode) and returns the
		// PayType2 stored in its tag.
		View checkedRadioButton = findViewById(getCheckedRadioButtonId());
		return (PayType2) checkedRadioButton.getTag();
	}
	
	public final PayType getSelectedPayType() {
		// Maps the selected item's code to a PayType through fromCode.
		return PayType.fromCode(getSelectedItem().code);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(this.listener != null){
			getSelectedPayType();
		}
	}
	
	/**
	 * 购物车金额低于所选支付方式的最低支持金额时, 禁止该支付方式支付
	 * 检查当前金额是否符合要求
	 * 
	 * @param amount 购物车总金额
	 * 
	 * @return 是否可用
	 */
	public final boolean checkMinAmount(int amount) {
		// RadioGroup reports -1 when no button is checked; this case is refused before
		// getSelectedItem is reached.
		if(getCheckedRadioButtonId() == -1){
			UIUtils.showToast("请选择支付方式");
			return false;
		}
		// With a type checked, zero or negative amounts always pass; only a positive amount below
		// the selected type's minAmount is refused.
		if(amount > 0 && amount < getSelectedItem().minAmount){
			// For example, with minAmount 10 an amount of 5 is refused with a toast quoting 10,
			// while an amount of 10 passes.
			UIUtils.showToast("该支付目前只支持"+getSelectedItem().minAmount+"元以上的支付");
			return false;
		}
		
		return true;
	}
	
	/**
	 * A message with what 0 checks the button whose id is in arg1, and what 1 builds buttons from
	 * payTypes. Only what 1 is sent within this class.
	 */
	private Handler handler = new Handler(){
		@Override public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == 0){
				// 指定选中项
				check(msg.arg1);
			} else if(msg.what == 1){
				
				for(PayType2 item : payTypes){
					if(!item.enabled){
						continue;
					}
					
					// A code whose icon lookup gives -1 gets no button and is skipped entirely.
					int iconRes = PayType.getIconRes(item.code);
					
					RadioButton radioButton = (iconRes==-1) ? null : new RadioButton(getContext());
					
					if(radioButton != null){
						// The id comes from offsetCode rather than the raw code, so the selection
						// is mapped back to a type through the tag.
						radioButton.setId(PayType.offsetCode(item.code));
						radioButton.setButtonDrawable(R.drawable.dbm_shopping_checkbox);
						radioButton.setCompoundDrawablePadding(ScreenScal.dip2px(10));
						radioButton.setPadding(0, 0, ScreenScal.dip2px(30), 0);
						radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
						radioButton.setTag(item);
					}
					
					if(radioButton != null && radioButton.getParent()==null){
						// A separator goes before every button except the first child; for
						// example, three shown types give button, line, button, line, button.
						if(getChildCount() > 0){
							// not the first radioButton
							// add splitLine
							View splitLine = new View(getContext());
							splitLine.setBackgroundResource(R.color.graythemBG);
							addView(splitLine, new RadioGroup.LayoutParams(
									LayoutParams.MATCH_PARENT, 1));
						}
						
						addView(radioButton, new RadioGroup.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						
						// RadioGroup keeps one button checked, so if several types are
						// defaultChecked, the last one added stays checked.
						if(item.defaultChecked){
							// 默认选中项
							check(radioButton.getId());
						}
					}
				}
			}
		}
	};
	
	/**
	 * Declares no methods; it only types the listener field.
	 */
	public interface PayTypeListener{
	}
}
