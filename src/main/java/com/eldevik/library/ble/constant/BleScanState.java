package com.eldevik.library.ble.constant;

/** Why a scan ended: negative codes are worth a new scan, positive ones are the platform's failures. */
public enum BleScanState {
    SCAN_TIMEOUT(-1),
    BLUETOOTH_OFF(-2),
    SCAN_FAILED(1);

    private final int code;

    BleScanState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
