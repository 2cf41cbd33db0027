/*
 * Binds to BleService and talks to it only through Messenger messages identified by integer codes.
 * The constructor binds with BIND_AUTO_CREATE. Until onServiceConnected supplies the binder,
 * sendMessage drops every request because bleServiceMessager is null. Codes sent with isReplyTo 1
 * carry controllerMessenger, which wraps the activity's handler, so the service can answer back.
 * Reported states come in through stateChanged, which stores them for tryReconnect and forwards
 * them to the activity.
 */
package com.eldevik.process7newsport.page00newplansport;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.eldevik.bleservice.BleService;

import java.lang.ref.WeakReference;

public class BlueToothController {
	private final static String TAG = "BlueToothController";
	/**
	 * Null before the service connects, and again after a disconnect or a failed send.
	 */
	private Messenger bleServiceMessager;

	private Intent bleServiceIntent;
	private Messenger controllerMessenger;
	private NewPlansportActivityHandle uiHandler;
	/**
	 * Held weakly so this controller does not keep the activity alive; each use checks get()
	 * first.
	 */
	private WeakReference<NewPlansportActivity> activity;

	/**
	 * Starts UNKNOWN, so tryReconnect sends code 3 until some state has been reported.
	 */
	private BleService.State mState = BleService.State.UNKNOWN;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "mConnection onServiceConnected");
			// From here on sends go through; codes 1 (with reply messenger), 11 and 9 follow in
			// that order.
			bleServiceMessager = new Messenger(service);

			// 连接设备
			sendMessage(1, 1);
			sendMessage(11, 0);
			sendMessage(9, 0);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i(TAG, "mConnection onServiceDisconnected");
			bleServiceMessager = null;
		}
	};

	public BlueToothController(NewPlansportActivity ui,
                               NewPlansportActivityHandle handle) {
		activity = new WeakReference<NewPlansportActivity>(ui);
		controllerMessenger = new Messenger(handle);
		bleServiceIntent = new Intent(ui, BleService.class);

		// 连接蓝牙服务
		ui.bindService(bleServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
		uiHandler = handle;
		Log.i(TAG, "bindService");
	}

	// 刚进入页面连接蓝牙掉这里
	public void connect() {
		sendMessage(1, 1);
		sendMessage(9, 0);

		sendMessage(11, 0);
		// Code 3 goes out 500 ms later on the UI handler, after the codes sent just above.
		uiHandler.postDelayed(new Runnable() {
			public void run() {
				sendMessage(3, 0);
			}
		}, 500);
	}

	// 断开手环连接
	public void disconnect() {
		sendMessage(12, 0);
		sendMessage(7, 0);
	}

	/*
	 * 暂停后重新连接（连接手环，连接心率）
	 */
	public void afterPauseStartConnect() {
		sendMessage(9, 0);
		sendMessage(11, 0);
		uiHandler.postDelayed(new Runnable() {
			public void run() {
				sendMessage(3, 0);
			}
		}, 500);
	}

	public void release() {
		// Code 2 is sent before unbinding, while the messenger is still usable.
		sendMessage(2, 1);
		if (activity.get() != null) {
			try {
				activity.get().unbindService(mConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing when the service is not bound; only isReplyTo 1 attaches the reply messenger.
	 */
	private void sendMessage(int sendNum, int isReplyTo) {
		Message msg = new Message();
		msg = Message.obtain(null, sendNum);
		if (msg != null && bleServiceMessager != null) {
			try {
				if (isReplyTo == 1) {
					msg.replyTo = controllerMessenger;
				}
				bleServiceMessager.send(msg);
			} catch (RemoteException e) {
				// A failed send unbinds and clears the messenger, so later sends are dropped until
				// a new connection arrives.
				if (activity.get() != null) {
					activity.get().unbindService(mConnection);
				}
				bleServiceMessager = null;
			}
		}
	}

	public void un_read() {
		sendMessage(10, 0);
	}

	public void read() {
		sendMessage(9, 0);
	}

	public void tryReconnect() {
		if (mState != BleService.State.CONNECTED
				&& mState != BleService.State.CONNECTING) {
			sendMessage(3, 0);
		}
	}

	public void stateChanged(BleService.State newState) {
		mState = newState;
		NewPlansportActivity mactivity = activity.get();
		mactivity.stateChanged(newState);
	}
}
