/*
 * Checks PlanCalculate's duration and calorie sums under Robolectric on one group of three chosen
 * actions, each built around an action looked up by its id.
 */
package com.eldevik.utils;

import static org.junit.Assert.assertEquals;

import com.eldevik.wecoachData.Action;
import com.eldevik.wecoachData.ChosenAction;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanCalculateTest {

    /**
     * Builds a ChosenAction from Action.selectByActionId, so every id used below must already be
     * among the stored actions.
     */
    private static ChosenAction chosen(int actionId, int number, int rest) {
        ChosenAction chosen = new ChosenAction();
        chosen.action = Action.selectByActionId(actionId);
        chosen.number = number;
        chosen.restTime = rest;
        return chosen;
    }

    @Test
    public void repetitionsTakeThreeSecondsTimedActionsTheirSecondsAndHeatFollowsEachVersion() {
        // curl (version 1, ratio 5), squat (version 2, ratio 0.3), plank (version 3, ratio 0.1); weight 60
        List<ChosenAction> group = Arrays.asList(chosen(1001, 12, 30), chosen(1014, 10, 20), chosen(1015, 40, 30));
        // Expected 186: 36 + 30 + 30 + 20 + 40 + 30, with each action's rest time added after it.
        assertEquals(12 * 3 + 30 + 10 * 3 + 20 + 40 + 30, PlanCalculate.calculateDuration(group));
        // Expected 1050: 600 + 210 + 240. The middle term is integer arithmetic, 2100 / 10.
        assertEquals(12 * 10 * 5 + (60 + 10) * 10 * 3 / 10 + 40 * 60 / 10, PlanCalculate.calculateCal(0, group));
    }
}
