/*
 * Runs the free-training screens end to end: the action library, the countdown, the session fed by
 * WeCoachSensor reps, and the finish screen. Before each test a SyncServer starts, the trainer
 * logs in and Phone starts. next checks and builds whichever activity the previous one started.
 * train chains a pick, the countdown and a session of good then bad reps, then closes through the
 * confirmation dialog. Other tests cover the voice coach setting, the session's controls, a phone
 * without Bluetooth, closing with no reps, and the network warnings before a download.
 */
package com.eldevik.process1sport.page06freesport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.GridView;
import android.widget.TextView;

import com.eldevik.Waits;
import com.eldevik.jsonutils.OssUtil;
import com.eldevik.kcoach.R;
import com.eldevik.process1sport.page04freeactionlibrary.FreeActionLibraryActivity;
import com.eldevik.process1sport.page05freecountdown.FreeCountDownActivity;
import com.eldevik.process1sport.page07freefinish.FreeFinishActivity;
import com.eldevik.stubs.Phone;
import com.eldevik.stubs.SyncServer;
import com.eldevik.stubs.WeCoachSensor;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.wecoachData.Action;
import com.eldevik.wecoachData.RecordPackage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FreeTrainingTest {

    private SyncServer server;
    private WeCoachSensor sensor;

    @Before
    public void setUp() throws Exception {
        server = SyncServer.start();
        // Clearing the trainer's records means that server.records.get("trainer") later holds only
        // this test's upload.
        server.records.remove("trainer");
        Waits.logIn("trainer", "654321");
        // The returned sensor is what later emits repetitions into the running session.
        sensor = Phone.start(MyApp.get());
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start
        // in turn.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new activity is built from the exact started intent, extras included.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static FreeActionLibraryActivity library(Bundle extras) {
        // The extras are copied onto a new intent, and an empty Bundle gives a library with no
        // extras.
        return Robolectric.buildActivity(FreeActionLibraryActivity.class, new Intent().putExtras(extras)).setup().get();
    }

    private static void pick(FreeActionLibraryActivity library, int position) throws Exception {
        // Waits 600 ms before the click. performItemClick receives the same number as both
        // position and id.
        Thread.sleep(600);
        ((GridView) library.findViewById(R.id.gView)).performItemClick(null, position, position);
    }

    /** Picks the action, counts down and trains: good ones, then bad ones; closes on the finish screen. */
    private FreeFinishActivity train(FreeActionLibraryActivity library, int position, int good, int bad) throws Exception {
        pick(library, position);
        // The library finishes once the pick is handled, and only then is the countdown built from
        // the intent it started.
        Waits.until(library::isFinishing);
        FreeCountDownActivity countdown = next(library, FreeCountDownActivity.class);
        // The countdown finishes by itself, and the intent it started opens the session.
        Waits.until(countdown::isFinishing);
        ActivityController<FreeSportActivity> controller = Robolectric.buildActivity(FreeSportActivity.class,
                shadowOf(countdown).getNextStartedActivity()).setup();
        FreeSportActivity session = controller.get();
        Phone.speechReady();
        // Advancing the main looper by two seconds runs the main-thread tasks due in that span
        // before any reps arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Quality 1.0 produces good reps and 0.3 bad ones, matching the Good and Bad counts
        // checked on the finish screen.
        sensor.makeRepetitions(good, 1.0f);
        sensor.makeRepetitions(bad, 0.3f);
        TextView clock = session.findViewById(R.id.TextCountTime);
        // The test waits until the model has counted every rep, so closing cannot cut off frames
        // still in flight.
        Waits.until(() -> session.getaFreeSportActivityModel().getsportnum() == good + bad);
        assertTrue(clock.getText().toString().matches("\\d\\d:\\d\\d"));
        session.findViewById(R.id.FreeSportButtonClose).performClick();
        // Close opens a confirmation dialog, and its OK button ends the session and starts the
        // finish screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        FreeFinishActivity finish = next(session, FreeFinishActivity.class);
        // The session's lifecycle is ended before a later train call starts a new session.
        controller.destroy();
        return finish;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pickTrainFinishAndContinueWithASecondActionIntoTheSameRecord() throws Exception {
        FreeFinishActivity finish = train(library(new Bundle()), 0, 2, 1);
        // Three reps in total: two good at 1.0 and one bad at 0.3.
        assertEquals("3", text(finish, R.id.freeFinishWholeNum));
        assertEquals("2", text(finish, R.id.GoodActionNum));
        assertEquals("1", text(finish, R.id.BadActionNum));
        // Picking position 0 downloaded clip 10010.mp4.
        assertTrue(new File(OssUtil.STRENGTH_OSS_VIDEO_DIR, "10010.mp4").isFile());
        RecordPackage record = RecordPackage.selectAll().get(0);
        assertEquals(0, record.getRecordPackageType());
        // The record's JSON file is named by the record id, and after one action it holds one
        // entry.
        File file = new File(OssUtil.STRENGTH_OSS_RECORDPACKAGE_DIR, String.valueOf(record.getRecordPackageId()));
        assertEquals(1, new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("recordPackageActions").length());

        // Continue leads back to the library, and the second session adds to the same record
        // instead of creating another.
        finish.findViewById(R.id.FinishButtonContinue).performClick();
        FreeActionLibraryActivity again = next(finish, FreeActionLibraryActivity.class);
        // Position 5 is action 1013, as the check below confirms. Its four good reps give a total
        // of 4 on the finish screen, which counts only this action.
        FreeFinishActivity second = train(again, 5, 4, 0);
        assertEquals("4", text(second, R.id.freeFinishWholeNum));
        assertEquals(1, RecordPackage.selectAll().size());
        JSONObject stored = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(2, stored.getJSONArray("recordPackageActions").length());
        assertEquals(1013, stored.getJSONArray("recordPackageActions").getJSONObject(1).getInt("actionId"));

        // Finish uploads the record. Its name reaches server.records, and the file appears under
        // record/<day>/trainer/<id>.
        second.findViewById(R.id.FinishButtonFinish).performClick();
        Waits.until(second::isFinishing);
        assertEquals("自由锻炼", server.records.get("trainer").get(record.getRecordPackageId()).getString("record_name"));
        String key = "record/" + record.getDateStringForUpload() + "/trainer/" + record.getRecordPackageId();
        Waits.until(() -> server.objects.containsKey(key));
    }

    @Test
    public void withTheVoiceCoachOffNoCueIsSpoken() throws Exception {
        // coach 0 in UserinfoPref switches the voice coach off.
        MyApp.get().getSharedPreferences("UserinfoPref", 0).edit().putInt("coach", 0).commit();
        // The session is opened directly with an Action parcelable, skipping the library and the
        // countdown.
        Intent intent = new Intent().putExtra("action", (android.os.Parcelable) Action.selectByActionId(1001));
        FreeSportActivity session = Robolectric.buildActivity(FreeSportActivity.class, intent).setup().get();
        TextToSpeech speech = Phone.speechReady();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The bad reps here produce a cue when the coach is on, as the next test shows. With the
        // coach off the spoken list stays empty.
        sensor.makeRepetitions(2, 0.3f);
        sensor.makeRepetitions(3, 1.0f);
        Waits.until(() -> session.getaFreeSportActivityModel().getsportnum() == 5);
        // The spoken list is also the assertion message, so any cue that is spoken appears in the
        // failure.
        assertTrue(shadowOf(speech).getSpokenTextList().toString(), shadowOf(speech).getSpokenTextList().isEmpty());
    }

    @Test
    public void musicDetailCurvesAndActionDetailsDuringTraining() throws Exception {
        Intent intent = new Intent().putExtra("action", (android.os.Parcelable) Action.selectByActionId(1013));
        // A snapshot of the live threads, used at the end to wait until any new thread named
        // CountdownHandlerThread has ended.
        java.util.Set<Thread> before = Waits.threads();
        ActivityController<FreeSportActivity> controller = Robolectric.buildActivity(FreeSportActivity.class, intent).setup();
        FreeSportActivity session = controller.get();
        TextToSpeech speech = Phone.speechReady();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Music is toggled during the session. After destroy, the stored isMusicOn must be false.
        session.findViewById(R.id.FreeSportButtonMusic).performClick();
        session.findViewById(R.id.FreeSportButtonModel).performClick();
        // The model button puts GreatModelFragment into the container, and the test waits for it
        // because the swap is not immediate.
        Waits.until(() -> session.getFragmentManager().findFragmentById(R.id.container) instanceof
                com.eldevik.process1sport.page02plansport.greatview.GreatModelFragment);
        sensor.makeRepetitions(2, 0.3f);
        Waits.until(() -> session.getaFreeSportActivityModel().getsportnum() == 2);
        // Two bad reps with the coach on must produce this spoken cue.
        assertTrue(shadowOf(speech).getSpokenTextList().toString(), shadowOf(speech).getSpokenTextList().contains("下降不充分"));

        // Details starts NewActionDetailsActivity. While it is open, the two reps sent below do
        // not count, so the total stays at 2.
        session.findViewById(R.id.FreeSportButtonDetail).performClick();
        Intent toDetails = shadowOf(session).getNextStartedActivity();
        sensor.makeRepetitions(2, 1.0f);
        // Waiting until the sensor has no frames left makes the unchanged count meaningful.
        Waits.until(() -> !sensor.framesLeft());
        assertEquals(2, session.getaFreeSportActivityModel().getsportnum());
        com.eldevik.process7newsport.page02newactiondetails.NewActionDetailsActivity details = Robolectric.buildActivity(
                com.eldevik.process7newsport.page02newactiondetails.NewActionDetailsActivity.class, toDetails).setup().get();
        details.findViewById(R.id.closeImg).performClick();
        // Robolectric does not deliver activity results by itself, so the details result is fed
        // back by hand. After that, reps count again and the total reaches 3.
        shadowOf(session).receiveResult(toDetails, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        sensor.makeRepetitions(1, 1.0f);
        Waits.until(() -> session.getaFreeSportActivityModel().getsportnum() == 3);
        controller.pause().stop().destroy();
        assertFalse("music was switched off", MyApp.get().getSharedPreferences("WeCoachPref", 0).getBoolean("isMusicOn", true));
        Waits.untilEnded(before, "CountdownHandlerThread");
    }

    @Test
    public void theCountdownOpensOnAPhoneWithoutBluetooth() {
        // With no Bluetooth adapter, the countdown must still open instead of finishing at once.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Intent intent = new Intent().putExtra("action", (android.os.Parcelable) Action.selectByActionId(1013));
        FreeCountDownActivity countdown = Robolectric.buildActivity(FreeCountDownActivity.class, intent).setup().get();
        assertFalse(countdown.isFinishing());
    }

    @Test
    public void closingWithoutRepetitionsSavesNothing() throws Exception {
        Intent intent = new Intent().putExtra("action", (android.os.Parcelable) Action.selectByActionId(1001));
        FreeSportActivity session = Robolectric.buildActivity(FreeSportActivity.class, intent).setup().get();
        session.findViewById(R.id.FreeSportButtonClose).performClick();
        // Confirming close with zero reps finishes the session without a finish screen and without
        // a record.
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        assertTrue(session.isFinishing());
        assertEquals(null, shadowOf(session).getNextStartedActivity());
        assertTrue(RecordPackage.selectAll().isEmpty());
    }

    @Test
    public void withoutWiFiTheWarningsShowAndCancelStopsTheDownload() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) MyApp.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, picking a clip shows the data-connection warning, whose OK is
        // pressed before the network changes.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FreeActionLibraryActivity library = library(new Bundle());
        pick(library, 1);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(MyApp.get().getString(R.string.download_network_with_wifi_data_connection),
                ((TextView) warning.findViewById(R.id.diglogueTextHint)).getText().toString());
        warning.findViewById(R.id.okButton).performClick();

        // Once a mobile network is connected, the warning switches to the Wi-Fi text, and OK
        // starts the download with a progress dialog.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        pick(library, 1);
        warning = ShadowDialog.getLatestDialog();
        assertEquals(MyApp.get().getString(R.string.download_network_with_wifi),
                ((TextView) warning.findViewById(R.id.diglogueTextHint)).getText().toString());
        warning.findViewById(R.id.okButton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Cancel closes the progress dialog. The sleep and the looper idle then let any late
        // completion run, and the library must neither finish nor start the countdown.
        progress.findViewById(R.id.ButtonCancel).performClick();
        Waits.until(() -> !progress.isShowing());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(library.isFinishing());
        assertEquals(null, shadowOf(library).getNextStartedActivity());
    }
}
