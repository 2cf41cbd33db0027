package com.eldevik.kcoach;

import android.util.Log;

/**
 * The app's log: e, i and w go to android.util.Log; s is the trace level (debug).
 */
public class WecoachLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void s(String tag, String msg) {
        Log.d(tag, msg);
    }
}
