/*
 * Drives the plan tab under Robolectric against a stub sync server, with a fixed account logged in
 * before each test and the first sync's progress dialog waited out. Each test clicks through to a
 * child screen (goal, import, custom group or detail) and builds that screen from the captured
 * intent. It then acts on the screen, hands the result back to the plan tab, and checks the
 * visible list, the local database, shared preferences and what the stub server stored. Several
 * tests wipe local tables or preferences and reopen the tab to show that the data comes back from
 * the server. The helpers share the controller and activity fields, so showFirstTime must run
 * before names, giveBack or a click on the plan tab.
 */
package com.eldevik.process2plan.page00planselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.Waits;
import com.eldevik.jsonData.PlanPackageMo;
import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.process1sport.page01countdown.CountDownActivity;
import com.eldevik.process2plan.page03currentplandetail.CurrentPlanDetailActivity;
import com.eldevik.process2plan.page03currentplandetail.TrainingPlanDetailActivity;
import com.eldevik.process2plan.page04importplan.ImportPlanActivity;
import com.eldevik.process2plan.page06custompackage.ChosenActionActivity;
import com.eldevik.process2plan.page06custompackage.CustomPackageActivity;
import com.eldevik.process3history.page00history.HistoryActivity;
import com.eldevik.process5recommend.page3goal.GoalActivity;
import com.eldevik.stubs.Phone;
import com.eldevik.stubs.SyncServer;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.wecoachData.EditCursor;
import com.eldevik.wecoachData.StrengthDatabase;
import com.eldevik.wecoachData.UserCustomPackageSummary;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlanSelectActivityTest {

    /**
     * Stub server that the tests read uploads from; setUp removes this account's chosen-group
     * object and custom groups so each test starts without them.
     */
    private SyncServer server;
    /**
     * Kept between calls so a later showFirstTime pauses and resumes the same activity instead of
     * building a second one.
     */
    private ActivityController<PlanSelectActivity> controller;
    private PlanSelectActivity plans;

    @Before
    public void openPlanTab() throws Exception {
        server = SyncServer.start();
        // Both removals are keyed by account, so only this account's server data is cleared.
        server.objects.remove("chosengroups/trainer");
        server.customGroups.remove("trainer");
        // Logged in before the activity is built, so the tab opens and syncs as this account.
        Waits.logIn("trainer", "654321");
        showFirstTime();
    }

    private void showFirstTime() throws Exception {
        // Set before every show because the tab's sync path depends on it; the long-press test
        // builds a tab without setting it again and gets the local path.
        GroundActivity.isFromGroundOrFirstCreatePlanActivity = 1;
        // The first call runs the full setup lifecycle; later calls only pause and resume, so
        // onResume repeats the load on the existing screen.
        if (controller == null) {
            controller = Robolectric.buildActivity(PlanSelectActivity.class).setup();
            plans = controller.get();
        } else {
            controller.pause().resume();
        }
        // The dialog is captured before the wait, and the wait polls until it closes, so the sync
        // has ended before any assertion reads the list.
        Dialog progress = ShadowDialog.getLatestDialog();
        Waits.until(() -> !progress.isShowing());
    }

    private List<String> names() {
        // The list carries header views, so the inner adapter is unwrapped to count only data
        // rows; each row view is built fresh with no recycled view.
        ListView list = plans.findViewById(R.id.contentListView);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(((TextView) rows.getView(i, null, list).findViewById(R.id.tv_training_name)).getText().toString());
        }
        return names;
    }

    /** Runs the screen the intent opens, then hands its result back to the plan tab. */
    private <T extends Activity> T result(Intent started, Class<T> type) {
        // Only builds and sets up the screen from the captured intent; giveBack is what delivers
        // its result to the plan tab.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private void giveBack(Intent started, Activity finished) {
        // Feeds the finished screen's result code and intent into the plan tab's onActivityResult,
        // as the framework would after that screen finishes; the child must already have set its
        // result.
        shadowOf(plans).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private Intent click(Activity activity, int id) {
        // Returns the next queued started intent, or null if the click started nothing; reading it
        // removes it from the shadow's queue.
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void choosingAPlanShowsItInTheHeaderAndOpensItsDetail() {
        // The recommend button opens the goal screen, whose item click sets the chosen plan as its
        // result.
        Intent toGoal = click(plans, R.id.tv_recommend_plan);
        GoalActivity goal = result(toGoal, GoalActivity.class);
        ((ListView) goal.findViewById(R.id.GoalSettingView)).performItemClick(null, 1, 1);
        // Delivering the goal result both fills the header name and starts the plan detail from
        // the plan tab.
        giveBack(toGoal, goal);
        assertEquals("徒手减脂塑形", ((TextView) plans.findViewById(R.id.tv_training_name)).getText().toString());
        // Read from plans, not from the goal screen, because the plan tab starts the detail after
        // it receives the result.
        Intent detail = shadowOf(plans).getNextStartedActivity();
        CurrentPlanDetailActivity days = result(detail, CurrentPlanDetailActivity.class);
        assertEquals("徒手减脂塑形", ((TextView) days.findViewById(R.id.tv_plan_name)).getText().toString());

        // on mobile data, a declined download lets Start ask again
        ConnectivityManager connectivity = (ConnectivityManager) MyApp.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile data is made the active network so that Start shows the download warning instead
        // of starting at once.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        days.findViewById(R.id.startButton).performClick();
        // The warning shown by the first Start is kept so the second one can be told apart from
        // it.
        Dialog warning = latestDialog();
        warning.findViewById(R.id.cancelButton).performClick();
        days.findViewById(R.id.startButton).performClick();
        // Cancelling must not leave Start blocked: a second press builds a new dialog, and that
        // dialog is showing.
        assertNotSame(warning, latestDialog());
        assertTrue(latestDialog().isShowing());
    }

    private EditCursor cursor() {
        // Built fresh from preferences on each call, so polling loops see values written by the
        // background sync.
        return new EditCursor(MyApp.get().getSharedPreferences("CursorPref", 0));
    }

    /** The history tab's sync of the plan progress, to its end. */
    private void historySync() {
        // The key is removed first and its return is what marks the end of the sync; without the
        // removal the wait below would pass at once.
        MyApp.get().getSharedPreferences("SyncPref", 0).edit().remove("cursorSyncTime").commit();
        // The flag makes HistoryActivity run its sync when created.
        GroundActivity.isHistoryRefreshNeeded = 1;
        Robolectric.buildActivity(HistoryActivity.class).setup();
        Waits.until(() -> MyApp.get().getSharedPreferences("SyncPref", 0).contains("cursorSyncTime"));
    }

    @Test
    public void aChosenPlanReachesTheServerAndOutlivesAHistorySyncAndAReinstall() throws Exception {
        Phone.start(MyApp.get());
        Intent toGoal = click(plans, R.id.tv_recommend_plan);
        ((ListView) result(toGoal, GoalActivity.class).findViewById(R.id.GoalSettingView)).performItemClick(null, 1, 1);
        // Waits for the upload flag on the cursor before reading the server, since the upload runs
        // in the background.
        Waits.until(() -> cursor().getCursorIsupload() == 1);
        // Goal row 1 maps to plan id 2 on the server.
        assertEquals(2, server.planProgress.get("trainer").getInt("plan_id"));
        // A history sync must keep the local choice rather than replace it.
        historySync();
        assertEquals(2, cursor().getCursorPlanId());

        // a reinstall of the account takes the plan from the server
        MyApp.get().getSharedPreferences("CursorPref", 0).edit().clear().commit();
        // CursorPref was just cleared, so plan id 2 can only come back through this sync's
        // download.
        historySync();
        assertEquals(2, cursor().getCursorPlanId());

        // a choice still waiting for upload outlives older progress that the server holds
        server.planProgress.put("trainer", new JSONObject().put("plan_id", 1).put("progress_time", 1765958400)
                .put("progress", 3).put("action_order", 0));
        // Setting the upload flag back to 0 marks the local choice as not yet sent, while the
        // server now holds plan 1.
        EditCursor waiting = cursor();
        waiting.setCursorIsupload(0);
        waiting.store(MyApp.get().getSharedPreferences("CursorPref", 0));
        historySync();
        // The pending local plan 2 wins over the server's plan 1.
        assertEquals(2, cursor().getCursorPlanId());
    }

    @Test
    public void anAddedPublicGroupIsListedUploadedAndComesBack() throws Exception {
        // The library button opens the import screen; import row 2 adds that public group to the
        // plan tab.
        Intent toImport = click(plans, R.id.actionLibraryButton);
        ImportPlanActivity importPlan = result(toImport, ImportPlanActivity.class);
        ((ListView) importPlan.findViewById(R.id.contentListView)).performItemClick(null, 2, 2);
        giveBack(toImport, importPlan);
        assertEquals(List.of("手臂强化"), names());

        // A second show starts the upload of the chosen groups; both the server object and the
        // local upload flag are awaited.
        showFirstTime();
        Waits.until(() -> server.objects.containsKey("chosengroups/trainer"));
        Waits.until(() -> StrengthDatabase.get().compileStatement(
                "SELECT count(*) FROM UserPublicPackageSummary WHERE summaryIsupload=1").simpleQueryForLong() == 1);
        // With the local table emptied, the next show can only list the group by downloading the
        // server's object.
        StrengthDatabase.get().execSQL("DELETE FROM UserPublicPackageSummary");
        showFirstTime();
        assertEquals(List.of("手臂强化"), names());
    }

    /**
     * Same lookup as in showFirstTime, used where the test needs the dialog a click just opened.
     */
    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The custom group screen, from the import screen, with these actions of the library chosen. */
    private CustomPackageActivity chooseActions(ImportPlanActivity importPlan, Intent toCustom, int... actions) {
        CustomPackageActivity custom = Robolectric.buildActivity(CustomPackageActivity.class, toCustom).setup().get();
        ListView chosen = custom.findViewById(R.id.contentListView);
        for (int action : actions) {
            // The add row is always the last row, which is why the tests subtract one from the
            // count to get the number of actions.
            chosen.getAdapter().getView(chosen.getAdapter().getCount() - 1, null, chosen).findViewById(R.id.tv_add_action).performClick();
            Intent toChoose = shadowOf(custom).getNextStartedActivity();
            ChosenActionActivity choose = Robolectric.buildActivity(ChosenActionActivity.class, toChoose).setup().get();
            ((GridView) choose.findViewById(R.id.gView)).performItemClick(null, action, action);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the work the confirm button posted, so the chooser's result is set before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(custom).receiveResult(toChoose, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        }
        return custom;
    }

    private static void saveAs(CustomPackageActivity custom, String name) {
        // The custom screen finishes only once a name is accepted, so the wait also proves the
        // save went through.
        custom.findViewById(R.id.actionButton).performClick();
        AlertDialog nameDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nameDialog.findViewById(R.id.edittext)).setText(name);
        nameDialog.findViewById(R.id.ButtonOkay).performClick();
        Waits.until(custom::isFinishing);
    }

    @Test
    public void aCustomGroupOfTwoActionsIsSavedWithAValidNameAndReachesTheServer() throws Exception {
        Intent toImport = click(plans, R.id.actionLibraryButton);
        ImportPlanActivity importPlan = result(toImport, ImportPlanActivity.class);
        Intent toCustom = click(importPlan, R.id.tv_custom_plan);
        CustomPackageActivity custom = chooseActions(importPlan, toCustom, 0, 5);
        ListView chosen = custom.findViewById(R.id.contentListView);
        // Two actions plus the trailing add row give a count of 3.
        assertEquals(2, chosen.getAdapter().getCount() - 1);

        // Each refused name keeps the name dialog open: an empty name, a 21-character name (the
        // ten-character run twice plus one more) and a name with a space and an exclamation mark.
        String[] refused = {"", "一二三四五六七八九十一二三四五六七八九十一", "bad name!"};
        for (String name : refused) {
            custom.findViewById(R.id.actionButton).performClick();
            AlertDialog nameDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) nameDialog.findViewById(R.id.edittext)).setText(name);
            nameDialog.findViewById(R.id.ButtonOkay).performClick();
            assertTrue(nameDialog.isShowing());
            // Dismissed by hand so that the next press opens a new dialog.
            nameDialog.dismiss();
        }
        // The toast left by the last refused name is the allowed-characters message.
        assertEquals("昵称只能含有中文、数字、英文字母或下划线", ShadowToast.getTextOfLatestToast());
        saveAs(custom, "我的组合");

        // The saved group's id forms its server key, so an upload is checked by that key.
        int id = UserCustomPackageSummary.getIdList().get(0);
        assertTrue(server.objects.containsKey("customgroup/trainer/" + id));
        JSONObject group = server.customGroups.get("trainer").get(id);
        assertEquals("我的组合", group.getString("group_name"));
        // The custom screen's result reaches the import screen with a null intent, then the import
        // result reaches the plan tab.
        shadowOf(importPlan).receiveResult(toCustom, shadowOf(custom).getResultCode(), null);
        giveBack(toImport, importPlan);
        assertEquals(List.of("我的组合"), names());

        // a reinstall: the group comes back from the server, opens with its actions and starts
        StrengthDatabase.get().execSQL("DELETE FROM UserCustomPackageSummary");
        StrengthDatabase.get().execSQL("DELETE FROM PlanPackage");
        MyApp.get().getSharedPreferences("SyncPref", 0).edit().clear().commit();
        showFirstTime();
        assertEquals(List.of("我的组合"), names());
        ((ListView) plans.findViewById(R.id.contentListView)).performItemClick(null, 1, 0);
        // Item position 1 is the first data row, since the list has a header at position 0.
        TrainingPlanDetailActivity detail = result(shadowOf(plans).getNextStartedActivity(), TrainingPlanDetailActivity.class);
        ListView actions = detail.findViewById(R.id.contentListView);
        // The detail screen loads its actions in the background, so the wait holds until both
        // downloaded actions are listed.
        Waits.until(() -> actions.getAdapter().getCount() == 2);
        detail.findViewById(R.id.startButton).performClick();
        Waits.until(detail::isFinishing);
        Intent countdown = shadowOf(detail).getNextStartedActivity();
        // The countdown receives the whole group, both actions included.
        assertEquals(2, ((PlanPackageMo) countdown.getSerializableExtra("plan_package_mo")).PlanPackageAction.size());
    }

    @Test
    public void twoCustomGroupsSavedInARowAreEachUploadedOnce() throws Exception {
        Intent toImport = click(plans, R.id.actionLibraryButton);
        ImportPlanActivity importPlan = result(toImport, ImportPlanActivity.class);
        saveAs(chooseActions(importPlan, click(importPlan, R.id.tv_custom_plan), 0), "组合一");
        // The first group's server object is removed so that a repeated upload of it would show up
        // again.
        int first = UserCustomPackageSummary.getIdList().get(0);
        assertTrue(server.objects.remove("customgroup/trainer/" + first) != null);
        // Ids are compared with the current time in seconds; waiting until the clock passes the
        // first id keeps the second group from getting the same id.
        Waits.until(() -> System.currentTimeMillis() / 1000 > first);
        saveAs(chooseActions(importPlan, click(importPlan, R.id.tv_custom_plan), 5), "组合二");
        int second = UserCustomPackageSummary.getIdList().get(1);
        assertTrue(server.objects.containsKey("customgroup/trainer/" + second));
        // Saving the second group uploads only that group and leaves the first one off the server.
        assertFalse(server.objects.containsKey("customgroup/trainer/" + first));
        // Both rows are flagged as uploaded in the table and in file storage.
        assertEquals(2, StrengthDatabase.get().compileStatement("SELECT count(*) FROM UserCustomPackageSummary"
                + " WHERE summaryIsupload=1 AND summaryIsossupload=1").simpleQueryForLong());
    }

    @Test
    public void aGroupOpensAndStartsTheCountdown() throws Exception {
        Intent toImport = click(plans, R.id.actionLibraryButton);
        ImportPlanActivity importPlan = result(toImport, ImportPlanActivity.class);
        ((ListView) importPlan.findViewById(R.id.contentListView)).performItemClick(null, 4, 4);
        // Import row 4 adds a group with a single action.
        giveBack(toImport, importPlan);
        ListView list = plans.findViewById(R.id.contentListView);
        list.performItemClick(null, 1, 0);
        Intent toDetail = shadowOf(plans).getNextStartedActivity();
        TrainingPlanDetailActivity detail = result(toDetail, TrainingPlanDetailActivity.class);
        assertEquals(1, ((ListView) detail.findViewById(R.id.contentListView)).getAdapter().getCount());
        detail.findViewById(R.id.startButton).performClick();
        Waits.until(detail::isFinishing);
        Intent countdown = shadowOf(detail).getNextStartedActivity();
        assertEquals(CountDownActivity.class.getName(), countdown.getComponent().getClassName());
        assertEquals("胸肌强化", ((PlanPackageMo) countdown.getSerializableExtra("plan_package_mo")).planPackageName);
        // The countdown starts at action order 0, the group's first action.
        assertEquals(0, countdown.getIntExtra("aPlanPackageActionOrder", -1));
        // The detail screen finishes without setting a result, so the code stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
    }

    @Test
    public void aLongPressedGroupLeavesTheListAndTheServer() throws Exception {
        // the plan tab opened again, on its local path, with no sync
        controller = Robolectric.buildActivity(PlanSelectActivity.class).setup();
        // Built without setting the first-time flag again, so this new screen takes the path its
        // comment above describes.
        plans = controller.get();
        Intent toImport = click(plans, R.id.actionLibraryButton);
        ImportPlanActivity importPlan = result(toImport, ImportPlanActivity.class);
        ((ListView) importPlan.findViewById(R.id.contentListView)).performItemClick(null, 0, 0);
        giveBack(toImport, importPlan);
        ListView list = plans.findViewById(R.id.contentListView);
        // The listener is called directly at position 1, the first data row after the header.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        latestDialog().findViewById(R.id.okButton).performClick();
        assertEquals(List.of(), names());
        // Deletion reaches the server as the group marked deleted inside the chosen-groups object,
        // not as that object being removed.
        Waits.until(() -> server.objects.containsKey("chosengroups/trainer")
                && new String(server.objects.get("chosengroups/trainer")).contains("\"summaryIsdelete\":1"));
    }

    @Test
    public void theListShowsPublicGroupsBeforeCustomOnesFromBothDownloads() throws Exception {
        // A custom group placed straight on the server, so it can only reach the list through the
        // download.
        server.customGroups.computeIfAbsent("trainer", k -> new java.util.concurrent.ConcurrentHashMap<>())
                .put(1700000000, new JSONObject().put("group_id", 1700000000).put("group_name", "服务器组合")
                        .put("is_del", 0).put("duration", 600).put("heat", 30000).put("modified", 1));
        Intent toImport = click(plans, R.id.actionLibraryButton);
        ImportPlanActivity importPlan = result(toImport, ImportPlanActivity.class);
        ((ListView) importPlan.findViewById(R.id.contentListView)).performItemClick(null, 1, 1);
        giveBack(toImport, importPlan);
        showFirstTime();
        // The imported public group is listed before the custom group that came from the server.
        assertEquals(List.of("腹肌撕裂", "服务器组合"), names());
    }
}
