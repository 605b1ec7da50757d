// Stand-in for BadgeView (com.jauker.widget.BadgeView, a small open-source widget; not on Maven Central),
// with the obfuscated member names the app calls: a(int) sets the badge colour, a(View) puts the badge on
// the top right corner of a target view, b(int) shows a count (the badge hides at 0).
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
	private final GradientDrawable background = new GradientDrawable();

	public BadgeView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		background.setCornerRadius(9 * density);
		background.setColor(Color.RED);
		setBackground(background);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		int padH = (int) (5 * density), padV = (int) (1 * density);
		setPadding(padH, padV, padH, padV);
		setMinWidth((int) (18 * density));
		setVisibility(View.GONE);
	}

	/** Sets the badge's colour. */
	public void a(int color) {
		background.setColor(color);
		invalidate();
	}

	/**
	 * Puts the badge over the top right corner of target. A target inside a FrameLayout, or inside a
	 * RelativeLayout when it has an id, gets the badge as a sibling; any other target is wrapped, in its
	 * place and with its layout params, in a FrameLayout that also holds the badge.
	 */
	public void a(View target) {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (target == null) {
			return;
		}
		ViewParent parent = target.getParent();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		if (parent instanceof FrameLayout) {
			((FrameLayout) parent).addView(this, params);
		} else if (parent instanceof RelativeLayout && target.getId() != View.NO_ID) {
			RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			relative.addRule(RelativeLayout.ALIGN_TOP, target.getId());
			relative.addRule(RelativeLayout.ALIGN_RIGHT, target.getId());
			((RelativeLayout) parent).addView(this, relative);
		} else if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			int index = group.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			group.removeView(target);
			FrameLayout holder = new FrameLayout(getContext());
			group.addView(holder, index, targetParams);
			holder.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			holder.addView(this, params);
		}
	}

	/** Shows count on the badge; 0 or less hides it. */
	public void b(int count) {
		setText(String.valueOf(count));
		setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
}
