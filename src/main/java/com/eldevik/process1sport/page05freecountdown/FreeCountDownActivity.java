/*
 * Runs a fullscreen countdown and then opens FreeSportActivity with the same extras this screen
 * received. A runnable on a dedicated HandlerThread sleeps 1.3 s per step, decrements the count
 * and sends it to uiHandler. uiHandler shows the number and, at zero, launches the next screen and
 * finishes. Bluetooth is turned off when the screen is created and turned back on at the first
 * tick. onDestroy stops the loop and quits the worker looper.
 */
package com.eldevik.process1sport.page05freecountdown;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.process1sport.page06freesport.FreeSportActivity;
import com.eldevik.wecoachData.Action;

import java.lang.ref.WeakReference;

public class FreeCountDownActivity extends GroundActivity {
	private TextView textCountdown;
	private BluetoothAdapter mBluetoothAdapter;
	private Handler hHandler;
	private freecountdownRunnable afreecountdownRunnable;
	private Bundle freebundle;

	@SuppressLint("HandlerLeak")
	final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The count arrives in msg.what rather than as an object payload.
			int count = msg.what;
			textCountdown.setText(String.valueOf(count));
			
			if (count == 0) {
				final Intent intent = new Intent(getApplicationContext(), FreeSportActivity.class);
				intent.putExtras(freebundle);
				startActivity(intent);
				FreeCountDownActivity.this.finish();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_free_count_down);

		// 接收传递的Action对象
		freebundle = getIntent().getExtras();
		textCountdown = (TextView) findViewById(R.id.textCountdown);
		Action action = freebundle.getParcelable("action");

		// 创建hHandle 实现递减
		HandlerThread thread = new HandlerThread("CountdownHandlerThread");
		thread.start();
		// Binding this handler to the worker thread's looper means the runnable's sleep loop
		// blocks that thread rather than the UI thread.
		hHandler = new Handler(thread.getLooper());
		afreecountdownRunnable = new freecountdownRunnable(this);
		hHandler.post(afreecountdownRunnable);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.disable();
		}

	}

	@Override
	protected void onDestroy() {
		// removeCallbacks only drops a runnable that has not started yet, so clearing the flag is
		// what ends a loop already running; it exits at its next check.
		if (afreecountdownRunnable != null) {
			afreecountdownRunnable.setIsRunning(false);
		}
		hHandler.removeCallbacks(afreecountdownRunnable);
		hHandler.getLooper().quit();
		super.onDestroy();
	}

	public class freecountdownRunnable implements Runnable {
		private int count;
		private final WeakReference<FreeCountDownActivity> mActivity;
		private boolean isRunning;

		public freecountdownRunnable(FreeCountDownActivity aActivity) {
			mActivity = new WeakReference<FreeCountDownActivity>(aActivity);
			isRunning = true;
			// Starting at 10, the first message shows 9 after 1.3 s, and 0 arrives after ten
			// steps, about 13 s.
			count = 10;
		}

		@Override
		public void run() {
			while (isRunning) {
				FreeCountDownActivity aCountdownActivity = mActivity.get();
				try {
					Thread.sleep(1300);
					count--;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message message = new Message();
				message.what = count;
				aCountdownActivity.uiHandler.sendMessage(message);
				if (count == 9) {
					// 开启蓝牙
					if (mBluetoothAdapter != null) {
						mBluetoothAdapter.enable();
					}

				} else if (count == 0) {
					// Clears the flag and interrupts the worker thread, so the loop ends after
					// this pass.
					stopThread();
				} 
			}
		}

		public void stopThread() {
			isRunning = false;
			if (Thread.currentThread() != null) {
				Thread.currentThread().interrupt();
			}
		}

		public void setIsRunning(boolean isRunning) {
			this.isRunning = isRunning;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the superclass handler, so no inherited key
		// handling runs on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// do nothing
		}

		return false;
	}

}
