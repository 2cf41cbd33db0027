/*
 * Runs a once-per-second loop on its own thread that counts elapsed sport seconds and drives
 * reminders from that count. Each tick reads the model through a weak reference and increments
 * count unless the sport state is 3. It then posts MSG_SPORTTIME and checks the rest-end, warm-up,
 * stretch and idle reminders in that order. The internal handler relays messages to
 * CountSecondsInterface, while MSG_RESTEND goes to the uihandler passed in. onPause and onResume
 * hold the loop at the end of a tick through mPauseLock, and stopThread ends it.
 */
package com.eldevik.process7newsport.page00newplansport;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class CountSecondsRunnable implements Runnable {
	/**
	 * 总运动时长 参数为秒数
	 */
	public static final int MSG_SPORTTIME = 11111;
	/**
	 * 准备动作之间，动作orderNum
	 */
	public static final int MSG_WARMORDER = 11112;
	/**
	 * 结束动作之间，动作orderNum
	 */
	public static final int MSG_STRETCHORDER = 11113;
	
	/**
	 * 休息结束提醒
	 */
	public static final int MSG_RESTEND = 11114;
	public static final int MSG_FIVEMINUTENOWORK = 11115;
	
	
	
	/**
	 * Volatile so a stop set from another thread is seen by the loop's next check.
	 */
	private volatile boolean isRunning;
	// The thread that runs the loop, which stopThread interrupts.
	private volatile Thread mThread;
	private Object mPauseLock;
	/**
	 * Read and written only while holding mPauseLock.
	 */
	private boolean mPaused;
	// 秒数
	private int count;
	// 上一个完成动作的结束秒数stamp
	private int lastActionEndTime;
	// 无动作提醒的间隔秒数
	private final static int NOSPORTCHANGETIME = 300;
	private final WeakReference<NewPlansportActivityModel> aModel;
	// 上一次重量/次数改变
	private int lastActionStamp;
	
	// 一轮运动结束时的秒数
	private int endUpTime = 999999;

	

	/**
	 * 接口回调传递秒数
	 */
	CountSecondsInterface mCallback;
	/**
	 * 使用handler更改UI
	 */
	Handler uihandler;

	/**
	 * 自定义线程类秒数回调接口
	 */
	public interface CountSecondsInterface {
		void setCurrentTime(int currrentTime);
		void onWarmActionChange(int orderNum);
		void onStretchActionChange(int orderNum);
		void fiveMinuteNotWork();
	
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds this object, and callbacks run there. MSG_RESTEND is not handled here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SPORTTIME:
				mCallback.setCurrentTime(msg.arg1);
				break;
			case MSG_WARMORDER:
				mCallback.onWarmActionChange(msg.arg1);
				break;
			case MSG_STRETCHORDER:
				mCallback.onStretchActionChange(msg.arg1);
				break;
			case MSG_FIVEMINUTENOWORK:
				mCallback.fiveMinuteNotWork();	
			}

		};
	};

	public CountSecondsRunnable(NewPlansportActivityModel aModel,
			CountSecondsInterface mCallback, Handler uihandler) {
		this.aModel = new WeakReference<NewPlansportActivityModel>(aModel);
		isRunning = true;
		count = 0;
		lastActionEndTime = 0;
		this.uihandler = uihandler;
		mPauseLock = new Object();
		mPaused = false;

		// 接口传递
		this.mCallback = mCallback;

	}

	@Override
	public void run() {
		// Recorded so stopThread can interrupt this thread.
		mThread = Thread.currentThread();
		while (isRunning) {
			NewPlansportActivityModel aNewPlansportActivityModel = aModel.get();
			try {
				// If the sleep is interrupted, the catch skips the increment, but the tick still
				// posts the count and runs the reminders.
				Thread.sleep(1000);
				// 如果是无连接动作，计数跳过
				if (aNewPlansportActivityModel.getaNewStateModel()
						.getSportState() != 3) {
					count++;
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Posted every tick, so while state 3 holds the count the UI receives the same value
			// repeatedly.
			Message msg1 = new Message();
			msg1.arg1 = count;
			msg1.what = MSG_SPORTTIME;
			handler.sendMessage(msg1);

			// 休息结束提醒
			RestEndRemind(aNewPlansportActivityModel, count);
			
			// 准备动作动作提示
			warmActionRemind(aNewPlansportActivityModel, count);
			
			// 结束动作动作提示
			stretchActionRemind(aNewPlansportActivityModel, count);
			
			// 长时间无动作提醒
			noActionRemid(aNewPlansportActivityModel, count);
			
			

			// The pause is checked only after the tick's work. Waiting in a loop on mPaused &&
			// isRunning handles spurious wakeups and lets stopThread release a paused thread.
			synchronized (mPauseLock) {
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
	 * 5分钟没有动作提醒
	 */
	private void noActionRemid(NewPlansportActivityModel aNewPlansportActivityModel,
			int count){
		NewStateModel aNewStateModel = aNewPlansportActivityModel
						.getaNewStateModel();

		// Sport states 0, 1, 3 and 4 keep refreshing the stamp each tick; only other states let it
		// age.
		if (aNewStateModel.getSportState() != 0
				&& aNewStateModel.getSportState() != 1
				&& aNewStateModel.getSportState() != 3
				&& aNewStateModel.getSportState() != 4) {

		} else {
			lastActionStamp = count;
		}
		
		// Equality means it fires once per stamp: with a stamp of 120, the message goes out at
		// count 420.
		if (count == lastActionStamp + NOSPORTCHANGETIME) {
			Message msg = new Message();
			msg.what = MSG_FIVEMINUTENOWORK;
			handler.sendMessage(msg);
		}

	}

	/**
	 * 休息提醒下一个动作
	 * 
	 * @param aNewPlansportActivityModel
	 * @param count
	 */
	private void RestEndRemind(NewPlansportActivityModel aNewPlansportActivityModel,
			int count) {
		NewStateModel aNewStateModel = aNewPlansportActivityModel.getaNewStateModel();
		// Applies only while the ground state is 1 and the sport state is 4. With a rest ending at
		// 100, the group text is spoken at 92 (if the action changed), then the group lines at 94
		// and 96, the start cue at 98, and MSG_RESTEND at 100.
		if (aNewStateModel.getGroundState() == 1
				&& aNewStateModel.getSportState() == 4) {
			NewRestFragment aRestFragment = aNewPlansportActivityModel.getRestFragment();
			if (count == aNewPlansportActivityModel.getTimetoFinishRest()-8
					&& aRestFragment.getActionChange()){
				aNewPlansportActivityModel.wecoachSpeak(aRestFragment.getActionGroupStr());
			}
			//距离休息结束，8，6，4，2秒开始倒数
			if (count == aNewPlansportActivityModel.getTimetoFinishRest()-6){
				aNewPlansportActivityModel.wecoachSpeak(aRestFragment.getDiGroupNum());
			}
			if (count == aNewPlansportActivityModel.getTimetoFinishRest()-4){
				aNewPlansportActivityModel.wecoachSpeak(aRestFragment.getGroupNum());
			}
			
			if (count == aNewPlansportActivityModel.getTimetoFinishRest()-2){
				aNewPlansportActivityModel.wecoachSpeak("准备，开始");
			}
            
			//休息时间结束
			if (count == aNewPlansportActivityModel.getTimetoFinishRest()) {
				Message msg = new Message();
				msg.what = MSG_RESTEND;
				uihandler.sendMessage(msg);
			}
	         
		} 
	}

	private void warmActionRemind(NewPlansportActivityModel aNewPlansportActivityModel,
			int count) {
		// Fixed schedule for sport state 0: counts 1, 20, 40, 80, 120 and 160 give orders 0 to 5,
		// at most one per tick.
		int lastActionOrderNum = -1;
		if (count == 1
				&& aNewPlansportActivityModel.aNewStateModel.getSportState() == 0) {
			lastActionOrderNum = 0;
		}
		if (count == 20
				&& aNewPlansportActivityModel.aNewStateModel.getSportState() == 0) {
			lastActionOrderNum = 1;
		}

		if (count == 40
				&& aNewPlansportActivityModel.aNewStateModel.getSportState() == 0) {
			lastActionOrderNum = 2;
		}

		if (count == 80
				&& aNewPlansportActivityModel.aNewStateModel.getSportState() == 0) {
			lastActionOrderNum = 3;
		}

		if (count == 120
				&& aNewPlansportActivityModel.aNewStateModel.getSportState() == 0) {
			lastActionOrderNum = 4;
		}

		if (count == 160
				&& aNewPlansportActivityModel.aNewStateModel.getSportState() == 0) {
			lastActionOrderNum = 5;
		}

		if (lastActionOrderNum != -1) {
			Message msg1 = new Message();
			msg1.arg1 = lastActionOrderNum;
			msg1.what = MSG_WARMORDER;
			handler.sendMessage(msg1);
		}
	}

	private void stretchActionRemind(NewPlansportActivityModel aNewPlansportActivityModel,
			int count) {
		// For sport state 1, offsets 1, 20, 40, 60, 80, 120, 160, 180 and 200 after endUpTime give
		// orders 0 to 8. For example, with endUpTime 600, count 640 sends order 2.
		int lastActionOrderNum = -1;
		if (count == endUpTime + 1
				&& aNewPlansportActivityModel.aNewStateModel.getSportState() == 1) {
			lastActionOrderNum = 0;
		}
		if (count == endUpTime + 20
				&& aNewPlansportActivityModel.aNewStateModel.getSportState() == 1) {
			lastActionOrderNum = 1;
		}

		if (count == endUpTime + 40
				&& aNewPlansportActivityModel.aNewStateModel.getSportState() == 1) {
			lastActionOrderNum = 2;
		}

		if (count == endUpTime + 60
				&& aNewPlansportActivityModel.aNewStateModel.getSportState() == 1) {
			lastActionOrderNum = 3;
		}

		if (count == endUpTime + 80
				&& aNewPlansportActivityModel.aNewStateModel.getSportState() == 1) {
			lastActionOrderNum = 4;
		}

		if (count == endUpTime + 120
				&& aNewPlansportActivityModel.aNewStateModel.getSportState() == 1) {
			lastActionOrderNum = 5;
		}

		if (count == endUpTime + 160
				&& aNewPlansportActivityModel.aNewStateModel.getSportState() == 1) {
			lastActionOrderNum = 6;
		}
		
		if (count == endUpTime + 180
				&& aNewPlansportActivityModel.aNewStateModel.getSportState() == 1) {
			lastActionOrderNum = 7;
		}
		
		if (count == endUpTime + 200
				&& aNewPlansportActivityModel.aNewStateModel.getSportState() == 1) {
			lastActionOrderNum = 8;
		}

		if (lastActionOrderNum != -1) {
			Message msg1 = new Message();
			msg1.arg1 = lastActionOrderNum;
			msg1.what = MSG_STRETCHORDER;
			handler.sendMessage(msg1);
		}
	}

	public void stopThread() {

		// Once isRunning is false, the loop ends at its next check. The interrupt wakes the
		// counting thread from its sleep or from the pause wait.
		isRunning = false; // 定义一个结束标志

		if (mThread != null) {
			// 中断线程
			mThread.interrupt();

		}

	}

	/**
	 * Call this on pause.
	 */
	public void onPause() {
		// Takes effect when the current tick finishes, not immediately.
		synchronized (mPauseLock) {
			mPaused = true;
		}
	}

	/**
	 * Call this on resume.
	 */
	public void onResume() {
		synchronized (mPauseLock) {
			mPaused = false;
			// Wakes the loop if it is waiting in the pause loop.
			mPauseLock.notifyAll();
		}
	}

	/**
	 * @return the count
	 */

	public int getcount() {
		return count;
	}

	/**
	 * @param acount
	 *            the count to set
	 */
	public void setcount(int acount) {
		this.count = acount;
	}

	/**
	 * 完成一轮动作时记录结束秒数
	 */
	public void setEndUpTime() {
		// Snapshots the current count; the stretch schedule is measured from this value.
		this.endUpTime = this.count;
	}

	public int getLastActionEndTime() {
		return lastActionEndTime;
	}

	public void setLastActionEndTime() {
		this.lastActionEndTime = count;
	}

	// 次数/重量发生改变
	public void sendlastSportChangeTime(boolean isSportchange) {
		if (isSportchange) {
			// Restarts the idle timer, so the next idle reminder comes 300 s after this change.
			lastActionStamp = count;
		}

	}



}
