/*
 * Checks PlanpackageModel on day 1 of plan 1 directly: how updateActionInfo turns counts into one
 * saved record and its summary, how carryBit and changeActionInfoWhenNext walk through groups and
 * actions, and how NewFinishActivity keeps the cursor on the last day.
 */
package com.eldevik.process7newsport.page00newplansport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;
import android.widget.TextView;

import com.eldevik.Waits;
import com.eldevik.jsonData.PlanData;
import com.eldevik.jsonData.PlanMo;
import com.eldevik.kcoach.R;
import com.eldevik.process7newsport.page01newfinish.NewFinishActivity;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.wecoachData.EditCursor;
import com.eldevik.wecoachData.RecordPackage;
import com.eldevik.wecoachData.RecordPackageOss;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanpackageModelTest {

    /**
     * Plan 1 is loaded once and shared by all tests; the tests only read it.
     */
    private static final PlanMo PLAN = PlanData.getDataModel(1).Plan;

    @Test
    public void aGroupAddsItsHeatAndItsShareOfTheDay() {
        // day 1: curls 3x12 (version 1, ratio 5), triceps 3x12, push-ups 2x10: 8 groups
        PlanpackageModel day = new PlanpackageModel(PLAN.PlanPackage.get(0), 0);
        // Worked numbers: 6 repetitions give heat 6 * 10 * 5 = 300; achievement is 100 / 8 groups
        // * 6 / 12 = 6.25; the perfect ratio is 3 good of 3 + 1 = 0.75.
        day.setGoodAction(3);
        day.setBadAction(1);
        day.setCurrentNum(6);
        day.updateActionInfo(MyApp.get());
        RecordPackage record = RecordPackage.selectAll().get(0);
        assertEquals(6 * 10 * 5, record.getRecordPackageHeat());
        assertEquals(100f / 8 * 6 / 12, record.getRecordPackageAchieveration(), 0.001);
        assertEquals(0.75f, day.getaRecordPackageOss().getRecordPackagePerfectratio(), 0.001);
        // The record's id equals the summary's time, which ties the summary to its record.
        assertEquals(record.getRecordPackageId(), day.getaRecordPackageOss().getRecordPackageTime());

        // handed on in a parcel between the groups
        Parcel parcel = Parcel.obtain();
        // The parcel round trip keeps the record link, so the second group updates the same record
        // instead of adding one.
        parcel.writeParcelable(day, 0);
        parcel.setDataPosition(0);
        day = parcel.readParcelable(PlanpackageModel.class.getClassLoader());
        // After 12 more repetitions: heat 18 * 10 * 5 = 900 and achievement 100 / 8 * (0.5 + 1) =
        // 18.75, from 2 analysed groups in 1 record.
        day.setCurrentNum(12);
        day.updateActionInfo(MyApp.get());
        record = RecordPackage.selectAll().get(0);
        assertEquals(18 * 10 * 5, record.getRecordPackageHeat());
        assertEquals(100f / 8 * (6f / 12 + 1), record.getRecordPackageAchieveration(), 0.001);
        assertEquals(2, day.getaRecordPackageOss().analyseGroupCount());
        assertEquals(1, RecordPackage.selectAll().size());
    }

    @Test
    public void groupsThenActionsFollowInOrderAndNextSkipsTheRestOfAnAction() {
        PlanpackageModel day = new PlanpackageModel(PLAN.PlanPackage.get(0), 0);
        // Each carryBit moves to the next group, so two calls reach group 2 of action 0; the third
        // wraps to group 0 of action 1 since curls have 3 groups.
        day.carryBit();
        day.carryBit();
        assertEquals(0, day.getActionOrder());
        assertEquals(2, day.getGroupOrder());
        day.carryBit();
        assertEquals(1, day.getActionOrder());
        assertEquals(0, day.getGroupOrder());
        // changeActionInfoWhenNext(true) jumps to the next action whatever groups remain, here
        // action 2 with id 1013; a second jump passes the last action and marks the day finished.
        day.changeActionInfoWhenNext(true);
        assertEquals(2, day.getActionOrder());
        assertEquals(1013, day.getCurrentAction().getActionId());
        day.changeActionInfoWhenNext(true);
        assertTrue(day.isAllActionFinish());
    }

    @Test
    public void finishingTheLastDayKeepsItAsTheCursorsDay() {
        RecordPackageOss oss = new RecordPackageOss();
        oss.setRecordPackageType(2);
        // The summary's time is the current time in seconds.
        oss.setRecordPackageTime((int) (System.currentTimeMillis() / 1000));
        Intent intent = new Intent().putExtra("aRecordPackageOss", oss).putExtra("plan_data_mo", PLAN)
                .putExtra("plan_package_mo", PLAN.PlanPackage.get(3));
        NewFinishActivity finish = Robolectric.buildActivity(NewFinishActivity.class, intent).setup().get();
        assertEquals("恭喜您已经完成本次训练计划！",
                ((TextView) finish.findViewById(R.id.FinishTextViewCongratulation)).getText().toString());
        finish.findViewById(R.id.FinishButtonFinish).performClick();
        Waits.until(finish::isFinishing);
        EditCursor cursor = new EditCursor(MyApp.get().getSharedPreferences("CursorPref", 0));
        assertEquals(3, cursor.getCursorPlanPackageOrder());
        assertFalse(cursor.getCursorTime() == 0);
    }
}
