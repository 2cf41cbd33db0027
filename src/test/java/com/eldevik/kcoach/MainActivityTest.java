/*
 * Marks the account as logged in, launches MainActivity and checks that its tab group holds
 * exactly four radio buttons with the expected ids and labels, in order.
 */
package com.eldevik.kcoach;

import static org.junit.Assert.assertEquals;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eldevik.syncmodel.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsItsFourTabs() {
        // With isLogin at 1 the launcher does not finish into the login screen, as
        // LoginActivityTest shows it doing otherwise. commit writes the value before the activity
        // is built.
        MyApp.get().getSharedPreferences("AccountPref", 0).edit().putInt("isLogin", 1).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup tabs = activity.findViewById(R.id.main_tab_group);
        assertEquals(4, tabs.getChildCount());
        String[] names = {"运动", "计划", "历史", "设置"};
        int[] ids = {R.id.main_sport, R.id.main_plan, R.id.main_history, R.id.main_set};
        for (int i = 0; i < 4; i++) {
            RadioButton tab = (RadioButton) tabs.getChildAt(i);
            assertEquals(ids[i], tab.getId());
            assertEquals(names[i], tab.getText().toString());
        }
    }
}
