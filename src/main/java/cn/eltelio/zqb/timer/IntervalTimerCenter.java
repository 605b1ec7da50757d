/*
 * Tick dispatcher held in a static instance. That instance registers on the default EventBus,
 * starts an IntervalThread with a 123 ms period, and calls onInterval on every registered listener
 * for each IntervalEvent delivered on the main thread. Listeners are held only by weak references,
 * so one no longer reachable elsewhere is dropped on the next tick. destroy stops the thread,
 * unregisters and clears the instance, so the next getInstance builds a fresh one with a new
 * thread.
 */
package cn.eltelio.zqb.timer;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**定时器事件发射器
 *
 */
public class IntervalTimerCenter {
    private static IntervalTimerCenter instance = null;
    private final ArrayList<WeakReference<OnInterval>> timeInvokers;
    private static final int SLEEP_TIME = 123;
    private IntervalThread intervalThread;

    /**
     * The first call creates the instance and so starts the tick thread.
     */
    public static IntervalTimerCenter getInstance() {
        if (instance == null) {
            instance = new IntervalTimerCenter();
        }
        return instance;
    }


    private IntervalTimerCenter() {
        timeInvokers = new ArrayList<WeakReference<OnInterval>>(6);

        EventBus.getDefault().register(this);
        intervalThread = new IntervalThread(SLEEP_TIME);
        intervalThread.start();
    }

    /**
     * EventBus delivers to onEventMainThread on the main thread, so listeners run on the UI
     * thread.
     */
    public void onEventMainThread(IntervalEvent event) {
        notifyEvent(event);
    }

    private void notifyEvent(IntervalEvent event) {
        OnInterval clock;

        // Walks backwards so that removing a collected entry does not shift the indices still to
        // visit; listeners are called newest first.
        for (int i = timeInvokers.size() - 1; i >= 0; i--) {
            clock = timeInvokers.get(i).get();
            if (clock == null) {
                timeInvokers.remove(i);
            } else {
                clock.onInterval(event);
            }
        }

    }


    /**
     * Re-registering the same listener moves it to the end rather than adding a duplicate.
     */
    public void register(OnInterval controller) {
        // drop an earlier registration of the same listener
        unregisterListener(controller);

        timeInvokers.add(new WeakReference<OnInterval>(controller));
    }

    public void unregisterListener(OnInterval controller) {
        for (WeakReference<OnInterval> obj : timeInvokers) {
            // Compares by identity; breaking right after the removal keeps the for-each iterator
            // from being used after the list has changed.
            if (obj.get() == controller) {
                timeInvokers.remove(obj);
                break;
            }
        }
    }

    public void destroy() {
        EventBus.getDefault().unregister(this);
        intervalThread.finish();
        intervalThread = null;
        timeInvokers.clear();
        instance = null;
    }
}
