package com.eldevik.kcoach;

import android.app.Activity;

/**
 * Base of the app's screens. It tells when the app comes (back) to the foreground: then the plan
 * and history screens are flagged to sync on their next resume. It sets no content of its own.
 */
public class GroundActivity extends Activity {

    /** 1 while the app is in the foreground, 0 when it went to the background or was logged out. */
    public static int isActive = 0;
    public static int isHistoryRefreshNeeded = 1;
    public static int isFromGroundOrFirstCreatePlanActivity = 1;

    private static int startedActivities = 0;

    @Override
    protected void onStart() {
        super.onStart();
        startedActivities++;
        if (isActive == 0) {
            isActive = 1;
            isFromGroundOrFirstCreatePlanActivity = 1;
            isHistoryRefreshNeeded = 1;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedActivities--;
        if (startedActivities <= 0) {
            startedActivities = 0;
            isActive = 0;
        }
    }
}
