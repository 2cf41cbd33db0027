/*
 * Counts seconds on a worker thread and posts each count to the activity's uiHandler. stopThread
 * clears a volatile flag that the loop checks both before and after each one-second sleep. Holding
 * the activity weakly lets it be collected, and the loop returns once it is gone.
 */
package com.eldevik.process1sport.page06freesport;

import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Ticks once per second on its own thread, sending the seconds since the start as message 11111
 * to the free-training screen.
 */
public class FreeSportSecondRunnable implements Runnable {

    public final static int MSG_SECOND = 11111;
    private volatile boolean isRunning = true;
    private int count;
    private final WeakReference<FreeSportActivity> mActivity;

    public FreeSportSecondRunnable(FreeSportActivity activity) {
        mActivity = new WeakReference<FreeSportActivity>(activity);
    }

    @Override
    public void run() {
        while (isRunning) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            FreeSportActivity activity = mActivity.get();
            // The second check means a stop during the sleep sends no further tick.
            if (!isRunning || activity == null) {
                return;
            }
            // Incremented before sending, so the first message carries 1.
            count++;
            Message message = Message.obtain();
            message.what = MSG_SECOND;
            message.arg1 = count;
            activity.uiHandler.sendMessage(message);
        }
    }

    public void stopThread() {
        isRunning = false;
    }
}
