/*
 * Lists the plans found as JSON files in the plan directory. On a tap it replaces the stored plan
 * with the chosen one, resets the cursor to the start with upload mark 0, and queues the cursor
 * upload. plans and the displayed names are filled in the same order, so one list position indexes
 * both. The upload callback marks the cursor uploaded only on error 0.
 */
package com.eldevik.process5recommend.page3goal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eldevik.jsonData.PlanData;
import com.eldevik.jsonData.PlanMo;
import com.eldevik.jsonutils.OssUtil;
import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.syncmodel.datasync.SetCursorSync;
import com.eldevik.wecoachData.EditCursor;
import com.eldevik.wecoachData.Plan;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The plan choice: the plans the app offers; the chosen one is stored as the current plan and
 * the cursor starts it from its first day, sent to the server as the plan progress.
 */
public class GoalActivity extends GroundActivity implements AdapterView.OnItemClickListener,
        SetCursorSync.SetCursorSyncInterface {

    /**
     * Runs parallel to the adapter's names; onItemClick looks up the chosen plan by list position.
     */
    private final List<PlanMo> plans = new ArrayList<PlanMo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_goal);
        // list() gives null when the directory is missing, which leaves the list empty.
        String[] files = new File(OssUtil.STRENGTH_OSS_PLAN_DIR).list();
        List<String> names = new ArrayList<String>();
        if (files != null) {
            // Sorting is by file name as text, so 10.json comes before 2.json.
            Arrays.sort(files);
            for (String file : files) {
                // The file name without .json is taken as the plan id, so 10.json loads plan 10.
                PlanMo plan = PlanData.getDataModel(Integer.parseInt(file.replace(".json", ""))).Plan;
                plans.add(plan);
                names.add(plan.planName + "\n" + plan.planText);
            }
        }
        ListView list = (ListView) findViewById(R.id.GoalSettingView);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PlanMo chosen = plans.get(position);
        Plan stored = Plan.selectPlan();
        if (stored != null) {
            // The previously stored plan is removed before the chosen one is saved.
            stored.DeleteAsForeignKey();
        }
        chosen.getPlan().save();
        SharedPreferences cursorPref = getSharedPreferences("CursorPref", Context.MODE_PRIVATE);
        EditCursor cursor = new EditCursor(cursorPref);
        cursor.setCursorPlanId(chosen.planId);
        // Package order, action order and time all start at 0, the plan's first day.
        cursor.setCursorPlanPackageOrder(0);
        cursor.setCursorPlanPackageActionOrder(0);
        cursor.setCursorTime(0);
        // Stays pending until onSetCursorSyncFinished sees error 0.
        cursor.setCursorIsupload(0);
        cursor.store(cursorPref);
        MyApp.get().getRequestQueue().add(new SetCursorSync(this).getSetCursorSync(MyApp.get()));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSetCursorSyncFinished(int error) {
        if (error == 0) {
            // Reads the preferences through the application because this activity may have
            // finished by the time the answer arrives.
            SharedPreferences cursorPref = MyApp.get().getSharedPreferences("CursorPref", Context.MODE_PRIVATE);
            EditCursor cursor = new EditCursor(cursorPref);
            cursor.setCursorIsupload(1);
            cursor.store(cursorPref);
        }
    }
}
