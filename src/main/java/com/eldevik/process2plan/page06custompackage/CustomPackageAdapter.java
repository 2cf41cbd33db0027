/*
 * Turns each ChosenAction into a list row showing its name, count text, rest time in seconds and a
 * round icon. It reads the list the activity passes in rather than a copy, so the activity changes
 * the entries and calls notifyDataSetChanged to redraw.
 */
package com.eldevik.process2plan.page06custompackage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldevik.customizedwidgets.CircularImageView;
import com.eldevik.kcoach.R;
import com.eldevik.wecoachData.ChosenAction;

import java.util.ArrayList;
import java.util.List;

public class CustomPackageAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list.
     */
    private List<ChosenAction> chosenActionList = new ArrayList<ChosenAction>();

    public CustomPackageAdapter(Context context, List<ChosenAction> chosenActionList) {
        mContext = context;
        this.chosenActionList = chosenActionList;
    }
    @Override
    public int getCount() {
        return chosenActionList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which CustomPackageActivity.onItemLongClick uses as an
        // index into the shared list.
        return position;
    }

    /**
     * The holder caches a row's four views in the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    static class ViewHolder {
        public CircularImageView ivActionIcon;
        public TextView tvActionName;
        public TextView tvActionNum;
        public TextView tvRestTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_package_listview_layout, null);
            holder.ivActionIcon = (CircularImageView) convertView.findViewById(R.id.iv_action_icon);
            holder.tvActionName = (TextView) convertView.findViewById(R.id.tv_action_name);
            holder.tvActionNum = (TextView) convertView.findViewById(R.id.tv_action_count);
            holder.tvRestTime = (TextView) convertView.findViewById(R.id.tv_rest_time);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        ChosenAction chosenAction = chosenActionList.get(position);
        holder.tvActionName.setText(chosenAction.action.getActionName());
        // The action formats its own count text from the chosen number.
        holder.tvActionNum.setText(chosenAction.action.getSportCount(chosenAction.number));
        holder.tvRestTime.setText(chosenAction.restTime + "秒");

        String actionAnimatePath = chosenAction.action.getCircleImageFileName();
        // The icon is found by drawable name in the resource package com.eldevik.kcoach.
        // getIdentifier returns 0 when no drawable has that name.
        int leftImageIdentifier = mContext.getResources()
                .getIdentifier(actionAnimatePath,
                        "drawable", "com.eldevik.kcoach");
        holder.ivActionIcon.setImageResource(leftImageIdentifier);
        return convertView;
    }
}
