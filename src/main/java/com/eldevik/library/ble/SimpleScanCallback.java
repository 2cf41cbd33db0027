package com.eldevik.library.ble;

import android.bluetooth.BluetoothDevice;

import com.eldevik.library.ble.constant.BleScanState;

/** What a BleScanner reports: each device seen, and a scan that ended without success. */
public interface SimpleScanCallback {
    void onBleScan(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onBleScanFailed(BleScanState scanState);
}
