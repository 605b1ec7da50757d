/*
 * Callback that IntervalTimerCenter invokes on the main thread for each tick.
 */
package cn.eltelio.zqb.timer;

public interface OnInterval {
    void onInterval(IntervalEvent event);
}
