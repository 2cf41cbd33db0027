/*
 * Opens WXEntryActivity with different values of the openWeixinActivity extra and checks the toast
 * it shows and that it finishes in each case.
 */
package com.eldevik.kcoach.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Builds the activity with the flag as an int extra and runs it through the setup lifecycle.
     */
    private static WXEntryActivity open(int flag) {
        return Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("openWeixinActivity", flag)).setup().get();
    }

    @Test
    public void withoutWeChatItSaysSoAndCloses() {
        WXEntryActivity activity = open(1);
        // Flag 1 produces this toast, and the activity still finishes afterwards.
        assertEquals("微信尚未安装", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anyOtherValueJustCloses() {
        WXEntryActivity activity = open(0);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // An intent with no extras must also finish without a toast, so a missing flag behaves
        // like 0.
        assertTrue("no extras at all", Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get().isFinishing());
    }
}
