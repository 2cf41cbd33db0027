/*
 * Tests how StartActivityModel, built from the CursorPref preferences, picks the plan day to show.
 * withCursor stores a plan id, a cursor time, a day order and action order 2 through EditCursor,
 * then builds the model, so each model reads exactly what was just stored. The cases are no plan,
 * a cursor from today versus yesterday, an order past the last day, and a switch to another plan
 * id.
 */
package com.eldevik.process1sport.page00start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.eldevik.syncmodel.MyApp;
import com.eldevik.wecoachData.EditCursor;
import com.eldevik.wecoachData.Plan;
import com.eldevik.wecoachData.PlanPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityModelTest {

    /**
     * Seconds, the unit passed to setCursorTime. YESTERDAY is exactly 24 hours earlier.
     */
    private static final int NOW = (int) (System.currentTimeMillis() / 1000);
    private static final int YESTERDAY = NOW - 24 * 3600;

    private static StartActivityModel withCursor(int planId, int time, int order) {
        SharedPreferences pref = MyApp.get().getSharedPreferences("CursorPref", 0);
        EditCursor cursor = new EditCursor(pref);
        cursor.setCursorPlanId(planId);
        cursor.setCursorTime(time);
        cursor.setCursorPlanPackageOrder(order);
        // The action order is fixed at 2 so the tests can see whether the model keeps it (same
        // day) or resets it to 0 (next day).
        cursor.setCursorPlanPackageActionOrder(2);
        cursor.store(pref);
        return new StartActivityModel(MyApp.get());
    }

    @Test
    public void noPlanIsNotValid() {
        // Plan id 0 counts as having no plan.
        assertFalse(withCursor(0, 0, 0).isValidate());
    }

    @Test
    public void theCursorPicksTheDay() {
        StartActivityModel first = withCursor(1, 0, 0);
        // Cursor time 0 with order 0 shows day 0 with progress 0.
        assertEquals(0, first.getaPlanPackage().planPackageOrder);
        assertEquals(0, first.getProgress());

        // A cursor time of now with order 1 stays on day 1 and keeps action order 2. The label
        // reads 2/4 because plan 1 has four days.
        StartActivityModel sameDay = withCursor(1, NOW, 1);
        assertEquals(1, sameDay.getaPlanPackage().planPackageOrder);
        assertEquals(2, sameDay.getaPlanPackageActionOrder());
        assertEquals("2/4天", sameDay.getPlaninfo());

        // A cursor from yesterday at order 1 moves on to day 2 and restarts the action order at 0.
        StartActivityModel nextDay = withCursor(1, YESTERDAY, 1);
        assertEquals(2, nextDay.getaPlanPackage().planPackageOrder);
        assertEquals(0, nextDay.getaPlanPackageActionOrder());
    }

    @Test
    public void anOrderPastTheLastDayResetsTheCursor() {
        // Yesterday at order 3 would move on to 4, past plan 1's last index of 3. The model falls
        // back to day 0 and writes order 0 and time 0 back to CursorPref.
        StartActivityModel model = withCursor(1, YESTERDAY, 3);
        assertEquals(0, model.getaPlanPackage().planPackageOrder);
        EditCursor stored = new EditCursor(MyApp.get().getSharedPreferences("CursorPref", 0));
        assertEquals(0, stored.getCursorPlanPackageOrder());
        assertEquals(0, stored.getCursorTime());
    }

    @Test
    public void aChangedPlanIdReplacesTheStoredPlan() {
        // Building the model for plan 1 stores plan 1's four days.
        withCursor(1, 0, 0);
        assertEquals(4, PlanPackage.selectByPlanId(1).size());
        // Switching to plan 2 replaces the stored plan. Plan 1's days are gone, and plan 2's three
        // days are stored.
        StartActivityModel model = withCursor(2, 0, 0);
        assertEquals(2, Plan.selectPlan().getPlanId());
        assertEquals("徒手减脂塑形", model.getPlanname());
        assertTrue(PlanPackage.selectByPlanId(1).isEmpty());
        assertEquals(3, PlanPackage.selectByPlanId(2).size());
    }
}
