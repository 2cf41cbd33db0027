/*
 * Shows today's training of the current plan on the sport tab and routes taps to the plan detail,
 * the plan choice, free training or the action library. onResume builds a fresh StartActivityModel
 * each time, so the card shows plan changes made on other screens. When model.isValidate() is
 * false, the card shows prompt text and a tap leads to GoalActivity instead of the plan detail.
 * onClick reads the model, so it relies on onResume having run first, which the activity lifecycle
 * ensures before any tap.
 */
package com.eldevik.process1sport.page00start;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.process1sport.page04freeactionlibrary.FreeActionLibraryActivity;
import com.eldevik.process2plan.page01actionlibrary.ActionLibraryActivity;
import com.eldevik.process2plan.page03currentplandetail.CurrentPlanDetailActivity;
import com.eldevik.process5recommend.page3goal.GoalActivity;

/**
 * The sport tab: today's training of the chosen plan, or the plan choice when there is none; the
 * free training and the action library.
 */
public class StartActivity extends GroundActivity implements View.OnClickListener {

    private StartActivityModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);
        findViewById(R.id.rl_plan_content).setOnClickListener(this);
        findViewById(R.id.startImageButton).setOnClickListener(this);
        findViewById(R.id.actionLibraryButton).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The model is rebuilt on every resume rather than once in onCreate, so coming back from
        // choosing a plan refreshes the card.
        model = new StartActivityModel(this);
        setText(R.id.tv_plan_name, model.isValidate() ? model.getPlanname() : "选择一个训练计划");
        setText(R.id.tv_plan_progress_for_days, model.isValidate() ? model.getPlaninfo() : "");
        setText(R.id.tv_plan_date, model.isValidate() ? model.getPlanDate() : "");
        // getCal is divided by 1000 and floored at 1, so a very short session never shows 0kcal.
        setText(R.id.tv_plan_cal, model.isValidate() ? Math.max(1, model.getCal() / 1000) + "kcal" : "");
        // getTime is divided by 60 and floored at 1 in the same way.
        setText(R.id.tv_plan_duration, model.isValidate() ? Math.max(1, model.getTime() / 60) + "min" : "");
        // Without a valid plan, the title and this line show fixed prompt texts and the other
        // fields are blank.
        setText(R.id.tv_plan_text, model.isValidate() ? model.getCurrentPlanText() : "点击这里选择适合你的计划");
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_plan_content:
                if (model.isValidate()) {
                    // The detail screen receives the model's current plan under the key "plan".
                    startActivity(new Intent(this, CurrentPlanDetailActivity.class).putExtra("plan", model.curPlan));
                } else {
                    startActivity(new Intent(this, GoalActivity.class));
                }
                break;
            case R.id.startImageButton:
                // The extras are an empty Bundle, so the free-training screen gets no preset
                // values.
                startActivity(new Intent(this, FreeActionLibraryActivity.class).putExtras(new Bundle()));
                break;
            case R.id.actionLibraryButton:
                startActivity(new Intent(this, ActionLibraryActivity.class));
                break;
            default:
                break;
        }
    }
}
