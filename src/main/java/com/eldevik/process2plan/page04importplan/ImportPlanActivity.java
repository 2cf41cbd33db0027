/*
 * Lists every public group with its name and duration in minutes. Tapping one adds it to the
 * user's groups and closes with RESULT_OK; building a custom group in CustomPackageActivity also
 * closes this screen with RESULT_OK. groups is filled in the same order as names, so a tapped
 * position indexes it directly.
 */
package com.eldevik.process2plan.page04importplan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.process2plan.page06custompackage.CustomPackageActivity;
import com.eldevik.wecoachData.PublicPackageSummary;
import com.eldevik.wecoachData.UserPublicPackageSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * The training groups to add: the public ones the app offers, and a custom one to build.
 */
public class ImportPlanActivity extends GroundActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code that onActivityResult matches to the custom group screen.
     */
    private static final int REQUEST_CUSTOM = 9005;
    private List<PublicPackageSummary> groups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_import_plan);
        groups = PublicPackageSummary.selectAll();
        List<String> names = new ArrayList<String>();
        for (PublicPackageSummary group : groups) {
            // Duration in seconds is shown as whole minutes, floored at 1: 1500 gives "25min" and
            // 30 gives "1min".
            names.add(group.getSummaryName() + "    " + Math.max(1, group.getSummaryDuration() / 60) + "min");
        }
        ListView list = (ListView) findViewById(R.id.contentListView);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
        findViewById(R.id.tv_custom_plan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ImportPlanActivity.this, CustomPackageActivity.class), REQUEST_CUSTOM);
            }
        });
        findViewById(R.id.back_Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** Adds the group to the user's groups, waiting for upload. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // groups is kept in list order, so position selects the tapped group.
        PublicPackageSummary group = groups.get(position);
        UserPublicPackageSummary chosen = UserPublicPackageSummary.selectBySummaryId(group.getSummaryId());
        // An existing row with delete flag 0 means the group is already added: a toast is shown
        // and the screen stays open. A row with any other delete flag falls through, and a new row
        // is inserted.
        if (chosen != null && chosen.getSummaryIsdelete() == 0) {
            Toast.makeText(this, "已添加", Toast.LENGTH_SHORT).show();
            return;
        }
        UserPublicPackageSummary summary = new UserPublicPackageSummary();
        summary.setSummaryId(group.getSummaryId());
        summary.setSummaryName(group.getSummaryName());
        summary.setSummaryDuration(group.getSummaryDuration());
        summary.setSummaryHeat(group.getSummaryHeat());
        // All three flags start at 0 for the new row.
        summary.setSummaryIsdelete(0);
        summary.setSummaryIsupload(0);
        summary.setSummaryIsossupload(0);
        summary.insert();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen closes only when a custom group was actually made; cancelling it returns here
        // with the list still shown.
        if (requestCode == REQUEST_CUSTOM && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
