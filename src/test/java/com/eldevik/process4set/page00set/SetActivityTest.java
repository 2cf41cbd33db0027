/*
 * Exercises the settings screen under Robolectric against a SyncServer started for each test.
 * Setup logs in as "trainer" and opens MainActivity. It clicks the settings tab and builds
 * SetActivity from the intent that click recorded, so rows is that activity's list. clickRow picks
 * a row by its itemName and returns the intent the click started. Callers build that activity
 * themselves, because Robolectric only records a started activity and does not run it. After each
 * action the tests check the local stores (Storage, shared preferences, record tables) and what
 * reached the server's maps.
 */
package com.eldevik.process4set.page00set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.eldevik.Waits;
import com.eldevik.kcoach.MainActivity;
import com.eldevik.kcoach.R;
import com.eldevik.process0login.page1login.LoginActivity;
import com.eldevik.process4set.page01information.SetInformationActivity;
import com.eldevik.process4set.page02password.SetPasswordActivity;
import com.eldevik.process4set.page03about.SetAboutActivity;
import com.eldevik.stubs.SyncServer;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.wecoachData.EditStrengthSetting;
import com.eldevik.wecoachData.RecordPackage;
import com.eldevik.wecoachData.UserCustomPackageSummary;
import com.eldevik.wecoachSDK.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    /**
     * Server whose maps (userinfo, settings, passwords, plainPaths) show what the app sent for
     * each account.
     */
    private SyncServer server;
    private ActivityController<SetActivity> controller;
    private ListView rows;

    @Before
    public void openSettingsTab() throws Exception {
        server = SyncServer.start();
        Waits.logIn("trainer", "654321");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_set).performClick();
        // The tab click only records its intent; building SetActivity from that intent gives it
        // the same extras a real launch would.
        controller = Robolectric.buildActivity(SetActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        rows = controller.get().findViewById(R.id.SetInfoListView);
    }

    /**
     * Looks rows up by label rather than position, so a change in row order does not send a click
     * to the wrong row; performItemClick needs a row view, which getView builds here, and the
     * position doubles as the id.
     */
    private Intent clickRow(String name) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (name.equals(((SetActivityItemModel) rows.getAdapter().getItem(i)).itemName)) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                return shadowOf(controller.get()).getNextStartedActivity();
            }
        }
        // An unknown label fails the test with the label as its message instead of returning a
        // null intent.
        throw new AssertionError(name);
    }

    @Test
    public void aNewNicknameShowsOnItsRowAndReachesTheServerAndAnEmptyHeightKeepsTheStoredOne() throws Exception {
        // The stored height is read before the edit, because the empty height field must leave it
        // unchanged.
        int height = Storage.getUserinfo().getHeight();
        SetInformationActivity info = Robolectric.buildActivity(SetInformationActivity.class, clickRow("个人信息")).setup().get();
        ((EditText) info.findViewById(R.id.setTextName)).setText("小明");
        ((EditText) info.findViewById(R.id.editTextUsername)).setText("");
        // The upload happens off the main thread, so the server map is polled with Waits.until
        // instead of being read at once.
        info.findViewById(R.id.okButton).performClick();
        assertEquals(height, Storage.getUserinfo().getHeight());
        Waits.until(() -> server.userinfo.containsKey("trainer"));
        assertEquals("小明", server.userinfo.get("trainer").optString("nickname"));
        // The row is read only after a pause and resume cycle; the nickname is expected in row
        // position 1's rightText view.
        controller.pause().resume();
        TextView name = rows.getAdapter().getView(1, null, rows).findViewById(R.id.rightText);
        assertEquals("小明", name.getText().toString());
    }

    @Test
    public void theVoiceCoachSwitchIsStoredAndUploaded() throws Exception {
        // The voice coach switch sits in row position 3 and starts checked for this account.
        ToggleButton coach = rows.getAdapter().getView(3, null, rows).findViewById(R.id.toggleButton);
        assertTrue(coach.isChecked());
        coach.performClick();
        // The switch is written to UserinfoPref at once as 0; the upload follows later and is
        // marked by getIsSettingUpload turning 1, which is what the wait polls for before the
        // server's value is checked.
        assertEquals(0, new EditStrengthSetting(MyApp.get().getSharedPreferences("UserinfoPref", 0)).getCoach());
        Waits.until(() -> new EditStrengthSetting(MyApp.get().getSharedPreferences("UserinfoPref", 0)).getIsSettingUpload() == 1);
        assertEquals(0, server.settings.get("trainer").getInt("voice_coach"));
    }

    /**
     * Fills the old password, then the new one twice, and waits for the given toast text, since
     * the reply arrives asynchronously.
     */
    private void changePassword(String oldPassword, String newPassword, String answer) throws Exception {
        SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class, clickRow("修改密码")).setup().get();
        ((EditText) screen.findViewById(R.id.setpwEditTextOldpw)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.setpwEditTextNewpw)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.editTextPassword)).setText(newPassword);
        screen.findViewById(R.id.changePasswordButton).performClick();
        Waits.until(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOneAndLoggingOutLeadsToLogin() throws Exception {
        // The wrong old password is tried first, so the password is still "654321" when the right
        // one changes it to "abcdef".
        changePassword("wrong", "abcdef", "密码错误");
        changePassword("654321", "abcdef", "操作成功");
        try {
            assertFalse("the passwords go over TLS", server.plainPaths.contains("/user/change_password/"));
            // The default of 1 makes a missing isLogin key fail the check, so the logout must
            // really write 0 before starting LoginActivity.
            Intent login = clickRow("账号登出");
            assertEquals(0, MyApp.get().getSharedPreferences("AccountPref", 0).getInt("isLogin", 1));
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            Waits.until(() -> "登出成功".equals(ShadowToast.getTextOfLatestToast()));
            // Logging in with "abcdef" shows the new password took effect on the server.
            Waits.logIn("trainer", "abcdef");
            assertEquals(1, MyApp.get().getSharedPreferences("AccountPref", 0).getInt("isLogin", 0));
        } finally {
            // Puts the server's password back to the one setup logs in with, even when an
            // assertion above failed.
            server.passwords.put("trainer", "654321");
        }
    }

    @Test
    public void theNextAccountSeesNoneOfTheLastOnesRecordsAndGroups() throws Exception {
        // One record and one custom group are saved while "trainer" is logged in; after logging
        // out and in as another account, both tables must read back empty.
        RecordPackage record = new RecordPackage();
        record.setRecordPackageId(1765958400);
        record.setRecordPackageTime(1765958400);
        record.insert();
        UserCustomPackageSummary group = new UserCustomPackageSummary();
        group.setSummaryId(1765958401);
        group.setSummaryName("我的组合");
        group.insert();
        clickRow("账号登出");
        Waits.until(() -> "登出成功".equals(ShadowToast.getTextOfLatestToast()));
        Waits.logIn("demo@eldevik.example", "123456");
        assertTrue(RecordPackage.selectAll().isEmpty());
        assertTrue(UserCustomPackageSummary.getIdList().isEmpty());
    }

    @Test
    public void aboutShowsTheNameAndVersion() {
        // The about row opens SetAboutActivity, whose version label is compared as its full text.
        SetAboutActivity about = Robolectric.buildActivity(SetAboutActivity.class, clickRow("关于")).setup().get();
        assertEquals("版本 1.0.3", ((TextView) about.findViewById(R.id.versionTextView)).getText().toString());
    }
}
