package com.eldevik.utils;

import com.eldevik.wecoachData.Action;
import com.eldevik.wecoachData.ChosenAction;
import com.eldevik.wecoachSDK.Storage;

import java.util.List;

/**
 * Duration and heat of a custom group: a repetition takes 3 seconds, a timed action its seconds,
 * then its rest; heat follows the session's formulas with the user's weight and a 10 kg dumbbell.
 */
public class PlanCalculate {

    private static final int SECONDS_PER_REPETITION = 3;
    private static final int DUMBBELL_WEIGHT = 10;

    public static int calculateDuration(List<ChosenAction> list) {
        int seconds = 0;
        for (ChosenAction chosen : list) {
            seconds += (isTimed(chosen.action) ? chosen.number : chosen.number * SECONDS_PER_REPETITION) + chosen.restTime;
        }
        return seconds;
    }

    /** The heat in cal; the rest within the duration burns nothing. */
    public static int calculateCal(int durationSecond, List<ChosenAction> list) {
        int weight = Storage.getUserinfo().getWeight();
        int heat = 0;
        for (ChosenAction chosen : list) {
            float ratio = chosen.action.getActionHeatratio();
            switch (chosen.action.getActionVersion()) {
                case 1:
                    heat += (int) (chosen.number * DUMBBELL_WEIGHT * ratio);
                    break;
                case 2:
                    heat += (int) ((weight + DUMBBELL_WEIGHT) * chosen.number * ratio);
                    break;
                case 3:
                case 4:
                case 5:
                    heat += (int) (chosen.number * weight * ratio);
                    break;
                default:
                    break;
            }
        }
        return heat;
    }

    private static boolean isTimed(Action action) {
        return action.getActionVersion() == 3 || action.getActionVersion() == 4;
    }
}
