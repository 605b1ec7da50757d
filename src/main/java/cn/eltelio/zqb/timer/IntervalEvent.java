/*
 * Tick message posted on the event bus, carrying the time at which it was created.
 */
package cn.eltelio.zqb.timer;

import java.util.Date;

/**
 * 定时器事件
 */
public class IntervalEvent {
    public Date now;
}
