package com.eldevik.process7newsport.page00newplansport;

import android.os.Message;

import com.eldevik.kcoach.WecoachLog;

import java.lang.ref.WeakReference;

/**
 * Ticks once per second on its own thread, posting count as MSG_AFTER_PAUSE_TIME. It starts
 * paused, so after the first tick it waits for onResume.
 */
public class NewPlansportAfterPauseRunnable implements Runnable {
    private volatile boolean isRunning;
    // The thread that runs the loop, which stopThread interrupts.
    private volatile Thread mThread;
    private int count;
    private final WeakReference<NewPlansportActivity> mActivity;
    public final static int MSG_AFTER_PAUSE_TIME = 22221;
    private boolean mPaused;
    private Object mPauseLock;
    public NewPlansportAfterPauseRunnable(NewPlansportActivity aActivity){
    	mActivity = new WeakReference<NewPlansportActivity>(aActivity);
    	isRunning = true;
        count = 0;
        this.mPauseLock=new Object();
        this.mPaused=true;
    }

    @Override
    public void run() {
        mThread = Thread.currentThread();

        while (isRunning) {

            NewPlansportActivity aPlansportActivity = mActivity.get();
            try {
                Thread.sleep(1000);
                count++;
                WecoachLog.e("AfterPauseRunnable", "AfterPauseRunnableTime"+count);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Message message = new Message();
            message.arg1 = count;
            message.what = MSG_AFTER_PAUSE_TIME;
            if (aPlansportActivity != null) {
                aPlansportActivity.uiHandler.sendMessage(message);
            }

            // 暂停状态下等待 onResume 唤醒
            synchronized (mPauseLock) {
                // The loop re-checks mPaused after each wakeup; once stopped, it waits no more.
                while (mPaused && isRunning) {
                    try {
                        mPauseLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }
    /**
     * Interrupts the thread running run(), which wakes it from its sleep or its pause wait; the
     * loop then re-reads isRunning and ends.
     */
    public void stopThread() {
        isRunning=false;

        if (mThread != null) {
            mThread.interrupt();
        }
    }

    /**
     * Call this on pause.
     */
    public void onPause() {
        synchronized (mPauseLock) {
            mPaused = true;
        }
    }
    public void onResume() {
        synchronized (mPauseLock) {
            mPaused = false;
            mPauseLock.notifyAll();
        }
    }

    public int getcount() {
        return count;
    }

    public void setcount(int count) {
        this.count = count;
    }
}
