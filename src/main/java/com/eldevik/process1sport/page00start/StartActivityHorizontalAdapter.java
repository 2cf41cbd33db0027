/*
 * Feeds a horizontal list with one cell per action of a day and reuses recycled views. The Action
 * row and the groups-times-count text are looked up once per action id and kept in two static maps
 * that every adapter instance shares. A later adapter with the same ids therefore shows the
 * earlier texts until the maps are cleared. The picture is found by resource name, the name comes
 * from the Action, and the count comes from the first group's planned number.
 */
package com.eldevik.process1sport.page00start;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.jsonData.PlanPackageActionMo;
import com.eldevik.kcoach.R;
import com.eldevik.wecoachData.Action;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A day's actions in a row: picture, name and groups × count. The actions and their count texts
 * are cached by action id; the plan screen clears the caches when it opens.
 */
public class StartActivityHorizontalAdapter extends BaseAdapter {

    /**
     * Public and static so other screens can clear them; both maps are keyed by shipAction.
     */
    public static Map<Integer, Action> mActionMap = new HashMap<Integer, Action>();
    /**
     * Keyed by action id alone, so two items with the same action but different groups both show
     * the first text that was built.
     */
    public static Map<Integer, String> mExerciseCountMap = new HashMap<Integer, String>();

    private final Context mContext;
    private final List<PlanPackageActionMo> mActions;

    public StartActivityHorizontalAdapter(Context context, List<PlanPackageActionMo> actions) {
        mContext = context;
        mActions = actions;
    }

    @Override
    public int getCount() {
        return mActions.size();
    }

    @Override
    public Object getItem(int position) {
        return mActions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.start_activity_horizontal_listview_item_layout, parent, false);
        PlanPackageActionMo item = mActions.get(position);
        Action action = mActionMap.get(item.shipAction);
        if (action == null) {
            action = Action.selectByActionId(item.shipAction);
            mActionMap.put(item.shipAction, action);
        }
        String count = mExerciseCountMap.get(item.shipAction);
        if (count == null) {
            // Only the first group's planned number is used; an empty group list gives 0.
            int num = item.PlanPackageActionGroup.isEmpty() ? 0 : item.PlanPackageActionGroup.get(0).planPackageActionGroupNum;
            // For example, three groups whose first plans 12 give "3×" followed by what
            // getSportCount(12) returns.
            count = item.PlanPackageActionGroup.size() + "×" + action.getSportCount(num);
            mExerciseCountMap.put(item.shipAction, count);
        }
        ((ImageView) view.findViewById(R.id.iv_action_icon)).setImageResource(
                mContext.getResources().getIdentifier(action.getImageFileName(), "drawable", "com.eldevik.kcoach"));
        ((TextView) view.findViewById(R.id.tv_action_name)).setText(action.getActionName());
        ((TextView) view.findViewById(R.id.tv_action_count)).setText(count);
        return view;
    }
}
