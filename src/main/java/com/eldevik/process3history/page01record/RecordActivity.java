/*
 * Reads the JSON file named by the "fileName" extra, fills the header, and inflates one row per
 * entry in recordPackageActions. Any exception while reading or parsing, including a missing key,
 * shows a toast and closes the screen.
 */
package com.eldevik.process3history.page01record;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.utils.fileutils.FileUtils;
import com.eldevik.wecoachData.Action;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A record's detail, read from its file: its name, time and kcal, and each action with its count.
 */
public class RecordActivity extends GroundActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_history_record);
        try {
            JSONObject record = new JSONObject(FileUtils.readFile(getIntent().getStringExtra("fileName"), this));
            setText(findViewById(R.id.recordPackageNameTextView), record.getString("recordPackageName"));
            // Heat divided by 1000 is shown as kcal, floored at 1 so a short record never shows 0.
            setText(findViewById(R.id.recordCalorieTextView), Math.max(1, record.getInt("recordPackageHeat") / 1000) + "kcal");
            setText(findViewById(R.id.recordTrainingTimeTextView), minutes(record.getInt("recordPackageDuration")));
            LinearLayout rows = (LinearLayout) findViewById(R.id.historyRecordLayout);
            JSONArray actions = record.getJSONArray("recordPackageActions");
            for (int i = 0; i < actions.length(); i++) {
                JSONObject action = actions.getJSONObject(i);
                View row = getLayoutInflater().inflate(R.layout.history_detail_action, rows, false);
                // An action id missing from the local table gives an empty name and the raw
                // number.
                Action known = Action.selectByActionId(action.getInt("actionId"));
                setText(row.findViewById(R.id.actionNameTextView), known == null ? "" : known.getActionName());
                // Known actions format the number through getSportCount.
                setText(row.findViewById(R.id.actionNumTextView), known == null ? "" + action.getInt("actionNum")
                        : known.getSportCount(action.getInt("actionNum")));
                setText(row.findViewById(R.id.actionTimeTextView), minutes(action.getInt("actionDuration")));
                rows.addView(row);
            }
        } catch (Exception e) {
            Toast.makeText(this, "记录读取失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Formats seconds as mm:ss with at least two digits each, e.g. 125 gives "02:05"; 100 minutes
     * or more shows three digits.
     */
    private static String minutes(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    private static void setText(View view, String text) {
        ((TextView) view).setText(text);
    }
}
