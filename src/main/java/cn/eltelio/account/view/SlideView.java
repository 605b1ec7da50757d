/*
 * Shows a draggable slider thumb drawn by a SlideHandleRenderer that is created on the first draw.
 * A drag released at the left end reports 1 to the IntCallback listener, and one released at the
 * right end reports 2. A drag released anywhere else or cancelled snaps back through reset.
 * Amounts set before the first draw are kept in fields and passed to the renderer when it is made.
 */
package cn.eltelio.account.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.eltelio.zqb.IntCallback;

import com.xd.sdk.utils.L;

@SuppressLint("ClickableViewAccessibility") public class SlideView extends View {

	public SlideView(Context context) {
		super(context);
		this.context = context;
		touchConsumed = false;
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		touchConsumed = false;
	}

	public final void consumeTouch() {
		touchConsumed = true;
	}

	/**
	 * mode is stored in money and value in bonus; the stored pair is what a renderer created later
	 * starts with.
	 */
	public final void setMoney(int mode, int value) {
		this.money = mode;
		this.bonus = value;
		if (renderer != null) {
			renderer.setAmounts(mode, value);
		}
		invalidate();
		L.d("setMoney " + mode + " " + value);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Created here because the view's width and height are known by the time it draws;
		// onSizeChanged keeps them current afterwards.
		if (renderer == null) {
			renderer = new SlideHandleRenderer();
			renderer.setSize(getWidth(), getHeight());
			renderer.setAmounts(money, bonus);
			renderer.loadBitmaps(context);
		}
		renderer.draw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (renderer != null) {
			renderer.setSize(w, h);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean dispose = false;
		// Before the first draw there is no thumb, so events get the default View handling.
		if (renderer == null) {
			dispose = super.onTouchEvent(event);
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Point touchPoint = new Point((int) event.getX(), (int) event.getY());
				// A drag starts only if the press lands on the thumb; presses elsewhere are not
				// consumed unless consumeTouch was called.
				if (renderer.isTouchingThumb(touchPoint)) {
					renderer.setDragging(true);
					renderer.moveThumb((int) event.getX(), (int) event.getY());
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (renderer.isDragging()) {
					// At either end the thumb keeps its dragging state and position after the
					// callback; the slider is returned to its start only through reset.
					if (renderer.isAtLeft()) {
						if (slideListener != null) {
							slideListener.onCode(1);
						}
					} else if (renderer.isAtRight()) {
						if (slideListener != null) {
							slideListener.onCode(2);
						}
					} else {
						try {
							renderer.setDragging(false);
							renderer.reset();
                        } catch(Exception ex) {
						   ex.printStackTrace();	
						   // If resetting throws, the method returns false straight away, skipping
						   // the redraw.
						   return dispose;
						}
					}
					invalidate();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (renderer.isDragging()) {
					try {
						renderer.setDragging(false);
						renderer.reset();
					} catch(Exception ex) {
						ex.printStackTrace();
					}
					invalidate();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (renderer.isDragging()) {
					renderer.moveThumb((int) event.getX(), (int) event.getY());
					invalidate();
				}
				break;
			}
			// True while a drag is in progress, so the later events of the gesture keep arriving.
			// After consumeTouch, every event is claimed.
			dispose = touchConsumed ? true : renderer.isDragging();
		}
		return dispose;
	}

	private IntCallback slideListener = null;

	SlideHandleRenderer renderer = null;
	private boolean touchConsumed;
	private Context context;

	public final void setSlideListener(IntCallback slideListener) {
		this.slideListener = slideListener;
	}

	/**
	 * Does nothing before the first draw, since there is no renderer yet.
	 */
	public final void reset() {
		if (renderer != null) {
			renderer.reset();
			invalidate();
		}
	}

	private int money = 0;
	private int bonus = 0;
}
