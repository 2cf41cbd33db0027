/*
 * Turns the numbered messages from the screens into changes on a BleService: clients are kept in
 * its list, scans are repeated or stopped, the connection is dropped, and two static switches are
 * set. Messages run on the main looper, and the service is held only weakly, so this handler does
 * not keep it alive.
 */
package com.eldevik.bleservice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The service's side of the screens' messages: 1 register and 2 unregister the sender, 3 scan
 * again, 7 disconnect, 9 and 10 turn the data on and off,
 * 11 and 12 whether the service should stay connected.
 */
public class BleServiceHandle extends Handler {

    private final WeakReference<BleService> mService;

    public BleServiceHandle(BleService service) {
        super(Looper.getMainLooper());
        mService = new WeakReference<BleService>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the service has been collected, every message is dropped without effect.
        BleService service = mService.get();
        if (service == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                // A Messenger already in the list is not added twice, so registering again is
                // harmless.
                if (msg.replyTo != null && !service.mClients.contains(msg.replyTo)) {
                    service.mClients.add(msg.replyTo);
                }
                // A client that registers while the service is already connected gets message 13
                // passed to the service's sendMessage right away.
                if (service.mState == BleService.State.CONNECTED) {
                    service.sendMessage(Message.obtain(null, 13));
                }
                break;
            case 2:
                service.mClients.remove(msg.replyTo);
                // When the last client leaves, data reading is switched off.
                if (service.mClients.isEmpty()) {
                    BleService.setIsDataRead(false);
                }
                break;
            case 3:
                service.serviceRepeatScan();
                break;
            case 7:
                // The scan is stopped before the disconnect; with no GATT connection only the scan
                // stop happens.
                service.serviceStopScan();
                if (service.mGatt != null) {
                    service.mGatt.disconnect();
                }
                break;
            case 9:
                BleService.setIsDataRead(true);
                break;
            case 10:
                BleService.setIsDataRead(false);
                break;
            case 11:
                BleService.setIsNeedConnect(true);
                break;
            case 12:
                BleService.setIsNeedConnect(false);
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
