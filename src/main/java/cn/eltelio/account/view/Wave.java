/*
 * A LinearLayout for XML inflation that stores its Context and otherwise adds no behaviour.
 */
package cn.eltelio.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class Wave extends LinearLayout {
	private Context context;

	public Wave(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
}
