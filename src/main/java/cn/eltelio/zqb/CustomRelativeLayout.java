/*
 * A final RelativeLayout subclass whose only constructor, which is protected, passes a null
 * context to its superclass.
 */
package cn.eltelio.zqb;

import android.widget.RelativeLayout;

public final class CustomRelativeLayout extends RelativeLayout {

	protected CustomRelativeLayout() {
		super(null);
	}
}
