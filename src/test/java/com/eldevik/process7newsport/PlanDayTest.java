/*
 * Plays training days of plan 2 under Robolectric with Phone and WeCoachSensor, against a
 * SyncServer. The sensor sends movement frames, and the session's models are read directly to
 * follow its progress. Setup clears the trainer's records and plan progress on the server and logs
 * in. It then puts plan 2 in the cursor and builds a StartActivityModel. openDay starts
 * NewPlansportActivity on one day; the first test instead goes from the plan detail screen through
 * the countdown. skipWarmUp captures the session's state and day models and the speech engine, and
 * doGroup drives one group until the state leaves 2. Sport states seen here are 0 at the start, 2
 * during a group, 4 at rest, 3 paused and 1 on the final screen.
 */
package com.eldevik.process7newsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.eldevik.Waits;
import com.eldevik.jsonData.PlanData;
import com.eldevik.jsonData.PlanPackageActionGroupMo;
import com.eldevik.jsonutils.OssUtil;
import com.eldevik.kcoach.R;
import com.eldevik.process1sport.page00start.StartActivityModel;
import com.eldevik.process1sport.page01countdown.CountDownActivity;
import com.eldevik.process2plan.page03currentplandetail.CurrentPlanDetailActivity;
import com.eldevik.process7newsport.page00newplansport.NewPlansportActivity;
import com.eldevik.process7newsport.page00newplansport.NewStateModel;
import com.eldevik.process7newsport.page00newplansport.PlanpackageModel;
import com.eldevik.process1sport.page02plansport.greatview.GreatModelFragment;
import com.eldevik.process7newsport.page01newfinish.NewFinishActivity;
import com.eldevik.process7newsport.page02newactiondetails.NewActionDetailsActivity;
import com.eldevik.stubs.Phone;
import com.eldevik.stubs.SyncServer;
import com.eldevik.stubs.WeCoachSensor;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.wecoachData.EditCursor;
import com.eldevik.wecoachData.Plan;
import com.eldevik.wecoachData.RecordPackage;
import com.eldevik.wecoachSDK.Storage;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.stream.IntStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlanDayTest {

    private SyncServer server;
    private WeCoachSensor sensor;
    private ActivityController<NewPlansportActivity> controller;
    /**
     * Set by openDay or by the first test's screen chain; skipWarmUp reads its models, so it must
     * be assigned before that call.
     */
    private NewPlansportActivity session;
    private NewStateModel state;
    private PlanpackageModel day;
    private TextToSpeech speech;

    @Before
    public void setUp() throws Exception {
        server = SyncServer.start();
        server.records.remove("trainer");
        server.planProgress.remove("trainer");
        Waits.logIn("trainer", "654321");
        sensor = Phone.start(MyApp.get());
        // Plan 2 is made the cursor's plan, the same plan PlanData.getDataModel(2) and
        // Plan.selectByPlanId(2) give the tests.
        MyApp.get().getSharedPreferences("CursorPref", 0).edit().putInt("cursorPlanId", 2).commit();
        new StartActivityModel(MyApp.get());
    }

    /**
     * Reads the intent from last started, checks it targets type, and builds that activity through
     * setup, since Robolectric only records the start.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The session after its warm-up has been skipped, on the first group. */
    private void skipWarmUp() {
        state = session.aNewPlansportActivityModel.aNewStateModel;
        day = session.aNewPlansportActivityModel.getaPlanpackageModel();
        // The speech engine is taken from Phone here so every test's spoken list comes from the
        // same instance.
        speech = Phone.speechReady();
        assertEquals(0, state.getSportState());
        // the warm-up's cue of its first second is handled before the warm-up is skipped
        Waits.until(() -> session.aNewPlansportActivityModel.aCountSecondsRunnable.getcount() >= 2);
        // Five seconds of main-looper time let the posted warm-up work run before Next is pressed;
        // the dialog's OK confirms the skip, after which the state must be 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        session.findViewById(R.id.PlansportButtonNext).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        assertEquals(2, state.getSportState());
    }

    /** The clip that the session's video shows is on the device. */
    private void playsAClipOnTheDevice() {
        // 200 ms of looper time let the video view get its path before the path is read and
        // checked on disk.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String clip = shadowOf((VideoView) session.findViewById(R.id.videoViewSport)).getVideoPath();
        assertTrue(clip, new File(clip).isFile());
    }

    private void openDay(int order) {
        // Carries day order of plan 2, the plan itself and action order 0, the extras the day
        // screen reads.
        Intent intent = new Intent(MyApp.get(), NewPlansportActivity.class)
                .putExtra("plan_package_mo", PlanData.getDataModel(2).Plan.PlanPackage.get(order))
                .putExtra("plan_data_mo", PlanData.getDataModel(2).Plan)
                .putExtra("aPlanPackageActionOrder", 0);
        controller = Robolectric.buildActivity(NewPlansportActivity.class, intent).setup();
        session = controller.get();
        skipWarmUp();
    }

    /** Does the current group well, or with its first repetitions badly. */
    private void doGroup(int badOnes) {
        PlanPackageActionGroupMo goal = day.getCurrentActionGroup();
        // Version 4 actions are held rather than repeated, and hold gets one more than the group's
        // number; other actions get badOnes poor repetitions at 0.3 and the rest at 1.0, so a
        // group of 12 with badOnes 3 sends 3 poor then 9 good.
        if (day.getCurrentAction().getActionVersion() == 4) {
            sensor.hold(goal.planPackageActionGroupNum + 1);
        } else {
            sensor.makeRepetitions(badOnes, 0.3f);
            sensor.makeRepetitions(goal.planPackageActionGroupNum - badOnes, 1.0f);
        }
        // When the state never leaves 2, prints where the session stopped and how many frames the
        // sensor still had, then rethrows so the test still fails.
        try {
            Waits.until(() -> state.getSportState() != 2);
        } catch (AssertionError e) {
            System.out.println("DIAG action " + day.getActionOrder() + " group " + day.getGroupOrder() + " num " + day.getCurrentNum()
                    + " frames left " + sensor.framesLeft() + " sent " + sensor.framesSent);
            throw e;
        }
    }

    @Test
    public void aWholeDayFromTheDetailScreenToFinish() throws Exception {
        // Starts from the detail screen for plan 2 with its group 1 expanded, then waits for it to
        // finish after Start.
        CurrentPlanDetailActivity detail = Robolectric.buildActivity(CurrentPlanDetailActivity.class,
                new Intent().putExtra("plan", Plan.selectByPlanId(2))).setup().get();
        ((ExpandableListView) detail.findViewById(R.id.contentListView)).expandGroup(1);
        detail.findViewById(R.id.startButton).performClick();
        Waits.until(detail::isFinishing);
        int gender = Storage.getUserinfo().getGender();
        // Each clip id from 801 to 806 and 901 to 909 must be on disk under id * 10 + gender; with
        // gender 1, clip 801 is 8011.mp4.
        for (int clip : IntStream.concat(IntStream.rangeClosed(801, 806), IntStream.rangeClosed(901, 909)).toArray()) {
            assertTrue(clip + " is on the device", new File(OssUtil.STRENGTH_OSS_VIDEO_DIR, (clip * 10 + gender) + ".mp4").isFile());
        }
        CountDownActivity countdown = next(detail, CountDownActivity.class);
        Waits.until(countdown::isFinishing);
        // The countdown finishes on its own and starts the session, which is built from that
        // intent so it gets the detail screen's extras.
        session = next(countdown, NewPlansportActivity.class);
        playsAClipOnTheDevice();
        skipWarmUp();

        // Six groups: the first has 3 poor repetitions, the others none; after each of the first
        // five the state must be 4 and the back button returns to the next group, while the sixth
        // leads straight on to the final screen.
        for (int group = 0; group < 6; group++) {
            Waits.until(() -> state.getSportState() == 2);
            playsAClipOnTheDevice();
            doGroup(group == 0 ? 3 : 0);
            if (group < 5) {
                assertEquals("rest after group " + group, 4, state.getSportState());
                session.findViewById(R.id.ButtonBackToPlanSport).performClick();
            }
        }
        // The whole spoken list is printed in the failure message; both quoted cues must be among
        // the lines spoken during the groups.
        List<String> spoken = shadowOf(speech).getSpokenTextList();
        assertTrue(spoken.toString(), spoken.contains("下蹲不充分"));
        assertTrue(spoken.toString(), spoken.contains("还剩三个，坚持一下"));
        assertEquals(1, state.getSportState());
        assertEquals("拉伸", ((TextView) session.findViewById(R.id.PlansportTextTitle)).getText().toString());
        playsAClipOnTheDevice();
        // Next on the final screen ends the session and starts NewFinishActivity, which must show
        // 6 groups and 100 in its wheel.
        session.findViewById(R.id.PlansportButtonNext).performClick();

        NewFinishActivity finish = next(session, NewFinishActivity.class);
        assertEquals("6", ((TextView) finish.findViewById(R.id.FinishTextViewGroupNum)).getText().toString());
        assertEquals("100", ((TextView) finish.findViewById(R.id.FinishTextViewNumInWheel)).getText().toString());
        finish.findViewById(R.id.FinishButtonFinish).performClick();
        Waits.until(finish::isFinishing);

        // After Finish the cursor must move to day order 1 with a nonzero time and upload flag 1,
        // and the server's progress for "trainer" must be 1.
        EditCursor cursor = new EditCursor(MyApp.get().getSharedPreferences("CursorPref", 0));
        assertEquals(1, cursor.getCursorPlanPackageOrder());
        assertTrue(cursor.getCursorTime() > 0);
        assertEquals(1, cursor.getCursorIsupload());
        assertEquals(1, server.planProgress.get("trainer").getInt("progress"));
        // Setup cleared the server's records, so the only record is this day's, with type 2 and
        // the day's name.
        RecordPackage record = RecordPackage.selectAll().get(0);
        assertEquals(2, record.getRecordPackageType());
        assertEquals("第2天 下肢", record.getRecordPackageName());
        File file = new File(OssUtil.STRENGTH_OSS_RECORDPACKAGE_DIR, String.valueOf(record.getRecordPackageId()));
        assertTrue(file.isFile());
        JSONObject sent = server.records.get("trainer").get(record.getRecordPackageId());
        assertEquals("第2天 下肢", sent.getString("record_name"));
        // The object key joins "record", the record's upload date string, the account and the
        // record id; it is polled because the file upload finishes later than the record upload.
        String key = "record/" + record.getDateStringForUpload() + "/trainer/" + record.getRecordPackageId();
        Waits.until(() -> server.objects.containsKey(key));
        // Both sides are parsed and printed again by JSONObject, so the check compares the JSON
        // content rather than raw bytes.
        assertEquals(new JSONObject(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8")).toString(),
                new JSONObject(new String(server.objects.get(key), "UTF-8")).toString());
    }

    @Test
    public void leavingEarlyWithRepetitionsShowsThemAndWithNoneSavesNothing() throws Exception {
        // First part: closing right after the warm-up, with no repetitions, ends the session with
        // no finish screen and saves no record.
        openDay(0);
        session.findViewById(R.id.PlansportButtonClose).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        assertTrue(session.isFinishing());
        assertEquals(null, shadowOf(session).getNextStartedActivity());
        assertTrue(RecordPackage.selectAll().isEmpty());
        // Destroying the first session before the second openDay keeps its threads and views from
        // mixing with the new session's.
        controller.destroy();

        // Second part: one full group, back from rest, then 5 repetitions of the second group
        // before closing; the finish screen must count 2 groups and one record must exist.
        openDay(0);
        doGroup(0);
        session.findViewById(R.id.ButtonBackToPlanSport).performClick();
        Waits.until(() -> state.getSportState() == 2);
        sensor.makeRepetitions(5, 1.0f);
        Waits.until(() -> day.getCurrentNum() == 5);
        session.findViewById(R.id.PlansportButtonClose).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        NewFinishActivity finish = next(session, NewFinishActivity.class);
        assertEquals("2", ((TextView) finish.findViewById(R.id.FinishTextViewGroupNum)).getText().toString());
        // every repetition was good: the count 0 after the first group's reset is none
        assertEquals("100", ((TextView) finish.findViewById(R.id.perfectTextViewNumInWheel)).getText().toString());
        assertEquals(1, RecordPackage.selectAll().size());
    }

    @Test
    public void musicDetailCurvesAndActionDetailsDuringAGroup() throws Exception {
        openDay(0);
        assertEquals(1, state.getIsMusicOn());
        session.findViewById(R.id.PlansportButtonMusic).performClick();
        assertEquals(0, state.getIsMusicOn());

        // About a second of real time passes before the model button is pressed.
        Thread.sleep(1100);
        session.findViewById(R.id.PlansportButtonModel).performClick();
        assertEquals(1, state.getIsGreatModel());
        // The model switch is done once GreatModelFragment is in the container; repetitions made
        // after that still count.
        Waits.until(() -> session.getFragmentManager().findFragmentById(R.id.container) instanceof GreatModelFragment);
        sensor.makeRepetitions(2, 1.0f);
        Waits.until(() -> day.getCurrentNum() == 2);

        // Repetitions made while the action details are open must not count: once the sensor has
        // sent every frame the count is still 2.
        session.findViewById(R.id.PlansportButtonDetail).performClick();
        Intent toDetails = shadowOf(session).getNextStartedActivity();
        assertEquals(NewActionDetailsActivity.class.getName(), toDetails.getComponent().getClassName());
        sensor.makeRepetitions(2, 1.0f);
        Waits.until(() -> !sensor.framesLeft());
        assertEquals(2, day.getCurrentNum());
        NewActionDetailsActivity details = Robolectric.buildActivity(NewActionDetailsActivity.class, toDetails).setup().get();
        details.findViewById(R.id.closeImg).performClick();
        // Robolectric does not return results by itself, so the details screen's result is handed
        // to the session, after which one more repetition brings the count to 3.
        shadowOf(session).receiveResult(toDetails, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        sensor.makeRepetitions(1, 1.0f);
        Waits.until(() -> day.getCurrentNum() == 3);
    }

    @Test
    public void pauseStopsTheCountingAndResumeGoesOn() throws Exception {
        openDay(0);
        // Two seconds of looper time after 2 repetitions let the session settle before Pause is
        // pressed.
        sensor.makeRepetitions(2, 1.0f);
        Waits.until(() -> day.getCurrentNum() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View pause = session.findViewById(R.id.PlansportButtonPause);
        pause.performClick();
        assertEquals(3, state.getSportState());
        // Child 1 of the pause button's parent is the word shown with it, and it must be hidden
        // once paused.
        assertFalse("the pause button's word hides with it", ((ViewGroup) pause.getParent()).getChildAt(1).isShown());
        Waits.until(() -> session.getFragmentManager().findFragmentById(R.id.container) != null);
        // Three repetitions sent while paused must leave the count at 2 once the sensor has sent
        // them all.
        sensor.makeRepetitions(3, 1.0f);
        Waits.until(() -> !sensor.framesLeft());
        assertEquals(2, day.getCurrentNum());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The pause fragment's button resumes to state 2, and the next repetition counts again,
        // bringing the count to 3.
        session.findViewById(R.id.ButtonPauseButton).performClick();
        assertEquals(2, state.getSportState());
        sensor.makeRepetitions(1, 1.0f);
        Waits.until(() -> day.getCurrentNum() == 3);
        assertFalse(session.isFinishing());
    }

    @Test
    public void closingDuringARestEndsTheSessionsThreadsAndItsCallListening() throws Exception {
        // Threads alive before the session starts, so only threads the session started are awaited
        // at the end.
        java.util.Set<Thread> before = Waits.threads();
        openDay(0);
        // A phone state broadcast is sent and the looper idled so the session's call listening is
        // running before the group starts.
        session.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        doGroup(0);
        assertEquals(4, state.getSportState());
        TelephonyManager phone = (TelephonyManager) session.getSystemService(Context.TELEPHONY_SERVICE);
        controller.pause().stop().destroy();
        // Thread.interrupted also clears the flag, so a stray interrupt from the teardown cannot
        // leak into later code on the main thread.
        assertFalse("the main thread is not interrupted", Thread.interrupted());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // A ringing call after destroy must leave the music setting at 1, as a live session would
        // change it.
        assertEquals("a call no longer reaches the closed session", 1, state.getIsMusicOn());
        // Waits until every new thread named like plansport or CountdownHandlerThread has ended.
        Waits.untilEnded(before, "plansport.*|CountdownHandlerThread");
    }
}
