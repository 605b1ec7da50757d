/*
 * Starts the scroll-stop polling in ScrollPollHandler when the finger lifts. It also holds the
 * state that handler reads and writes: the message code, the last seen scrollY and two reusable
 * location buffers.
 */
package cn.eltelio.dbm;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚动监听
 */
final class ScrollStopTouchListener implements View.OnTouchListener {
    final SearchActivity activity;
    Handler handler;
    int scrollMessage;
    int lastScrollY;

    ScrollStopTouchListener(SearchActivity activity) {
        this.activity = activity;
        this.lastScrollY = 0;
        this.scrollMessage = -9983761;
        this.handler = new ScrollPollHandler(this);
        this.viewLocation = new int[2];
        this.listLocation = new int[2];

    }

    int[] viewLocation;
    int[] listLocation;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            handler.sendMessageDelayed(handler.obtainMessage(scrollMessage, v), 5);
        } else if(event.getAction() == MotionEvent.ACTION_DOWN) {

        }
        // Returning false leaves the touch to the scroll view, so scrolling and pull-to-refresh
        // still work.
        return false;
    }
}
