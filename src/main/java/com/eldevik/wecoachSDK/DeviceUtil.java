/*
 * Reports a tablet by masking the size bits of screenLayout and checking that they are at least
 * the large size class.
 */
package com.eldevik.wecoachSDK;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtil {

    public static boolean isTabletDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
