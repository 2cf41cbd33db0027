/*
 * Runs one LE scan without filters and sends each result to the callback until it is stopped or
 * the timeout ends it. The timeout is a Runnable posted on the main looper; stopping or a platform
 * failure removes it, so each scan ends with at most one failure report.
 */
package com.eldevik.library.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.eldevik.library.ble.constant.BleScanState;

/**
 * An unfiltered Bluetooth LE scan that reports every device seen and ends after a timeout.
 */
public class BleScanner {

    private final Context mContext;
    private final SimpleScanCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner mScanner;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // The scan record's raw bytes go along when there are any, else null.
            mCallback.onBleScan(result.getDevice(), result.getRssi(),
                    result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The pending timeout is removed, so a failed scan does not also report a timeout.
            mHandler.removeCallbacks(mTimeout);
            mCallback.onBleScanFailed(BleScanState.SCAN_FAILED);
        }
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            stopBleScan();
            mCallback.onBleScanFailed(BleScanState.SCAN_TIMEOUT);
        }
    };

    public BleScanner(Context context, SimpleScanCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public void startBleScan(long timeoutMillis) {
        BluetoothAdapter adapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Without an adapter, with Bluetooth off or with no LE scanner, BLUETOOTH_OFF is reported
        // at once and no timeout is scheduled.
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            mCallback.onBleScanFailed(BleScanState.BLUETOOTH_OFF);
            return;
        }
        mScanner = adapter.getBluetoothLeScanner();
        mHandler.postDelayed(mTimeout, timeoutMillis);
        mScanner.startScan(mScanCallback);
    }

    public void stopBleScan() {
        mHandler.removeCallbacks(mTimeout);
        // Clearing mScanner makes a second stop do nothing more than remove the timeout.
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
            mScanner = null;
        }
    }
}
