/*
 * Checks the share dialog that FreeSportActivity's finish screen opens. openShareDialog builds a
 * FreeSportActivityModel for action 1001 with 3 repetitions, all good, and saves it. It then opens
 * FreeFinishActivity with that model, presses Share and returns the latest alert dialog. With the
 * package named by WXAPIFactory.WECHAT_PACKAGE registered, each share button must start an
 * activity in that package carrying its scene and the image bytes. Without it, a toast must say so
 * and Cancel must close the dialog.
 */
package com.eldevik.shareutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.eldevik.kcoach.R;
import com.eldevik.process1sport.page06freesport.FreeSportActivityModel;
import com.eldevik.process1sport.page07freefinish.FreeFinishActivity;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.wecoachData.Action;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    private static AlertDialog openShareDialog() {
        FreeSportActivityModel model = new FreeSportActivityModel(MyApp.get(), Action.selectByActionId(1001));
        model.setGoodActionNum(3);
        model.setsportnum(3);
        // The model's counts are saved before the finish screen reads it from the intent extra.
        model.updateActionInfo(MyApp.get().getSharedPreferences("UserinfoPref", 0));
        FreeFinishActivity finish = Robolectric.buildActivity(FreeFinishActivity.class,
                new Intent().putExtra("aFreeSportActivityModel", model)).setup().get();
        finish.findViewById(R.id.FinishButtonShare).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void withWeChatInstalledEachSceneHandsTheScreenshotOver() {
        // Registers the package, its launcher activity and a MAIN/LAUNCHER filter, so the package
        // manager reports the app as installed and launchable.
        ComponentName weChat = new ComponentName(WXAPIFactory.WECHAT_PACKAGE, "com.tencent.mm.ui.LauncherUI");
        PackageInfo info = new PackageInfo();
        info.packageName = WXAPIFactory.WECHAT_PACKAGE;
        shadowOf(MyApp.get().getPackageManager()).installPackage(info);
        shadowOf(MyApp.get().getPackageManager()).addActivityIfNotPresent(weChat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(MyApp.get().getPackageManager()).addIntentFilterForActivity(weChat, launcher);

        AlertDialog dialog = openShareDialog();
        // A button's index is the scene it must send: 0 for the first button, 1 for the second.
        int[] buttons = {R.id.wechat, R.id.wechat_moments};
        for (int scene = 0; scene < 2; scene++) {
            dialog.findViewById(buttons[scene]).performClick();
            // The share intent is read from the application's shadow rather than the finish
            // activity's.
            Intent sent = shadowOf(MyApp.get()).getNextStartedActivity();
            assertEquals(WXAPIFactory.WECHAT_PACKAGE, sent.getComponent().getPackageName());
            assertEquals(scene, sent.getIntExtra(WXAPIFactory.EXTRA_SCENE, -1));
            assertNotNull(sent.getByteArrayExtra(WXAPIFactory.EXTRA_IMAGE));
        }
    }

    @Test
    public void withoutWeChatItSaysSoAndCancelCloses() {
        // Nothing is registered in this test, so the first share button must only show the toast.
        AlertDialog dialog = openShareDialog();
        dialog.findViewById(R.id.wechat).performClick();
        assertEquals("Wechat has not been installed", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.ButtonCancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
