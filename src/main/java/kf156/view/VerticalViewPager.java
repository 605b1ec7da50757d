package kf156.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Pager that shows one page of a PageAdapter at a time and moves to the page above or below with
 * a vertical drag or fling. Pages are laid out relative to the current one, so adapters with a
 * huge count (an endless list) work too.
 */
public class VerticalViewPager extends ViewGroup {

	public interface OnItemChangedListener {
		void onItemChanged(int index);
	}

	/**
	 * A page the adapter instantiated: the object it returned and the adapter position it stands
	 * for.
	 */
	private static final class ItemInfo {
		Object object;
		int position;
	}

	private static final int SCROLL_DURATION = 300;

	private PageAdapter adapter;
	/**
	 * Holds only positions within offscreenLimit of currentItem, each at most once.
	 */
	private final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
	private int currentItem;
	/** Pages kept on each side of the current one. */
	private int offscreenLimit = 1;
	private OnItemChangedListener listener;

	private Scroller scroller;
	/**
	 * Target of a running smooth scroll, -1 when none; it is committed when the scroll ends.
	 */
	private int pendingItem = -1;
	private VelocityTracker velocityTracker;
	private float initialMotionX, initialMotionY, lastMotionY;
	private boolean dragging;
	private int touchSlop;
	private int minFlingVelocity;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataSetChanged();
		}
	};

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
	}

	public void setAdapter(PageAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
			// Must run before the field is replaced, since the pages are destroyed through the old
			// adapter.
			destroyAllItems();
		}
		this.adapter = adapter;
		currentItem = 0;
		pendingItem = -1;
		scroller.abortAnimation();
		scrollTo(0, 0);
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			populate();
		}
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		if (adapter == null || adapter.getCount() <= 0) {
			return;
		}
		item = clamp(item);
		// Animates only to a neighbouring page, and only once the pager has a height; longer jumps
		// move at once.
		if (smoothScroll && getHeight() > 0 && Math.abs((long) item - currentItem) <= 1) {
			smoothScrollTo(item);
		} else {
			scroller.abortAnimation();
			pendingItem = -1;
			moveTo(item);
		}
	}

	/**
	 * Keeps two pages on each side of the current one instead of one, so paging back and forth
	 * does not build them again.
	 */
	public void enableCache() {
		offscreenLimit = 2;
		populate();
	}

	public void setOnItemChangedListener(OnItemChangedListener listener) {
		this.listener = listener;
	}

	private int clamp(int item) {
		int count = adapter.getCount();
		if (item < 0) {
			return 0;
		}
		return item >= count ? count - 1 : item;
	}

	/**
	 * Any data change drops every page, keeps the index within the new count (0 when empty) and
	 * builds the pages again.
	 */
	private void dataSetChanged() {
		destroyAllItems();
		if (adapter.getCount() > 0) {
			currentItem = clamp(currentItem);
		} else {
			currentItem = 0;
		}
		scroller.abortAnimation();
		pendingItem = -1;
		scrollTo(0, 0);
		populate();
		requestLayout();
	}

	private void destroyAllItems() {
		for (ItemInfo info : new ArrayList<ItemInfo>(items)) {
			adapter.destroyItem(this, info.position, info.object);
		}
		items.clear();
	}

	private void populate() {
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		// Window [current - limit, current + limit] cut to [0, count - 1]; long keeps current +
		// limit from overflowing. Limit 1, current 0, count 5 gives 0..1; count 0 gives no pages.
		long first = Math.max(0L, (long) currentItem - offscreenLimit);
		long last = Math.min((long) count - 1, (long) currentItem + offscreenLimit);
		// Pages outside the window are destroyed first, walking backwards so that removing one
		// skips no entry.
		for (int i = items.size() - 1; i >= 0; i--) {
			ItemInfo info = items.get(i);
			if (info.position < first || info.position > last) {
				items.remove(i);
				adapter.destroyItem(this, info.position, info.object);
			}
		}
		// Then each missing position is instantiated; pages already present are reused.
		for (long p = first; p <= last; p++) {
			if (infoForPosition((int) p) == null) {
				ItemInfo info = new ItemInfo();
				info.position = (int) p;
				info.object = adapter.instantiateItem(this, (int) p);
				items.add(info);
			}
		}
	}

	private ItemInfo infoForPosition(int position) {
		for (ItemInfo info : items) {
			if (info.position == position) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Null for a child of no live page; onLayout leaves such children unplaced.
	 */
	private ItemInfo infoForChild(View child) {
		for (ItemInfo info : items) {
			if (adapter.isViewFromObject(child, info.object)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Pages are laid out relative to currentItem, so after the index changes the scroll goes back
	 * to 0 and the target page is at the top. The listener hears only a real change.
	 */
	private void moveTo(int item) {
		boolean changed = item != currentItem;
		currentItem = item;
		scrollTo(0, 0);
		populate();
		requestLayout();
		if (changed && listener != null) {
			listener.onItemChanged(item);
		}
	}

	private void smoothScrollTo(int item) {
		pendingItem = item;
		// Distance from the present scroll: target one page down at height 800 from scroll 300
		// gives dy = 500.
		int dy = (item - currentItem) * getHeight() - getScrollY();
		scroller.startScroll(0, getScrollY(), 0, dy, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			// Only the last frame commits the move; until then another frame is requested.
			if (scroller.isFinished()) {
				completeScroll();
			} else {
				postInvalidateOnAnimation();
			}
		}
	}

	private void completeScroll() {
		int item = pendingItem;
		pendingItem = -1;
		if (item >= 0) {
			moveTo(item);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Every page is measured exactly at the pager's size less padding, never below 0.
		int childWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(childWidth, childHeight);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			ItemInfo info = adapter == null ? null : infoForChild(child);
			if (info == null) {
				continue;
			}
			// A page sits whole heights from the current one: position 6, current 5, height 800
			// gives top 800 plus top padding.
			int top = getPaddingTop() + (info.position - currentItem) * height;
			child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (adapter == null || adapter.getCount() == 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				initialMotionX = ev.getX();
				initialMotionY = lastMotionY = ev.getY();
				// A touch during a running scroll stops it and takes over as a drag at once.
				dragging = !scroller.isFinished();
				if (dragging) {
					scroller.abortAnimation();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = Math.abs(ev.getY() - initialMotionY);
				float dx = Math.abs(ev.getX() - initialMotionX);
				// Takes the gesture only when it moves past the touch slop and more vertically
				// than horizontally, leaving horizontal moves to the children.
				if (dy > touchSlop && dy > dx) {
					dragging = true;
					lastMotionY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || adapter.getCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		int height = getHeight();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				scroller.abortAnimation();
				initialMotionX = ev.getX();
				initialMotionY = lastMotionY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.abs(ev.getY() - initialMotionY) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					float delta = lastMotionY - ev.getY();
					lastMotionY = ev.getY();
					// Dragging reaches at most one page each way, and stops at 0 on a side with no
					// page.
					int min = currentItem > 0 ? -height : 0;
					int max = currentItem < adapter.getCount() - 1 ? height : 0;
					int y = Math.max(min, Math.min(max, getScrollY() + (int) delta));
					scrollTo(0, y);
				}
				break;
			case MotionEvent.ACTION_UP:
				// A tap without a drag keeps the target of an interrupted scroll rather than
				// dropping it.
				int target = pendingItem >= 0 ? pendingItem : currentItem;
				if (dragging) {
					velocityTracker.computeCurrentVelocity(1000);
					float vy = velocityTracker.getYVelocity();
					int sy = getScrollY();
					target = currentItem;
					// Goes one page on when dragged past half the height or flung that way faster
					// than the minimum fling velocity. Content dragged upward (sy > 0) has
					// negative velocity and goes to the next page.
					if (sy > 0 && (sy > height / 2 || vy < -minFlingVelocity)) {
						target = currentItem + 1;
					} else if (sy < 0 && (sy < -height / 2 || vy > minFlingVelocity)) {
						target = currentItem - 1;
					}
				}
				dragging = false;
				velocityTracker.recycle();
				velocityTracker = null;
				settle(clamp(target));
				break;
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				velocityTracker.recycle();
				velocityTracker = null;
				// A cancel never starts a page change; it returns to the pending target or the
				// current page.
				settle(pendingItem >= 0 ? pendingItem : currentItem);
				break;
		}
		return true;
	}

	private void settle(int item) {
		// Already resting exactly on the target: commit without animating.
		if (getScrollY() == (item - currentItem) * getHeight()) {
			pendingItem = item;
			completeScroll();
		} else {
			smoothScrollTo(item);
		}
	}
}
