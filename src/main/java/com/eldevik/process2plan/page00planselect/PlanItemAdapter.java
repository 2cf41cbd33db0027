/*
 * Binds each PublicPlanPackageSummary in a list to one row of a ListView, showing its name, a type
 * label, the duration and heat text, and a picture chosen by package id. Rows are reused through
 * convertView, with a ViewHolder kept in the view tag, so child views are looked up only when a
 * row is first inflated. The adapter keeps the caller's own list, so changes the caller makes to
 * it show up after refresh.
 */
package com.eldevik.process2plan.page00planselect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.kcoach.R;
import com.eldevik.utils.PlanPictureUtil;
import com.eldevik.wecoachData.PlanPackage;

import java.util.List;

public class PlanItemAdapter extends BaseAdapter {
    /**
     * Held as passed in, not copied; PlanSelectActivity removes entries from this same list object
     * before calling refresh.
     */
    private List<PublicPlanPackageSummary> PublicPlanPackageSummaryList;
    private Context mContext;

    public PlanItemAdapter(Context context,
                           List<PublicPlanPackageSummary> PublicPlanPackageSummaryList) {
        mContext = context;
        this.PublicPlanPackageSummaryList = PublicPlanPackageSummaryList;
    }

    @Override
    public int getCount() {
        return PublicPlanPackageSummaryList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, and PlanSelectActivity relies on this to turn clicked ids back into
        // list indexes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated and its child
        // views are cached in a holder stored as its tag; recycled rows already carry that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_view_plan_training, null);

            holder.itemContainer = (ImageView) convertView
                    .findViewById(R.id.iv_plan_bg);

            holder.tvTrainingType = (TextView) convertView
                    .findViewById(R.id.tv_training_type);
            holder.tvTrainingName = (TextView) convertView
                    .findViewById(R.id.tv_training_name);
            holder.tvTrainingDuration = (TextView) convertView
                    .findViewById(R.id.tv_training_duration);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        PublicPlanPackageSummary item = PublicPlanPackageSummaryList.get(position);
        holder.tvTrainingName.setText(item.getPlanPackageName());


        int SummaryType = item.getSummaryType();
        // Type 0 marks summaries from the public table and any other type marks custom ones, and
        // each gets its own label.
        holder.tvTrainingType.setText(SummaryType == 0 ? "动作组库" : "自定义");


        holder.tvTrainingDuration.setText(item.getDurationAndHeat());

        // The picture depends only on the package id, so the same id always shows the same image.
        int pictureResId = PlanPictureUtil.getPlanPictureResourceIdForPlan(item.getPlanPackageId());
        holder.itemContainer.setImageResource(pictureResId);

        return convertView;
    }

    private PlanPackage selectPlanPackageById(int PackageId) {
        return PlanPackage.selectByPlanPackageId(PackageId);
    }


    /**
     * Call after changing the shared list so the ListView redraws its rows.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    static class ViewHolder {

        public ImageView itemContainer;


        public TextView tvTrainingType;
        public TextView tvTrainingName;
        public TextView tvTrainingDuration;
    }
}
