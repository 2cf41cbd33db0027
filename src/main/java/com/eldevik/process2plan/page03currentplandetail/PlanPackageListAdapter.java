/*
 * Expandable list adapter in which each group is one plan package and its only child is a grid of
 * that package's actions. CurrentPlanDetailActivity sets the cursor time, the today flag and order
 * before attaching it. Group rows use order to grey out earlier packages and to count each later
 * package's date from the current one. Child rows build a fresh StartActivityHorizontalAdapter on
 * each bind and size the grid so every action fits in one row.
 */
package com.eldevik.process2plan.page03currentplandetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevik.jsonData.PlanPackageActionMo;
import com.eldevik.jsonData.PlanPackageMo;
import com.eldevik.kcoach.R;
import com.eldevik.process1sport.page00start.StartActivityHorizontalAdapter;
import com.eldevik.utils.AWDateUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * class PlanPackageListAdapter
 */
public class PlanPackageListAdapter extends BaseExpandableListAdapter {

    private List<PlanPackageMo> mPackageList;
    private Map<Integer, List<PlanPackageActionMo>> mActionMap = new HashMap<>();

    private Context mContext;
    private float mDensity;
    /**
     * Cursor time in seconds, kept as long so the later multiply by 1000 does not overflow.
     */
    private long cursorTime;
    /**
     * Group index of the current package. Rows before it are drawn as history.
     */
    private int order;
    private boolean isToday;

    public PlanPackageListAdapter(Context context, List<PlanPackageMo> packageList, float density){
        mContext = context;
        mPackageList = packageList;
        mDensity = density;
    }

    @Override
    public int getGroupCount() {
        return mPackageList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;	//one child per package: the row of its actions
    }

    @Override
    public PlanPackageMo getGroup(int groupPosition) {
        return mPackageList.get(groupPosition);
    }

    @Override
    public List<PlanPackageActionMo> getChild(int groupPosition, int childPosition) {
        PlanPackageMo planPackage = getGroup(groupPosition);
        return planPackage.PlanPackageAction;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions only, matching hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if(convertView == null){
            holder = new GroupViewHolder();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_view_plan_package_parent, null);
            holder.tvPlanOrder  = (TextView) convertView.findViewById(R.id.tv_plan_order);
            holder.tvPlanDate  = (TextView) convertView.findViewById(R.id.tv_plan_date);
            holder.tvPlanDuration = (TextView) convertView.findViewById(R.id.tv_plan_duration);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Current and later packages use the title colour; earlier packages use the faded black.
        int selectedColor = mContext.getResources().getColor(R.color.aw_plan_title_color_alpha_70);
        if(groupPosition < order) {
            selectedColor = mContext.getResources().getColor(R.color.aw_black_alpha_40);
        }
        holder.tvPlanOrder.setTextColor(selectedColor);
        holder.tvPlanDate.setTextColor(selectedColor);
        holder.tvPlanDuration.setTextColor(selectedColor);

        PlanPackageMo aPlanPackage = getGroup(groupPosition);
        // Package order is shown 1-based. Duration is in seconds and shown as whole minutes by
        // integer division, so 90 shows as 1.
        holder.tvPlanOrder.setText(mContext.getString(R.string.plan_order, aPlanPackage.planPackageOrder + 1));
        holder.tvPlanDuration.setText(mContext.getString(R.string.plan_minute ,aPlanPackage.planPackageDuration / 60));
        // History rows show no date.
        if(groupPosition < order) {
            holder.tvPlanDate.setText("");
        } else {
            int index = aPlanPackage.planPackageIndex;
            // Turns the package's index into a day offset from the current package. Example: the
            // current package has index 3 and this row has index 5, so the offset is 2. Indexes of
            // 0 or less are used unchanged.
            if(index > 0) {
                PlanPackageMo lastPlan = getGroup(order);
                index -= lastPlan.planPackageIndex;
            }
            // When the cursor date is today, offset 0 shows "今天" and other offsets count from the
            // cursor time, or from now if it is 0. Otherwise every offset counts from now.
            if(isToday) {
                if(index == 0) {
                    holder.tvPlanDate.setText("今天");
                } else {
                    Calendar calendar = Calendar.getInstance();
                    if(cursorTime > 0) {
                        // Seconds to milliseconds; cursorTime is long, so the product does not
                        // overflow.
                        calendar.setTimeInMillis(cursorTime * 1000);
                    }
                    calendar.add(Calendar.DAY_OF_MONTH, index);
                    holder.tvPlanDate.setText(AWDateUtils.tranDate2DayStr(calendar.getTime()));
                }
            } else {
                Calendar cursorCal = Calendar.getInstance();
                cursorCal.add(Calendar.DAY_OF_MONTH, index);
                holder.tvPlanDate.setText(AWDateUtils.tranDate2DayStr(cursorCal.getTime()));
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if(convertView == null){
            holder = new ChildViewHolder();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_view_plan_package_child, null);
            holder.gridView  = (GridView) convertView.findViewById(R.id.horizontalListView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        PlanPackageMo planPackage = getGroup(groupPosition);

        // A new action adapter is created on every bind, even when the row view itself is
        // recycled.
        final StartActivityHorizontalAdapter selectedPlanDetailsAdapter = new StartActivityHorizontalAdapter(mContext,
                planPackage.PlanPackageAction);


        int size = selectedPlanDetailsAdapter.getCount();
        // Each action takes 96 dp with 6 dp gaps, so the grid width is size*102-6 dp. Example: 3
        // actions at density 2 gives (306-6)*2 = 600 px, with items 192 px wide.
        int length = 96;
        int gridViewWidth = (int) ((size*(length+6)-6) * mDensity);
        int itemWidth = (int) (length*mDensity);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridViewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.gridView.setLayoutParams(params);
        holder.gridView.setColumnWidth(itemWidth);
        holder.gridView.setStretchMode(GridView.NO_STRETCH);
        // One column per action keeps all actions in a single row.
        holder.gridView.setNumColumns(size);
        holder.gridView.setAdapter(selectedPlanDetailsAdapter);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    static class GroupViewHolder{
        public TextView tvPlanOrder;
        public TextView tvPlanDate;
        public TextView tvPlanDuration;
    }

    static class ChildViewHolder{
        public GridView gridView;
    }

    public long getCursorTime() {
        return cursorTime;
    }

    /**
     * Takes whole seconds from the caller and stores them widened to long.
     */
    public void setCursorTime(int cursorTime) {
        this.cursorTime = cursorTime;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isToday() {
        return isToday;
    }

    public void setToday(boolean isToday) {
        this.isToday = isToday;
    }
}
