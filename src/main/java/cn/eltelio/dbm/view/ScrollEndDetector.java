/*
 * Touch listener on LatestRevealView's scroll view. After each finger lift it polls every 5 ms
 * until the scroll position stops changing, and on each poll checks whether the bottom marker view
 * lies within the scroll view's visible area. When it does and owner.loadingMore is true, it
 * clears the flag and requests the next page. ProductListCallback sets the flag again when the
 * response arrives.
 */
package cn.eltelio.dbm.view;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import cn.eltelio.network.ServerApi;

import com.xd.sdk.utils.L;

final class ScrollEndDetector implements View.OnTouchListener{
	final LatestRevealView owner;
	/**
	 * Scroll offset seen on the previous poll; a changed value means scrolling is still moving.
	 */
	int lastScrollY;
	/**
	 * Message code that marks poll messages in scrollHandler.
	 */
	int scrollCheckWhat;
	Handler scrollHandler;
	int[] signLocation, scrollViewLocation;
	
	ScrollEndDetector(LatestRevealView owner) {
		this.owner = owner;
		lastScrollY = 0;
		scrollCheckWhat = -9983761;
		
		scrollHandler = new Handler(){
			@Override
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);
				final View scrollView = (View) msg.obj;
				
				if(msg.what == scrollCheckWhat){
					// Re-posts the poll while the offset is still changing; the marker check below
					// runs on every poll, not only the last one.
					if(lastScrollY != scrollView.getScrollY()){
						scrollHandler.sendMessageDelayed(
								scrollHandler.obtainMessage(scrollCheckWhat, scrollView),5); 
						lastScrollY = scrollView.getScrollY();
					}

					// =====以上为判断是否停止滚动的业务逻辑=====
					
					owner.signView.getLocationInWindow(signLocation);
					owner.scrollView.getLocationInWindow(scrollViewLocation); 
					
					// Compares window y coordinates. For example, with the scroll view's top at
					// 100 and its height 800, a marker at y 900 or less counts as visible.
					if(owner.loadingMore && signLocation[1] 
					    <=  scrollViewLocation[1] + owner.scrollView.getHeight()){
						   // 底部标记已可见, 加载下一页
						   L.w("加载更多");
						   // Cleared before the request so that later polls cannot send the same
						   // page request again.
						   owner.loadingMore = false;
						   ServerApi.fetchDbmShopNew(owner.adapter.getPage(), 
								   new ProductListCallback(owner, owner.getContext()));
					}
				}
			}
		};
		
		signLocation = new int[2];
		scrollViewLocation = new int[2];
	}
	
	@Override
	public final boolean onTouch (View view, MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_UP){
			scrollHandler.sendMessageDelayed(
					scrollHandler.obtainMessage(scrollCheckWhat, view),5); 
		} else {
			event.getAction();
		}
		// Returns false so the scroll view still handles the touch itself.
		return false;
	}
}
