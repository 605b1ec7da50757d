/*
 * Polls the result list's scroll position every 5 ms after a finger lift, reposting itself while
 * scrollY keeps changing. On every poll it checks whether the sign view has scrolled into the
 * visible list area. If it has, and the activity's loading flag allows it, it clears the flag and
 * requests the next page.
 */
package cn.eltelio.dbm;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.xd.sdk.utils.L;

import cn.eltelio.network.ServerApi;

/** 判断滚动停止 */
final class ScrollPollHandler extends Handler {
    private final ScrollStopTouchListener listener;

    ScrollPollHandler(ScrollStopTouchListener listener) {
        this.listener = listener;
    }

    @Override public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        View v = (View)msg.obj;
        if (msg.what == listener.scrollMessage) {
            // Polling stops on the first tick where scrollY is unchanged, which means the scroll
            // has settled.
            if (listener.lastScrollY != v.getScrollY()) {
                listener.handler.sendMessageDelayed(listener.handler.obtainMessage(
                    listener.scrollMessage, v), 5);
                listener.lastScrollY = v.getScrollY();
            }

            listener.activity.signView.getLocationInWindow(listener.viewLocation);
            listener.activity.scrollView.getLocationInWindow(listener.listLocation);

            // 加载更多
            if (listener.activity.loading
                && listener.viewLocation[1] <= listener.listLocation[1] + listener.activity.scrollView.getHeight()) {
                L.w("加载更多");
                listener.activity.loading = false;
                listener.activity.showLoading();
                listener.activity.noMoreView.setVisibility(View.GONE);
                ServerApi.fetchDbmSearch(listener.activity.keyword, listener.activity.adapter.getPage(),
                    new ProductListCallback(listener.activity, listener.activity));
            }
        }
    }
}
