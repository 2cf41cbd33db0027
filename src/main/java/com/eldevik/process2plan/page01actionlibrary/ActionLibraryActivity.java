/*
 * Shows every action from the model in a grid and opens a details screen for the tapped one.
 * onCreate builds the model, fills the grid from the model's map list, then wires the back button.
 * A tap fetches the Action at the same position in the model's action list, since both lists are
 * built in the same order. Taps within 500 ms of the last accepted tap, or of onCreate, are
 * ignored.
 */
package com.eldevik.process2plan.page01actionlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;

import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.kcoach.WecoachLog;
import com.eldevik.process7newsport.page02newactiondetails.NewActionDetailsActivity;
import com.eldevik.wecoachData.Action;

import java.util.List;
import java.util.Map;

public class ActionLibraryActivity extends GroundActivity {

    private ActionLibraryModel model;
    private GridView gView;
    private ImageButton backButton;

    /**
     * Time in milliseconds of the last accepted grid tap. It is seeded in onCreate, so taps in the
     * first 500 ms after creation are dropped too.
     */
    private long lastClickStamp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_action_library);
        model = new ActionLibraryModel(this);

        WecoachLog.i("ActionLibraryAdapter", "onCreate");

        initGridView();
        setbackButton();
        lastClickStamp = System.currentTimeMillis();
    }

    private void initGridView(){
        gView = (GridView)findViewById(R.id.gView);

        List<Map<String,Object>> data = model.getMapList();

        // These keys must match the keys the model puts in each row map. Each key's value is bound
        // to the view id at the same index in to.
        String [] from ={"imageView","nameTextView","focusTextView"};
        int [] to = {R.id.imageView,R.id.nameTextView,R.id.focusTextView};

        //新建适配器
        SimpleAdapter adapter = new SimpleAdapter(this,data, R.layout.action_library_grid_item,from,to);
        gView.setAdapter(adapter);

        gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                long nowStamp = System.currentTimeMillis();
                // Debounce: with the last accepted tap at 1000 ms, a tap at 1400 ms is ignored and
                // a tap at 1500 ms is accepted and becomes the new stamp.
                if (nowStamp >= lastClickStamp + 500) {
                    lastClickStamp = nowStamp;
                    // The grid position indexes the action list directly because the model builds
                    // the map list in the same order as the action list.
                    Action action = model.getActionList().get(position);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("action", action);
                    Intent intent = new Intent(ActionLibraryActivity.this, NewActionDetailsActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

    }



    private void setbackButton(){
        backButton = (ImageButton)findViewById(R.id.imageButton1);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
