/*
 * Opens the login screen and closes itself unless the account is logged in, else shows the four
 * tabs. Each tab click starts the screen of that tab.
 */
package com.eldevik.kcoach;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.eldevik.process0login.page1login.LoginActivity;
import com.eldevik.process1sport.page00start.StartActivity;
import com.eldevik.process2plan.page00planselect.PlanSelectActivity;
import com.eldevik.process3history.page00history.HistoryActivity;
import com.eldevik.process4set.page00set.SetActivity;

/**
 * The launcher: the login screen while nobody is logged in, else four tabs, sport, plan, history and settings, each opening its screen.
 */
public class MainActivity extends GroundActivity implements View.OnClickListener {

    private static final int[] TABS = {R.id.main_sport, R.id.main_plan, R.id.main_history, R.id.main_set};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only isLogin equal to 1 counts as logged in; finish keeps Back from returning here, and
        // return skips building the layout.
        if (getSharedPreferences("AccountPref", MODE_PRIVATE).getInt("isLogin", 0) != 1) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        for (int tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        Class<?> screen = null;
        // Each tab id maps to one screen class; any other id leaves screen null, and nothing is
        // started.
        switch (v.getId()) {
            case R.id.main_sport:
                screen = StartActivity.class;
                break;
            case R.id.main_plan:
                screen = PlanSelectActivity.class;
                break;
            case R.id.main_history:
                screen = HistoryActivity.class;
                break;
            case R.id.main_set:
                screen = SetActivity.class;
                break;
            default:
                break;
        }
        if (screen != null) {
            startActivity(new Intent(this, screen));
        }
    }
}
