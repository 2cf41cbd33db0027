package com.eldevik.library.sdk.ble;

/** Binding the user's WeCoach sensor to the account. */
public class BindWeCoachDevice {

    public interface OnBindSuccessListener {
        void onBindSuccess(String deviceMac);
    }
}
