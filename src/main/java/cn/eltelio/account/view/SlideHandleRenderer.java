/*
 * Draws a horizontal slide control along the bottom of a view: a gradient band, a thumb that rests
 * at a home point and can be dragged to a left or right end, an icon at each end and an optional
 * amount under each. setSize derives every radius and point from the view size, and loadBitmaps
 * then decodes the icons at those radii. A caller drives setDragging, moveThumb and reset, and
 * queries isAtLeft/isAtRight, before each draw. The bitmaps are static, so all instances share one
 * set, decoded on the first loadBitmaps call.
 */
package cn.eltelio.account.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.DataSource;
import cn.eltelio.app.tools.BitmapLoader;

import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;

import unnamed.LockTaskItem;

public final class SlideHandleRenderer {
	/**
	 * Filled once by loadBitmaps, so every instance draws bitmaps scaled to the radii of whichever
	 * instance loaded them first.
	 */
	private static Bitmap frameBitmap = null, gradientBitmap;
	/**
	 * draw reads index 0 of each icon array for the resting image and index 2 for the highlighted
	 * one; slideCircleBitmaps also uses index 1 for the plain dragging ring.
	 */
	private static Bitmap[] slideCircleBitmaps = new Bitmap[4]; 
	private static Bitmap[] linkBitmaps = new Bitmap[4]; 
	private static Bitmap[] downloadBitmaps = new Bitmap[4]; 
	
	private static Bitmap[] playBitmaps = new Bitmap[4]; 
	private static Bitmap[] unlockBitmaps = new Bitmap[4]; 
	private static Bitmap[] shareBitmaps = new Bitmap[4]; 
	private static Bitmap[] newsBitmaps = new Bitmap[4]; 
	private static Bitmap[] lockBitmaps = new Bitmap[2]; 
	private static Bitmap[] dbmBitmaps = new Bitmap[4]; 
	
	private Rect bounds = null;
	
	private Paint framePaint, bitmapPaint;
	private int paintAlpha = 255;
	private int alphaLimit = 255;
	
	private Point homePoint, thumbPoint, leftPoint, rightPoint;

	/**
	 * Inset of the end points from the side edges, and half the height of the gradient band, in
	 * density-scaled pixels; at density 2 they are 110 and 160.
	 */
	private int edgeOffset = (int) (55 * ScreenScal.getDensity());
	private int bottomMargin = (int)(80 * ScreenScal.getDensity());
	
	float scale = 0.f;
	private int snapRadius = 0, circleRadius = 0, iconRadius = 0;
	
	private boolean dragging = false;
	
	private boolean dirty;

	private Context context;
	
	private Paint textPaint = null;
	private int leftAmount = 0;
	private int rightAmount = 0;

	private static final int textOffset = (int) (3 * ScreenScal.getDensity());
	
	public SlideHandleRenderer(){
		scale = 0.59187f;
		bitmapPaint = new Paint();
		bitmapPaint.setDither(true);
		bitmapPaint.setAlpha(255);
		framePaint = new Paint();
		framePaint.setDither(true);
		framePaint.setAlpha(paintAlpha);
	}
	
	/**
	 * The Paint is built on the first call only, so that call's size sticks; later calls return
	 * the same centred white Paint whatever size they pass.
	 */
	private Paint getTextPaint(int textSize){
		if(textPaint == null){
			textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setColor(Color.WHITE);
			textPaint.setDither(true);
			textPaint.setTextSize(textSize);
			textPaint.setTextAlign(Paint.Align.CENTER);
		}
		return textPaint;
	}
	
	private static Rect pointRect(Point p, int rad){
		return new Rect(p.x - rad, p.y - rad, p.x + rad, p.y + rad);
	}
	
	int width, height;
	/**
	 * A zero width or height is ignored, leaving earlier geometry in place. This must run before
	 * loadBitmaps and draw, which use these radii and points. With w=720, h=1280 and density 2,
	 * this gives snapRadius 70, iconRadius 37 and circleRadius 52, with home and thumb at (360,
	 * 1155), the left end at (110, 1155) and the right end at (610, 1155).
	 */
	public void setSize(int w, int h){
		L.w("width="+w+"height="+h);
		if(w != 0 && h != 0){
			this.width = w;
			this.height = h;

			snapRadius = (int) (w * 0.09756097f);
			iconRadius = (int) (w * 0.05203252f);
			circleRadius = (int) (w * 0.07317073f);
			
			homePoint = new Point(width / 2, (int) (height * 0.902439f));
			thumbPoint = new Point(w / 2, (int) (h * 0.902439f));
			leftPoint = new Point(edgeOffset, thumbPoint.y);
			rightPoint = new Point(w - leftPoint.x, thumbPoint.y);
			
			// The band is h wide, centred on homePoint.x, and reaches bottomMargin above and below
			// height - bottomMargin; with h=1280 and a margin of 160 it is (-280, 960, 1000,
			// 1280).
			bounds = new Rect(homePoint.x - height / 2, 
					height - bottomMargin - bottomMargin * 2 / 2,
					homePoint.x + height /2, 
					height - bottomMargin + bottomMargin * 2 / 2);
		}
	}

	/**
	 * Keeps context for draw, which casts it to DataSource to pick the left icon; decoding runs
	 * only while frameBitmap is null, so later calls just swap the context.
	 */
	public void loadBitmaps(Context context){
		this.context = context;
		if (frameBitmap == null) {
			frameBitmap = BitmapLoader.decodeScaledResource(context.getResources(), R.drawable.icon_action_circle_frame, circleRadius * 2, circleRadius * 2, Bitmap.Config.ARGB_8888);
			gradientBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.gradient_down);
			
			slideCircleBitmaps[0] = BitmapLoader.decodeScaledResource(context.getResources(), R.drawable.icon_slide_circle_n, snapRadius * 2, snapRadius * 2, Bitmap.Config.RGB_565);
			slideCircleBitmaps[1] = BitmapLoader.decodeScaledResource(context.getResources(), R.drawable.icon_action_circle_frame, circleRadius * 2, circleRadius * 2, Bitmap.Config.RGB_565);
			slideCircleBitmaps[2] = BitmapLoader.decodeScaledResource(context.getResources(), R.drawable.icon_slide_circle_s, circleRadius * 2, circleRadius * 2, Bitmap.Config.RGB_565);
			
			// 滑屏左屏链接图标
			linkBitmaps[0] = BitmapLoader.decodeScaledResource(context.getResources(), R.drawable.icon_action_link_n, iconRadius * 2, iconRadius * 2, Bitmap.Config.RGB_565);
			linkBitmaps[2] = BitmapLoader.decodeScaledResource(context.getResources(), R.drawable.icon_action_link_s, iconRadius * 2, iconRadius * 2, Bitmap.Config.RGB_565);
			
			downloadBitmaps[0] = BitmapLoader.decodeScaledResource(context.getResources(), R.drawable.icon_action_download_n, iconRadius * 2, iconRadius * 2, Bitmap.Config.RGB_565);
			downloadBitmaps[2] = BitmapLoader.decodeScaledResource(context.getResources(), R.drawable.icon_action_download_s, iconRadius * 2, iconRadius * 2, Bitmap.Config.RGB_565);
			
			playBitmaps[0] = BitmapLoader.decodeScaledResource(context.getResources(), R.drawable.icon_action_play_n, iconRadius * 2, iconRadius * 2, Bitmap.Config.RGB_565);
			playBitmaps[2] = BitmapLoader.decodeScaledResource(context.getResources(), R.drawable.icon_action_play_s, iconRadius * 2, iconRadius * 2, Bitmap.Config.RGB_565);
			
			unlockBitmaps[0] = BitmapLoader.decodeScaledResource(context.getResources(), R.drawable.icon_action_unlock_n, iconRadius * 2, iconRadius * 2, Bitmap.Config.RGB_565);
			unlockBitmaps[2] = BitmapLoader.decodeScaledResource(context.getResources(), R.drawable.icon_action_unlock_s, iconRadius * 2, iconRadius * 2, Bitmap.Config.RGB_565);
			
			shareBitmaps[0] = BitmapLoader.decodeScaledResource(context.getResources(), R.drawable.icon_lock_screen_share_n, iconRadius * 2, iconRadius * 2, Bitmap.Config.RGB_565);
			shareBitmaps[2] = BitmapLoader.decodeScaledResource(context.getResources(), R.drawable.icon_lock_screen_share_s, iconRadius * 2, iconRadius * 2, Bitmap.Config.RGB_565);
			
			newsBitmaps[0] = BitmapLoader.decodeScaledResource(context.getResources(), R.drawable.icon_slide_news_n, iconRadius * 2, iconRadius * 2, Bitmap.Config.RGB_565);
			newsBitmaps[2] = BitmapLoader.decodeScaledResource(context.getResources(), R.drawable.icon_slide_news_s, iconRadius * 2, iconRadius * 2, Bitmap.Config.RGB_565);
			
			lockBitmaps[0] = BitmapLoader.decodeResource(context.getResources(), R.drawable.ic_lock_up, Bitmap.Config.RGB_565);
			lockBitmaps[1] = BitmapLoader.decodeResource(context.getResources(), R.drawable.ic_lock_down, Bitmap.Config.RGB_565);
			
			dbmBitmaps[0] = BitmapLoader.decodeScaledResource(context.getResources(), R.drawable.icon_action_dbm_n, iconRadius * 2, iconRadius * 2, Bitmap.Config.RGB_565);
			dbmBitmaps[2] = BitmapLoader.decodeScaledResource(context.getResources(), R.drawable.icon_action_dbm_s, iconRadius * 2, iconRadius * 2, Bitmap.Config.RGB_565);
		}
	}
	
	/**
	 * Paints in layers: gradient, thumb, left end, right end, then amounts. Each layer has its own
	 * try, so a missing bitmap or an unset context drops only that layer.
	 */
	public void draw(Canvas canvas) {
		try {
			if (canvas != null) {
				canvas.drawBitmap(gradientBitmap, null, bounds, framePaint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (canvas != null) {
				// At rest the thumb uses the larger snapRadius image. While dragging it shrinks to
				// circleRadius and switches to the highlighted ring once it reaches either end.
				if (dragging) {
					Rect r = pointRect(thumbPoint, circleRadius);
					if (isAtLeft() || isAtRight()) {
						canvas.drawBitmap(slideCircleBitmaps[2], null, r, bitmapPaint);
					} else {
						canvas.drawBitmap(slideCircleBitmaps[1], null, r, bitmapPaint);
					}
				} else {
					Rect r = pointRect(thumbPoint, snapRadius);
					canvas.drawBitmap(slideCircleBitmaps[0], null, r, bitmapPaint);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (canvas != null) {
			Rect r = null;
			try {
				// The end frame shows only while dragging, and not on the end the thumb sits on,
				// where the thumb's ring is drawn in the same rect.
				if (dragging && !isAtLeft()) {
					Rect frameRect = pointRect(leftPoint, circleRadius);
					canvas.drawBitmap(frameBitmap, null, frameRect, bitmapPaint);
				}
				r = pointRect(leftPoint, iconRadius);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 根据广告类型选择左侧图标
			try {
			if (r != null) {
				LockTaskItem data = ((DataSource) context).getData();
				// With no data, adType is -1 and falls to the default unlock icon; types 0 and 21
				// show play only for a full-screen item, and download otherwise.
				int adType = data == null?-1:data.adType;
				switch (adType) {
				case 0:
				case 21:
					if(data != null && data.fullScreen){
						if (isAtLeft()) {
							canvas.drawBitmap(playBitmaps[2], null, r, bitmapPaint);
						} else {
							canvas.drawBitmap(playBitmaps[0], null, r, bitmapPaint);
						}
					}else{
						if (isAtLeft()) {
							canvas.drawBitmap(downloadBitmaps[2], null, r, bitmapPaint);
						} else {
							canvas.drawBitmap(downloadBitmaps[0], null, r, bitmapPaint);
						}
					}
					break;
				case 2:
				case 3:
				case 4:
				case 6:
				case 23:
				case 24:
					if (isAtLeft()) {
						canvas.drawBitmap(shareBitmaps[2], null, r, bitmapPaint);
					} else {
						canvas.drawBitmap(shareBitmaps[0], null, r, bitmapPaint);
					}
					break;
				case 5:
				case 7:
					if (isAtLeft()) {
						canvas.drawBitmap(linkBitmaps[2], null, r, bitmapPaint);
					} else {
						canvas.drawBitmap(linkBitmaps[0], null, r, bitmapPaint);
					}
					break;
				case 14:
				case 15:
					if (isAtLeft()) {
						canvas.drawBitmap(playBitmaps[2], null, r, bitmapPaint);
					} else {
						canvas.drawBitmap(playBitmaps[0], null, r, bitmapPaint);
					}
					break;
				case 27:
				case 29:
					if (isAtLeft()) {
						canvas.drawBitmap(dbmBitmaps[2], null, r, bitmapPaint);
					} else {
						canvas.drawBitmap(dbmBitmaps[0], null, r, bitmapPaint);
					}
					break;
				default:
					if (isAtLeft()) {
						canvas.drawBitmap(unlockBitmaps[2], null, r, bitmapPaint);
					} else {
						canvas.drawBitmap(unlockBitmaps[0], null, r, bitmapPaint);
					}
					break;
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			if (canvas != null) {
				// The right end always shows the unlock icon, highlighted once the thumb reaches
				// it.
				if (dragging && !isAtRight()) {
					Rect r = pointRect(rightPoint, circleRadius);
					canvas.drawBitmap(frameBitmap, null, r, bitmapPaint);
				}
				Rect r = pointRect(rightPoint, iconRadius);
				if (isAtRight()) {
					canvas.drawBitmap(unlockBitmaps[2], null, r, bitmapPaint);
				} else {
					canvas.drawBitmap(unlockBitmaps[0], null, r, bitmapPaint);
				}
			}
		} catch (Exception e) {
		}
		
		// Amounts draw only when positive. With h=1280, the text size is (int)(36.42*0.8)=29 and
		// the baseline is 1186+53=1239, centred textOffset pixels left of each end.
		if(leftAmount>0 && leftAmount>0){
			int textSize1 = (int) (height * 0.02845529f * 0.8);
			
			int posY1 = (int) (height * 0.9268293f) + (int) (textSize1 * 1.85f);
			String hint1 = "$ " + leftAmount;
			
			try {
				if(canvas != null){
					canvas.drawText(hint1, leftPoint.x - textOffset, posY1, getTextPaint(textSize1));
				}
			} catch (Exception e) {
			}
		}
		
		if(rightAmount>0 && rightAmount>0){
			int textSize1 = (int) (height * 0.02845529f * 0.8);
			
			int posY1 = (int) (height * 0.9268293f) + (int) (textSize1 * 1.85f);
			String hint1 = "$ " + rightAmount;
			
			try {
				if(canvas != null){
					canvas.drawText(hint1, rightPoint.x - textOffset, posY1, getTextPaint(textSize1));
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns 0 when either point is null, so a check against an unset point reads as touching
	 * whenever snapRadius is above 0.
	 */
	private static double distance(Point a, Point b) {
		if(a != null && b != null){
			return Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y));
		}
		return 0;
	}
	
	private boolean isNear(Point a, Point b){
		return distance(a, b) < snapRadius;
	}
	
	public void setDragging(boolean d){
		dragging = d;
	}
	
	/**
	 * The hit radius is snapRadius, so a touch counts only inside the resting thumb circle.
	 */
	public boolean isTouchingThumb(Point local){
		return distance(thumbPoint, local) < snapRadius;
	}
	
	public void setAmounts(int leftAmount, int rightAmount){ 
		this.leftAmount = leftAmount;
		this.rightAmount = rightAmount;
	}
	
	/**
	 * Only x moves the thumb, which stays on homePoint.y. Near an end it snaps onto that end, so
	 * isAtLeft/isAtRight see distance 0. With ends at 110 and 610 and snapRadius 70, x below 180
	 * snaps left, x above 540 snaps right, and x=300 puts the thumb at (300, 1155).
	 */
	public void moveThumb(int x, int y) {
		if(x < (leftPoint.x + snapRadius)){
			thumbPoint.set(leftPoint.x, homePoint.y);
		}else if(x > (rightPoint.x - snapRadius)){
			thumbPoint.set(rightPoint.x, homePoint.y);
		}else{
			Point local = new Point(x, y);
			if(isNear(local, leftPoint)){
				thumbPoint.set(leftPoint.x, homePoint.y);
			}else if(isNear(local, rightPoint)){
				thumbPoint.set(rightPoint.x, homePoint.y);
			}else{
				thumbPoint.set(x, homePoint.y);
			}
		}
	}

	/**
	 * True when the thumb centre is within snapRadius of the left end, not only exactly on it.
	 */
	public boolean isAtLeft() {
		return isTouchingThumb(leftPoint);
	}

	public boolean isAtRight() {
		return isTouchingThumb(rightPoint);
	}

	public boolean isDragging(){
		return dragging;
	}
	
	/**
	 * Copies homePoint's coordinates rather than the reference, because moveThumb mutates
	 * thumbPoint in place; setSize must have run first, or thumbPoint is null.
	 */
	public void reset() {
		dragging = false;
		thumbPoint.x = homePoint.x;
		thumbPoint.y = homePoint.y;
	}
}
