/*
 * Runs a list of CooldownTask objects on one background thread for as long as the service lives.
 * onCreate fills the list, adding MoneyNotifyTask only when DataPool.isFirstRun() is false, and
 * then starts the thread. Each loop pass executes every task whose delay is zero or less while the
 * network is available, then sleeps for the smallest remaining delay. onDestroy sets stopped,
 * resets and drops the tasks, and sends a broadcast.
 */
package cn.eltelio.zqb;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.eltelio.app.tools.DataPool;

import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.L;

import java.util.ArrayList;

import unnamed.CooldownTask;
import unnamed.DailyNotifyTask;
import unnamed.MoneyNotifyTask;
import unnamed.ShortCooldownTask;
import unnamed.UpdateChecker;

public class NotificationService extends Service implements Runnable {

	/**
	 * Holds the last sleep length chosen by the loop, published for other classes to read.
	 */
	public static long 	waitTime = 0L;
	private boolean 	stopped = false;
	private ArrayList<CooldownTask> tasks = new ArrayList<CooldownTask>();
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		L.w("NotificationService onCreate");
		stopped = false;

		addTask(new DailyNotifyTask(this));
		
		if(!DataPool.isFirstRun()){
			addTask(new MoneyNotifyTask(this));
		}
		addTask(new UpdateChecker(this));
		addTask(new ShortCooldownTask(this));

		new Thread(this).start();
	}
	
	private void addTask(CooldownTask task){
		// Null tasks and tasks already in the list by equals are not added.
		if(task != null && !tasks.contains(task)){
			tasks.add(task);
		}
	}

	@Override
	public void run() {
		try {
			for (int i = 0; i < tasks.size(); i++) {
				L.w(tasks.get(i).getClass().getName());
			}
			while (!stopped && tasks.size() > 0) {
				// 获取能够执行的最短时间
				long shortWaitTime = Long.MAX_VALUE;

				for (CooldownTask task : tasks) {
					// 先执行当前cool为0 的任务
					long cool = task.getDelayMillis();
					if (cool <= 0 && DeviceUtils.isNetworkAvailable()) {
						task.execute();
						cool = task.getDelayMillis();
					}
					L.w(task.getClass().getName() + " waitTime=" + cool);

					if (cool < shortWaitTime)
						shortWaitTime = cool;
				}

				// A delay still at or below zero, e.g. because the network was down, would make
				// the loop spin, so 60000 ms is used instead; with delays of 5000 and 120000 the
				// sleep is 5000.
				if (shortWaitTime <= 0)
					shortWaitTime = 60 * 1000L;

				L.w("waitTime=" + shortWaitTime);
				waitTime = shortWaitTime;
				Thread.sleep(shortWaitTime);
			}
		} catch (Exception e) {
			// An interrupt during sleep or any error from a task ends the loop, and the service
			// then stops itself.
			e.printStackTrace();
		}
		// 停止自己
		stopSelf();
	}

	@Override
	public void onDestroy() {
		L.w("NotificationService onDestroy");
		stopped = true;
		for (CooldownTask task : tasks) {
			task.onReset();
		}
		tasks.clear(); tasks = null;
		// ReceiverService listens for this action and starts the service again.
		sendBroadcast(new Intent("cn.eltelio.zqb.notification.destroy"));
		super.onDestroy();
	}

}
