/*
 * Walks the sport tab's start screen through choosing a plan and reading it back. With no plan,
 * tapping the plan area starts GoalActivity. Picking its first list item and cycling the start
 * screen through pause and resume shows that plan at 0 of 4 days. Setting cursorTime to now and
 * resuming again moves the progress to 1 of 4 and the next date two days ahead. A tap on the plan
 * area then opens CurrentPlanDetailActivity with plan 1 as a parcelable extra.
 */
package com.eldevik.process1sport.page00start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.kcoach.R;
import com.eldevik.process2plan.page03currentplandetail.CurrentPlanDetailActivity;
import com.eldevik.process5recommend.page3goal.GoalActivity;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.utils.AWDateUtils;
import com.eldevik.wecoachData.Plan;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private static String text(StartActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sportTabOffersThePlanChoiceThenShowsTheChosenPlansDay() {
        // The controller is kept so that the same start screen can be paused and resumed after
        // state changes made elsewhere.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = controller.get();
        assertEquals("选择一个训练计划", text(start, R.id.tv_plan_name));
        start.findViewById(R.id.rl_plan_content).performClick();
        Intent choice = shadowOf(start).getNextStartedActivity();
        assertEquals(GoalActivity.class.getName(), choice.getComponent().getClassName());

        // GoalActivity is built from the exact intent the start screen sent, extras included.
        GoalActivity goal = Robolectric.buildActivity(GoalActivity.class, choice).setup().get();
        ListView plans = goal.findViewById(R.id.GoalSettingView);
        plans.performItemClick(null, 0, 0);
        // The chosen plan's title is expected only after the screen has gone through pause and
        // resume.
        controller.pause().resume();
        assertEquals("哑铃增肌入门", text(start, R.id.tv_plan_name));
        assertEquals("0/4天", text(start, R.id.tv_plan_progress_for_days));

        // With the cursor time set to the current second, the next resume shows 1/4 days and moves
        // the shown date.
        MyApp.get().getSharedPreferences("CursorPref", 0).edit()
                .putInt("cursorTime", (int) (System.currentTimeMillis() / 1000)).commit();
        controller.pause().resume();
        assertEquals("1/4天", text(start, R.id.tv_plan_progress_for_days));
        // The expected date is today plus two days, formatted with the same AWDateUtils call the
        // screen's text is compared against.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, 2);
        assertEquals(AWDateUtils.tranDate2MonthDayStr(next.getTime()), text(start, R.id.tv_plan_date));

        // Now that a plan exists, the same tap opens the plan's detail screen instead of the plan
        // choice.
        start.findViewById(R.id.rl_plan_content).performClick();
        Intent detail = shadowOf(start).getNextStartedActivity();
        assertEquals(CurrentPlanDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, ((Plan) detail.getParcelableExtra("plan")).getPlanId());
    }
}
