/*
 * Exercises the history tab under Robolectric: totals and chart built from local records, the day
 * list with its per-kind rows and record details, a download of records from the stub server,
 * closing the download dialog on destroy, and double back to the home screen. setUp clears this
 * account's server records and logs in, and the train helper writes each record both as a detail
 * file and as a table row keyed by its time. The static refresh flag chooses whether opening the
 * tab syncs (1) or shows only local data (0).
 */
package com.eldevik.process3history.page00history;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.Waits;
import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.process3history.page01record.RecordActivity;
import com.eldevik.stubs.Phone;
import com.eldevik.stubs.SyncServer;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.wecoachData.RecordPackageActionOss;
import com.eldevik.wecoachData.RecordPackageOss;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * Computed once when the class loads, so every test in a run shares the same "now".
     */
    private static final int NOW = (int) (System.currentTimeMillis() / 1000);
    private static final int DAY = 24 * 3600;
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = SyncServer.start();
        server.records.remove("trainer");
        Waits.logIn("trainer", "654321");
        Phone.start(MyApp.get());
    }

    /** A finished training as the sessions save it: its detail file and its row. */
    private static RecordPackageOss train(int time, int heat, String name) {
        RecordPackageOss record = new RecordPackageOss();
        record.setRecordPackageTime(time);
        record.setRecordPackageName(name);
        record.setRecordPackageType("自由锻炼".equals(name) ? 0 : 1);
        record.setRecordPackageHeat(heat);
        record.setRecordPackageDuration(600);
        RecordPackageActionOss action = new RecordPackageActionOss();
        action.setActionId(1013);
        action.setActionNum(12);
        action.setActionDuration(90);
        action.RecordPackageActionGroupOssList = new ArrayList<>();
        record.RecordPackageActionOssList = new ArrayList<>();
        record.RecordPackageActionOssList.add(action);
        // Writes the detail file first; the table row built from the record is inserted with its
        // id set to the record time.
        record.store();
        com.eldevik.wecoachData.RecordPackage row = record.getRecordPackage();
        // The id equals the time, so the row and its detail file share one key, as the fileName
        // extra checked in the download test shows.
        row.setRecordPackageId(time);
        row.insert();
        return record;
    }

    private static HistoryActivity open() {
        return Robolectric.buildActivity(HistoryActivity.class).setup().get();
    }

    private static String text(HistoryActivity history, int id) {
        return ((TextView) history.findViewById(id)).getText().toString();
    }

    private static ListView day(HistoryActivity history, int index) {
        // Builds the row view for one day and returns the inner list of that day's records.
        ListView days = history.findViewById(R.id.contentListView);
        return days.getAdapter().getView(index, null, days).findViewById(R.id.historyDetailDayListView);
    }

    @Test
    public void twoDaysOfTrainingShowInTheTotalsChartAndListAndOpen() throws Exception {
        // Flag 0 skips the sync, so only the three records inserted below are shown.
        GroundActivity.isHistoryRefreshNeeded = 0;
        train(NOW - DAY, 5000, "自由锻炼");
        train(NOW - 60, 3000, "第1天 手臂");
        train(NOW, 2000, "自由锻炼");
        HistoryActivity history = open();
        // Today holds 3000 + 2000 = 5000 heat, shown as "5", so the display is heat divided by
        // 1000.
        assertEquals("5", text(history, R.id.currentDayCalTextView));
        boolean yesterdayThisMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 1;
        // When yesterday falls in the same month, the month total is 5000 + 3000 + 2000 = 10000,
        // shown as "10", over 2 training days; on the first of the month only today's 5 and 1 day
        // count.
        assertEquals(yesterdayThisMonth ? "10" : "5", text(history, R.id.currentMonthCalTextView));
        assertEquals(yesterdayThisMonth ? "2" : "1", text(history, R.id.currentMonthDayCountTextView));
        int[] bars = BarChartFragment.kcalPerPeriod(Calendar.DAY_OF_YEAR, Calendar.getInstance());
        // Seven daily bars ending today: yesterday's 5000 and today's 5000 fill the last two as 5
        // each.
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 5, 5}, bars);

        history.findViewById(R.id.historyListFragmentButton).performClick();
        // Idling the main looper lets the fragment switch finish before the list is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView days = history.findViewById(R.id.contentListView);
        assertEquals(2, days.getAdapter().getCount());
        // Today, listed first, has two records; yesterday has one.
        assertEquals(2, day(history, 0).getAdapter().getCount());
        assertEquals(1, day(history, 1).getAdapter().getCount());
        ListView today = day(history, 0);
        // a row recycled from a record of the other kind shows what its own kind shows
        for (int i = 0; i < 2; i++) {
            // Each row is rendered over the view of the other row, to check that a recycled view
            // is reset for its new record's kind.
            View row = today.getAdapter().getView(i, today.getAdapter().getView(1 - i, null, today), today);
            boolean free = "自由锻炼".equals(((TextView) row.findViewById(R.id.recordNameTextView)).getText().toString());
            assertEquals(free, row.findViewById(R.id.recordImageView).getVisibility() == View.VISIBLE);
            assertEquals(!free, row.findViewById(R.id.progressWheel).getVisibility() == View.VISIBLE);
        }
        // Position 1 is the older of today's records, so today's list puts the newest first.
        today.performItemClick(null, 1, 1);
        Intent detail = shadowOf(history).getNextStartedActivity();
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, detail).setup().get();
        assertEquals("第1天 手臂", ((TextView) record.findViewById(R.id.recordPackageNameTextView)).getText().toString());
        assertEquals("12个", ((TextView) record.findViewById(R.id.actionNumTextView)).getText().toString());
    }

    @Test
    public void aFreshInstallDownloadsTheRecordsAndFetchesAFileWhenOpened() throws Exception {
        // Two free-training records sixty seconds apart are placed only on the server.
        int[] times = {NOW - 120, NOW - 60};
        for (int time : times) {
            server.records.computeIfAbsent("trainer", k -> new java.util.concurrent.ConcurrentHashMap<>()).put(time,
                    new JSONObject().put("record_id", time).put("record_type", 0).put("record_name", "自由锻炼")
                            .put("record_time", time).put("duration", 300).put("heat", 4000)
                            .put("achieve_ratio", 100).put("modified", NOW));
        }
        // A throwaway row computes the date part of the upload path, so the detail file's key
        // matches where the app looks for it.
        com.eldevik.wecoachData.RecordPackage probe = new com.eldevik.wecoachData.RecordPackage();
        probe.setRecordPackageTime(times[1]);
        // Only the later record has a detail file on the server.
        server.objects.put("record/" + probe.getDateStringForUpload() + "/trainer/" + times[1],
                "{\"recordPackageName\":\"自由锻炼\",\"recordPackageHeat\":4000,\"recordPackageDuration\":300,\"recordPackageActions\":[]}"
                        .getBytes("UTF-8"));
        GroundActivity.isHistoryRefreshNeeded = 1;
        HistoryActivity history = open();
        // Two downloaded records of 4000 heat each give today's total of "8".
        Waits.until(() -> "8".equals(text(history, R.id.currentDayCalTextView)));
        history.findViewById(R.id.historyListFragmentButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ListView today = day(history, 0);
        // Position 0 is the later record; its file can be fetched, so the record screen starts
        // with that record's time as fileName.
        today.performItemClick(null, 0, 0);
        Waits.until(() -> shadowOf(history).peekNextStartedActivity() != null);
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(String.valueOf(times[1]), detail.getStringExtra("fileName"));

        // The earlier record has no file on the server, so opening it shows a failure toast and
        // the history screen stays open.
        today.performItemClick(null, 1, 1);
        Waits.until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(history.isFinishing());
    }

    @Test
    public void leavingDuringTheDownloadClosesItsDialog() {
        GroundActivity.isHistoryRefreshNeeded = 1;
        // Built without setup so the sync's download dialog is still showing when the screen is
        // destroyed.
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class).create().start().resume();
        Dialog download = ShadowDialog.getLatestDialog();
        history.destroy();
        // Destroying the screen must close the dialog.
        assertFalse(download.isShowing());
    }

    @Test
    public void backTwiceGoesToTheHomeScreen() {
        GroundActivity.isHistoryRefreshNeeded = 0;
        HistoryActivity history = open();
        // The first back press only shows the toast; a second press starts the home intent.
        history.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        history.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        // Going home starts the launcher's main action but does not finish the history screen.
        assertFalse(history.isFinishing());
    }
}
