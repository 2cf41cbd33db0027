/*
 * Binds one day's record packages to the rows of a nested list. Each row shows a name, a duration
 * as two numbers split by 60, and either a fixed image (type 0) or a progress wheel with a number
 * label (types 1 and 2). getItem returns the RecordPackage itself, which HistoryAdapter's click
 * listener uses to open or download the record. Rows are recycled through a ViewHolder whose wheel
 * styling is set once, when the row is inflated.
 */
package com.eldevik.process3history.page00history;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.customizedwidgets.ProgressWheel;
import com.eldevik.kcoach.R;
import com.eldevik.wecoachData.RecordPackage;

import java.util.List;
import java.util.Locale;

public class HistoryDayAdapter extends BaseAdapter{
    private List<RecordPackage> dayItemList;
    private LayoutInflater layoutInflater;

    public HistoryDayAdapter(List<RecordPackage> dayItemList, LayoutInflater layoutInflater) {
        // The list is kept as passed in, with no copy; HistoryAdapter passes one of its day
        // groups.
        this.dayItemList = dayItemList;
        this.layoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        return dayItemList.size();
    }

    @Override
    public RecordPackage getItem(int position) {
        return dayItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item id is 0; the click listener in HistoryAdapter looks items up by position, not
        // by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup convertGroup) {
        ViewHolder viewHolder;
        RecordPackage item = dayItemList.get(position);

        if(convertView == null){
            // 初始化 convertView
            convertView = layoutInflater.inflate(R.layout.history_detail_item,null);
            // 初始化 viewHolder
            viewHolder = new ViewHolder();
            // 运动形象
            viewHolder.recordImageView = (ImageView) convertView.findViewById(R.id.recordImageView);
            // 运动名称
            viewHolder.recordNameTextView = (TextView) convertView.findViewById(R.id.recordNameTextView);
                // Progress
                viewHolder.durationTextView = (TextView) convertView.findViewById(R.id.durationTextView);
                viewHolder.progressTextView = (TextView) convertView.findViewById(R.id.progressTextView);
                viewHolder.progressWheel = (ProgressWheel) convertView.findViewById(R.id.progressWheel);
                // The wheel styling is the same for every row, so it is set only when a row is
                // inflated, not on each bind.
                viewHolder.progressWheel.setBarWidth(3);
                viewHolder.progressWheel.setRimWidth(3);
                viewHolder.progressWheel.setRimColor(Color.parseColor("#4A02C479"));
                viewHolder.progressWheel.setBarColor(Color.parseColor("#02C479"));

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        /* -- 获取数据 -- */
        // 运动形象
        int progress = (int) item.getRecordPackageAchieveration();
        // The achievement value is cut to an int, then 0 is shown as 1 and 99 as 100. For example,
        // 99.7 becomes 99 and then 100, and 0.4 becomes 0 and then 1.
        if (progress == 0) progress ++;
        if (progress == 99) progress = 100;

        // Type 0 shows the image and hides the wheel and text. Types 1 and 2 hide the image and
        // show progress. Each case sets all three, since a recycled row may come from another type.
        switch (item.getRecordPackageType()){
            case 0:
                viewHolder.recordImageView.setBackgroundResource(R.drawable.historyinfofreedomonesign);
                viewHolder.recordImageView.setVisibility(View.VISIBLE);
                viewHolder.progressWheel.setVisibility(View.INVISIBLE);
                viewHolder.progressTextView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                viewHolder.recordImageView.setVisibility(View.INVISIBLE);
                viewHolder.progressWheel.setVisibility(View.VISIBLE);
                viewHolder.progressTextView.setVisibility(View.VISIBLE);
                // The value is multiplied by 3.6 before it goes to the wheel, so 50 gives (int)(50
                // * 3.6) = 180 and 100 gives 360.
                viewHolder.progressWheel.setProgress((int)(progress * 3.6));
                viewHolder.progressTextView.setText("" + progress);
                break;
            case 2:
                viewHolder.recordImageView.setVisibility(View.INVISIBLE);
                viewHolder.progressWheel.setVisibility(View.VISIBLE);
                viewHolder.progressTextView.setVisibility(View.VISIBLE);
                viewHolder.progressWheel.setProgress((int)(progress * 3.6));
                viewHolder.progressTextView.setText("" + progress);
                break;
            default:
                break;
        }

        // 运动名称
        viewHolder.recordNameTextView.setText(item.getRecordPackageName());

        // 运动时间
        int duration = item.getRecordPackageDuration();
        // The duration is split into a quotient and a remainder by 60 and zero-padded to two
        // digits, so 125 gives 02:05 and 6000 gives 100:00. Locale.PRC keeps the formatting the
        // same whatever the device locale is.
        String durationStr = String.format(Locale.PRC, "%02d:%02d", duration / 60, duration % 60);
        viewHolder.durationTextView.setText(durationStr);

        return convertView;
    }

    private static class ViewHolder {
        ImageView recordImageView;
        TextView recordNameTextView;
            TextView durationTextView;
            TextView progressTextView;
            ProgressWheel progressWheel;
    }
}
