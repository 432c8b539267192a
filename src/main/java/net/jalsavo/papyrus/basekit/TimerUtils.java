package net.jalsavo.papyrus.basekit;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timers that tick by sending an empty message to a Handler, so the work runs on the Handler's
 * thread.
 */
public class TimerUtils {
    /**
     * Ticks after each interval (milliseconds), once or repeating; with startsImmediately the
     * first tick is at once. Cancel the returned timer to stop it.
     */
    public static Timer createScheduledTimer(long interval, boolean repeats, boolean startsImmediately, final Handler handler) {
        Timer timer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        long delay = startsImmediately ? 0 : interval;
        if (repeats) {
            timer.schedule(task, delay, interval);
        } else {
            timer.schedule(task, delay);
        }
        return timer;
    }
}
