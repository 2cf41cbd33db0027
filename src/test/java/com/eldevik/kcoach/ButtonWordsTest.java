/*
 * Checks, for each layout in SCREENS, that every listed button sits in a frame whose second child
 * is a visible, non-empty TextView that does not take clicks. The test inflates each layout with a
 * bare Robolectric activity as the context, then finds each button by id. It climbs to the
 * button's parent and inspects the child at index 1.
 */
package com.eldevik.kcoach;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonWordsTest {

    /** Each screen's layout, then its buttons whose art is a placeholder. */
    private static final int[][] SCREENS = {
            {R.layout.activity_new_plansport, R.id.PlansportButtonClose, R.id.PlansportButtonConnect,
                    R.id.PlansportButtonMusic, R.id.PlansportButtonDetail, R.id.PlansportButtonModel,
                    R.id.PlansportButtonPause, R.id.PlansportButtonNext},
            {R.layout.activity_free_sport, R.id.FreeSportButtonClose, R.id.FreeSportButtonConnect,
                    R.id.FreeSportButtonMusic, R.id.FreeSportButtonDetail, R.id.FreeSportButtonModel},
            {R.layout.activity_history_history, R.id.barChartFragmentButton, R.id.historyListFragmentButton},
            {R.layout.activity_new_action_details, R.id.closeImg},
            {R.layout.activity_plan_planselect, R.id.actionLibraryButton},
            {R.layout.activity_action_library, R.id.imageButton1},
            {R.layout.activity_chosen_action, R.id.back_Button},
            {R.layout.activity_custom_package, R.id.back_Button, R.id.actionButton},
            {R.layout.activity_import_plan, R.id.back_Button},
            {R.layout.activity_current_plan_detail, R.id.backButton},
            {R.layout.activity_training_plan_detail, R.id.backButton},
            {R.layout.activity_new_finish, R.id.FinishButtonStar1, R.id.FinishButtonStar2, R.id.FinishButtonStar3},
            {R.layout.fragment_pause, R.id.ButtonPauseButton},
    };

    @Test
    public void everyButtonWithPlaceholderArtShowsAWordThatTakesNoClicks() {
        // A plain Activity is enough here, since it only supplies the context for the inflater and
        // the resources used to name ids.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int[] screen : SCREENS) {
            // Inflating with a null parent returns the layout's own root, so the lookups below
            // search only this screen.
            View root = LayoutInflater.from(activity).inflate(screen[0], null);
            for (int i = 1; i < screen.length; i++) {
                // The entry name, such as back_Button, labels each failing assertion. back_Button
                // appears in three layouts, so the failure message alone does not say which screen
                // failed.
                String name = activity.getResources().getResourceEntryName(screen[i]);
                // The cast requires the button's parent to be a ViewGroup. An id missing from the
                // layout makes findViewById return null, so this line throws instead of failing an
                // assertion.
                ViewGroup frame = (ViewGroup) root.findViewById(screen[i]).getParent();
                // Only position 1 is checked. A frame with a single child returns null here, and
                // the next line then throws.
                TextView word = (TextView) frame.getChildAt(1);
                assertTrue(name, word.getVisibility() == View.VISIBLE && word.getText().length() > 0);
                assertFalse(name, word.isClickable());
            }
        }
    }
}
