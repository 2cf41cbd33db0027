/*
 * Maps a plan or group id to a drawable, with one set of pictures for list cards and a parallel
 * set for detail screens. Both public methods go through pick. pick tries the plan range first,
 * then the group range, and otherwise returns the custom picture it is given.
 */
package com.eldevik.utils;

import com.eldevik.kcoach.R;

/**
 * The pictures of plans (ids 1-6) and public training groups (ids 101-106); any other id, such as a
 * custom group's, gets the custom picture.
 */
public class PlanPictureUtil {

    /**
     * Index i holds the picture for plan id i+1. The list and detail arrays share one order, so an
     * id gets matching pictures on both screens.
     */
    private static final int[] PLAN = {R.drawable.plan_bg_0_1, R.drawable.plan_bg_0_2, R.drawable.plan_bg_0_3,
            R.drawable.plan_bg_1_1, R.drawable.plan_bg_1_2, R.drawable.plan_bg_1_3};
    private static final int[] GROUP = {R.drawable.plan_bg_seven_minutes, R.drawable.plan_bg_abdomen,
            R.drawable.plan_bg_arm_strengthen, R.drawable.plan_bg_leg_strengthen,
            R.drawable.plan_bg_pecs_strengthen, R.drawable.plan_bg_shoulder};
    private static final int[] PLAN_DETAIL = {R.drawable.plan_detail_bg_0_1, R.drawable.plan_detail_bg_0_2,
            R.drawable.plan_detail_bg_0_3, R.drawable.plan_detail_bg_1_1, R.drawable.plan_detail_bg_1_2,
            R.drawable.plan_detail_bg_1_3};
    private static final int[] GROUP_DETAIL = {R.drawable.plan_detail_bg_seven_minutes,
            R.drawable.plan_detail_bg_abdomen, R.drawable.plan_detail_bg_arm_strengthen,
            R.drawable.plan_detail_bg_leg_strengthen, R.drawable.plan_detail_bg_pecs_strendthen,
            R.drawable.plan_detail_bg_shoulder};

    public static int getPlanPictureResourceIdForPlan(int id) {
        return pick(id, PLAN, GROUP, R.drawable.plan_bg_custom);
    }

    public static int getPlanPictureResourceIdForDetail(int id) {
        return pick(id, PLAN_DETAIL, GROUP_DETAIL, R.drawable.plan_detail_bg_custom);
    }

    /**
     * Each range follows its array's length, so adding a picture extends the ids that are
     * accepted. Example: id 3 gives plans[2], id 104 gives groups[3], and ids 0, 7 or 107 give the
     * custom picture.
     */
    private static int pick(int id, int[] plans, int[] groups, int custom) {
        if (id >= 1 && id <= plans.length) {
            return plans[id - 1];
        }
        if (id >= 101 && id < 101 + groups.length) {
            return groups[id - 101];
        }
        return custom;
    }
}
