/*
 * Shows the action library as a grid built from ActionLibraryModel's map list. Tapping an item
 * opens a dialog with two number pickers, and OK puts a ChosenAction holding the action, count and
 * rest into the result intent and closes. The grid's map list and getActionList must share order,
 * since the tapped position indexes the action list.
 */
package com.eldevik.process2plan.page06custompackage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.SimpleAdapter;

import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.process2plan.page01actionlibrary.ActionLibraryModel;
import com.eldevik.wecoachData.ChosenAction;

/**
 * Picks an action for a custom group, then its count (repetitions, or seconds for a timed action)
 * and its rest, returned as "chosen_action".
 */
public class ChosenActionActivity extends GroundActivity implements AdapterView.OnItemClickListener {

    /**
     * Built once in onCreate; its map list feeds the grid, and its action list is read by position
     * on each tap.
     */
    private ActionLibraryModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chosen_action);
        model = new ActionLibraryModel(this);
        GridView grid = (GridView) findViewById(R.id.gView);
        grid.setAdapter(new SimpleAdapter(this, model.getMapList(), R.layout.action_library_grid_item,
                new String[]{"imageView", "nameTextView", "focusTextView"},
                new int[]{R.id.imageView, R.id.nameTextView, R.id.focusTextView}));
        grid.setOnItemClickListener(this);
        findViewById(R.id.back_Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // final so the dialog's OK handler can fill it later; when the dialog is cancelled it is
        // dropped.
        final ChosenAction chosen = new ChosenAction();
        chosen.action = model.getActionList().get(position);
        View pickers = getLayoutInflater().inflate(R.layout.dialogue_double_pickerview, null);
        final NumberPicker count = (NumberPicker) pickers.findViewById(R.id.firstPicker);
        final NumberPicker rest = (NumberPicker) pickers.findViewById(R.id.secondPicker);
        // The count picker allows 1 to 120.
        count.setMinValue(1);
        count.setMaxValue(120);
        // The default is 30 for action versions 3 and 4 and 12 for any other version.
        count.setValue(chosen.action.getActionVersion() == 3 || chosen.action.getActionVersion() == 4 ? 30 : 12);
        // The rest picker allows 10 to 180 and starts at 30.
        rest.setMinValue(10);
        rest.setMaxValue(180);
        rest.setValue(30);
        // Cancel only closes the dialog, so the grid stays open for another pick.
        new AlertDialog.Builder(this)
                .setTitle(chosen.action.getActionName())
                .setView(pickers)
                .setNegativeButton(R.string.app_cancel, null)
                .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Values are read when OK is pressed, so changes made in the pickers are
                        // kept.
                        chosen.number = count.getValue();
                        chosen.restTime = rest.getValue();
                        setResult(RESULT_OK, new Intent().putExtra("chosen_action", chosen));
                        finish();
                    }
                })
                .show();
    }
}
