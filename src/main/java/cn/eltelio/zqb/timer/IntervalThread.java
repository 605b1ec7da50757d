/*
 * Thread that sleeps a fixed interval and then posts an IntervalEvent on the default EventBus,
 * repeating until finish is called or the thread is interrupted.
 */
package cn.eltelio.zqb.timer;

import de.greenrobot.event.EventBus;

import java.util.Date;

/** 时间控制线程
 *
 * 
 *
 */
public class IntervalThread extends Thread {
	private long mSleep = 100l;
	/**
	 * Checked only after each sleep and post, so a finish during a sleep still lets one more event
	 * through.
	 */
	private boolean running = true;

	public IntervalThread(long milliSeconds) {
		mSleep = milliSeconds;
	}

	@Override
	public void run() {
		super.run();

		try {
			while (running) {
				Thread.sleep(mSleep);

				emitIntervalEvent();
			}

		} catch (InterruptedException e) {
			// An interrupt ends the loop at once, like finish but without a last event.
			e.printStackTrace();
		}

	}

	public void finish() {
		running = false;
	}

	// 发出心跳
	private void emitIntervalEvent() {
		IntervalEvent event = new IntervalEvent();
		event.now = new Date();
		EventBus.getDefault().post(event);
	}
}
