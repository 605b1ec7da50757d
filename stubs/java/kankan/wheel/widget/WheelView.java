// Stand-in for the android-wheel widget kankan.wheel.widget.WheelView (not on Maven Central), with the
// obfuscated member names the app calls: a vertical wheel that shows a few items of an unnamed.DataAdapter
// around its current item and scrolls through them.
//   a(DataAdapter) sets the adapter, a(int) the current item, a() lays the items out again,
//   a(b) / a(c) add a change / scroll listener, f() makes the wheel cyclic (after the last item comes the
//   first), b(int) scrolls by that many items (negative: backwards) in an animation that slows to a stop,
//   g() stops a scroll at the nearest item, h() is true while the wheel is not scrolling.
// Scroll listeners hear a() when a scroll starts and a(wheel) when it ends (at its end or on g()); change
// listeners hear every change of the current item.
package kankan.wheel.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.DataAdapter;

public class WheelView extends ViewGroup {
	/** How long one b(int) scroll lasts. */
	private static final int SCROLL_TIME = 5000;
	/** Items shown at once; one more is laid out above and below for the scroll. */
	private static final int VISIBLE_ITEMS = 3;

	private DataAdapter adapter;
	private int currentItem;
	/** Fraction of an item the wheel stands past currentItem while scrolling, -0.5 to 0.5. */
	private float offset;
	private boolean cyclic;
	private boolean scrolling;
	private ValueAnimator animator;
	private final LinearLayout itemsLayout;
	private final List<b> changingListeners = new ArrayList<b>();
	private final List<c> scrollingListeners = new ArrayList<c>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			a();
		}

		@Override
		public void onInvalidated() {
			a();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		addView(itemsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** Sets the adapter whose items the wheel shows. */
	public void a(DataAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerObserver(observer);
		}
		itemsLayout.removeAllViews();
		a();
	}

	/** Makes index the current item (wrapped round when cyclic; ignored when out of range otherwise). */
	public void a(int index) {
		int count = itemCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = wrap(index, count);
		}
		offset = 0;
		setCurrent(index);
		a();
	}

	/** Lays the items out again for the adapter, the current item and the scroll. */
	public void a() {
		int count = itemCount();
		int rows = VISIBLE_ITEMS + 2;
		for (int row = 0; row < rows; row++) {
			View old = row < itemsLayout.getChildCount() ? itemsLayout.getChildAt(row) : null;
			if (count == 0) {
				break;
			}
			int index = currentItem - VISIBLE_ITEMS / 2 - 1 + row;
			boolean shown = cyclic || (index >= 0 && index < count);
			View item = adapter.getView(shown ? wrap(index, count) : 0, old);
			item.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
			if (item != old) {
				if (old != null) {
					itemsLayout.removeViewAt(row);
				}
				itemsLayout.addView(item, row);
			}
		}
		while (itemsLayout.getChildCount() > (count == 0 ? 0 : rows)) {
			itemsLayout.removeViewAt(itemsLayout.getChildCount() - 1);
		}
		placeItems();
	}

	public void a(b listener) {
		changingListeners.add(listener);
	}

	public void a(c listener) {
		scrollingListeners.add(listener);
	}

	/** Makes the wheel cyclic: after the last item comes the first. */
	public void f() {
		cyclic = true;
		a();
	}

	/** Scrolls by items (negative: backwards), slowing to a stop on an item. */
	public void b(int items) {
		if (itemCount() == 0) {
			return;
		}
		if (animator != null) {
			animator.removeAllListeners();
			animator.cancel();
		}
		if (!scrolling) {
			scrolling = true;
			for (c listener : new ArrayList<c>(scrollingListeners)) {
				listener.a();
			}
		}
		final float start = currentItem + offset;
		final float target = Math.round(start) + items;
		animator = ValueAnimator.ofFloat(start, target);
		animator.setDuration(SCROLL_TIME);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveTo((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animator = null;
				finishScrolling();
			}
		});
		animator.start();
	}

	/** Stops a scroll at the nearest item; the scroll listeners hear that it ended. */
	public void g() {
		if (animator != null) {
			animator.removeAllListeners();
			animator.cancel();
			animator = null;
		}
		if (scrolling) {
			finishScrolling();
		}
	}

	/** True while the wheel is not scrolling. */
	public boolean h() {
		return !scrolling;
	}

	private void finishScrolling() {
		moveTo(Math.round(currentItem + offset));
		scrolling = false;
		for (c listener : new ArrayList<c>(scrollingListeners)) {
			listener.a(this);
		}
	}

	/** Puts the wheel at position (an item index plus a fraction; any value when cyclic). */
	private void moveTo(float position) {
		int count = itemCount();
		if (count == 0) {
			return;
		}
		int item = Math.round(position);
		float fraction = position - item;
		if (cyclic) {
			item = wrap(item, count);
		} else if (item < 0 || item >= count) {
			item = Math.max(0, Math.min(count - 1, item));
			fraction = 0;
		}
		offset = fraction;
		if (item != currentItem) {
			setCurrent(item);
			a();
		} else {
			placeItems();
		}
	}

	private void setCurrent(int item) {
		int old = currentItem;
		currentItem = item;
		if (old != item) {
			for (b listener : new ArrayList<b>(changingListeners)) {
				listener.a(this, old, item);
			}
		}
	}

	private int itemCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	private static int wrap(int index, int count) {
		int wrapped = index % count;
		return wrapped < 0 ? wrapped + count : wrapped;
	}

	private int itemHeight() {
		return itemsLayout.getChildCount() == 0 ? 0 : itemsLayout.getChildAt(0).getMeasuredHeight();
	}

	/** Shifts the items so that the current one (plus the scroll's fraction) stands in the middle row. */
	private void placeItems() {
		itemsLayout.setTranslationY(-(1 + offset) * itemHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int padH = getPaddingLeft() + getPaddingRight();
		int padV = getPaddingTop() + getPaddingBottom();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - padH);
		int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
		itemsLayout.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int width = resolveSize(itemsLayout.getMeasuredWidth() + padH, widthMeasureSpec);
		int height = resolveSize(itemHeight() * VISIBLE_ITEMS + padV, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
		int width = itemsLayout.getMeasuredWidth();
		int left = getPaddingLeft() + Math.max(0, (r - l - getPaddingLeft() - getPaddingRight() - width) / 2);
		itemsLayout.layout(left, getPaddingTop(), left + width, getPaddingTop() + itemsLayout.getMeasuredHeight());
		placeItems();
	}
}
