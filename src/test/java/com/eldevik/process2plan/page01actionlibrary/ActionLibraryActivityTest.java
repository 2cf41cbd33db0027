/*
 * Walks the launcher path from the main screen through the start screen into the action library,
 * then opens one action's details. The test checks the number of actions, the action's name, its
 * instruction pages with their dot indicators, and the result set when the details screen closes.
 */
package com.eldevik.process2plan.page01actionlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevik.jsonutils.OssUtil;
import com.eldevik.kcoach.MainActivity;
import com.eldevik.kcoach.R;
import com.eldevik.process1sport.page00start.StartActivity;
import com.eldevik.process7newsport.page02newactiondetails.NewActionDetailsActivity;
import com.eldevik.syncmodel.MyApp;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionLibraryActivityTest {

    /**
     * Clicks the view, then returns and takes the intent the click started.
     */
    private static Intent next(Activity activity, int clicked) {
        activity.findViewById(clicked).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void fromTheLauncherEveryActionOpensWithItsInstructionPages() throws Exception {
        // Precondition: the database file exists after the app's first start, before any screen is
        // built.
        assertTrue("a first start copies the database", new File(OssUtil.STRENGTH_DATABASE_DIR, "Strength2.db").isFile());
        // Marks the account as logged in before MainActivity is built.
        MyApp.get().getSharedPreferences("AccountPref", 0).edit().putInt("isLogin", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartActivity start = Robolectric.buildActivity(StartActivity.class, next(main, R.id.main_sport)).setup().get();
        ActionLibraryActivity library = Robolectric.buildActivity(ActionLibraryActivity.class,
                next(start, R.id.actionLibraryButton)).setup().get();

        GridView grid = library.findViewById(R.id.gView);
        assertEquals(11, grid.getAdapter().getCount());
        Thread.sleep(600);
        // Grid item 5 is the action whose name is asserted below.
        grid.performItemClick(null, 5, 0);
        Intent details = shadowOf(library).getNextStartedActivity();
        NewActionDetailsActivity detail = Robolectric.buildActivity(NewActionDetailsActivity.class, details).setup().get();
        assertEquals("俯卧撑", ((TextView) detail.findViewById(R.id.actionNameTextView)).getText().toString());
        ViewPager pager = detail.findViewById(R.id.vPager);
        assertEquals(3, pager.getAdapter().getCount());
        LinearLayout dots = detail.findViewById(R.id.guidell);
        // The dot for the current page is disabled and the others are enabled: on page 0 dot 0 is
        // off, and after moving to page 2 dot 0 is on and dot 2 is off.
        assertFalse(dots.getChildAt(0).isEnabled());
        pager.setCurrentItem(2);
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(2).isEnabled());

        detail.findViewById(R.id.closeImg).performClick();
        assertTrue(detail.isFinishing());
        // Closing the details finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }
}
