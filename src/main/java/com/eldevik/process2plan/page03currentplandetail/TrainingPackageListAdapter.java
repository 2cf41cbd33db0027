/*
 * List adapter that shows one row per TrainingDetail with an icon, the action name and a count
 * text. Rows are recycled through a ViewHolder kept in the view's tag, so child views are found
 * only when a row is first inflated. The count text comes from the detail's action through
 * getSportCount, and the icon is looked up by the action's image file name.
 */
package com.eldevik.process2plan.page03currentplandetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldevik.customizedwidgets.CircularImageView;
import com.eldevik.kcoach.R;

import java.util.List;

/**
 * class TrainingPackageListAdapter
 */
public class TrainingPackageListAdapter extends BaseAdapter {

    /**
     * Caller-owned list kept by reference. Row count and content come from it directly on each
     * call.
     */
    private List<TrainingDetail> mPackageActions;
    private Context mContext;


    public TrainingPackageListAdapter(Context context, List<TrainingDetail> planActions) {
        mContext = context;
        mPackageActions = planActions;
    }

    @Override
    public int getCount() {
        return mPackageActions.size();
    }

    @Override
    public Object getItem(int position) {
        return mPackageActions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder as a tag, so only a new row needs inflating
        // and lookups.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_view_training_package, null);
            holder.ivActionIcon = (CircularImageView) convertView.findViewById(R.id.iv_action_icon);
            holder.tvActionName = (TextView) convertView.findViewById(R.id.tv_action_name);
            holder.tvPlanDuration = (TextView) convertView.findViewById(R.id.tv_action_duration);

            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        TrainingDetail action = mPackageActions.get(position);
        holder.tvActionName.setText(action.actionName);
        // The duration view shows the text the action's getSportCount builds from this detail's
        // actionCount.
        holder.tvPlanDuration.setText(action.action.getSportCount(action.actionCount));

        String actionAnimatePath = action.action.getImageFileName();
        // The icon is looked up by drawable name in package com.eldevik.kcoach on every bind.
        // The lookup gives 0 when no drawable matches.
        int leftImageIdentifier = mContext.getResources().getIdentifier(actionAnimatePath, "drawable", "com.eldevik.kcoach");
        holder.ivActionIcon.setImageResource(leftImageIdentifier);

        return convertView;
    }

    /**
     * Holds the three child views of one row so rebinding skips findViewById.
     */
    static class ViewHolder {
        public CircularImageView ivActionIcon;
        public TextView tvActionName;
        public TextView tvPlanDuration;
    }
}
