/*
 * Sums recorded heat into seven consecutive days, weeks or months and draws them as bars.
 * setContext and setFragmentHeight need to be called before the view is created, because
 * onCreateView builds the BarView from context. The three buttons set unit and call refreshData,
 * which fills the view's array from kcalPerPeriod and redraws. kcalPerPeriod is static and takes
 * the current time as an argument, so its result depends only on its arguments and the stored
 * records.
 */
package com.eldevik.process3history.page00history;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.eldevik.kcoach.R;
import com.eldevik.wecoachData.RecordPackage;

import java.util.Calendar;

/**
 * The kcal of the last seven days, weeks or months as bars.
 */
public class BarChartFragment extends Fragment implements View.OnClickListener {

    static final int BARS = 7;
    private Context context;
    private int fragmentHeight;
    /**
     * A Calendar field constant (DAY_OF_YEAR, WEEK_OF_YEAR or MONTH) used directly as the step for
     * Calendar.add.
     */
    private int unit = Calendar.DAY_OF_YEAR;
    private BarView barView;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setFragmentHeight(int fragmentHeight) {
        this.fragmentHeight = fragmentHeight;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bar_chart_fragment, container, false);
        // A height of 0, meaning none set, keeps the layout's own parameters.
        if (fragmentHeight > 0) {
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fragmentHeight));
        }
        barView = new BarView(context);
        ((FrameLayout) root.findViewById(R.id.barChartView)).addView(barView);
        root.findViewById(R.id.dayButton).setOnClickListener(this);
        root.findViewById(R.id.weekButton).setOnClickListener(this);
        root.findViewById(R.id.monthButton).setOnClickListener(this);
        refreshData();
        return root;
    }

    @Override
    public void onClick(View v) {
        // Any id other than the week or month button falls back to days.
        unit = v.getId() == R.id.weekButton ? Calendar.WEEK_OF_YEAR
                : v.getId() == R.id.monthButton ? Calendar.MONTH : Calendar.DAY_OF_YEAR;
        refreshData();
    }

    /** Sums the records' kcal into the bars; nothing to do while the chart is not shown. */
    public void refreshData() {
        // Before onCreateView there is no view to fill, so an outside call returns without work.
        if (barView == null) {
            return;
        }
        barView.kcal = kcalPerPeriod(unit, Calendar.getInstance());
        barView.invalidate();
    }

    /** kcal of the last BARS periods of that unit up to now, the oldest first. */
    static int[] kcalPerPeriod(int unit, Calendar now) {
        // BARS + 1 boundaries define BARS half-open periods from starts[i] up to starts[i + 1].
        long[] starts = new long[BARS + 1];
        Calendar start = (Calendar) now.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // Truncates to the start of the current period: midnight today, the calendar's first day
        // of this week, or the first of this month.
        if (unit == Calendar.WEEK_OF_YEAR) {
            start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
        } else if (unit == Calendar.MONTH) {
            start.set(Calendar.DAY_OF_MONTH, 1);
        }
        // Steps one period ahead so the last boundary is the end of the current period; the loop
        // then walks back. E.g. with days on a Wednesday: starts[7] is Thursday 00:00, starts[6]
        // Wednesday 00:00, and starts[0] the Thursday before, so heat[6] is today and heat[0] is
        // six days ago.
        start.add(unit, 1);
        for (int i = BARS; i >= 0; i--) {
            starts[i] = start.getTimeInMillis();
            start.add(unit, -1);
        }
        int[] heat = new int[BARS];
        for (RecordPackage record : RecordPackage.selectAll()) {
            // Record times are in seconds; the long product compares with the millisecond
            // boundaries without int overflow.
            long time = record.getRecordPackageTime() * 1000L;
            for (int i = 0; i < BARS; i++) {
                // Periods do not overlap, so each record adds to at most one bar, and records
                // outside all seven are skipped.
                if (time >= starts[i] && time < starts[i + 1]) {
                    heat[i] += record.getRecordPackageHeat();
                }
            }
        }
        for (int i = 0; i < BARS; i++) {
            // Dividing after summing rounds once per bar: 600 and 700 sum to 1300 and give 1,
            // where dividing each first would give 0.
            heat[i] /= 1000;
        }
        return heat;
    }

    private static class BarView extends View {
        int[] kcal = new int[BARS];
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BarView(Context context) {
            super(context);
            paint.setColor(Color.rgb(255, 106, 0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Starting at 1 keeps an all-zero chart from dividing by 0; every bar then has zero
            // height.
            int max = 1;
            for (int k : kcal) {
                max = Math.max(max, k);
            }
            float slot = getWidth() / (float) BARS;
            for (int i = 0; i < BARS; i++) {
                // Heights scale to the largest bar: with max 200, a value of 50 puts the top at
                // 75% of the height.
                float top = getHeight() * (1 - kcal[i] / (float) max);
                // Each bar fills the middle half of its slot, leaving a quarter on each side.
                canvas.drawRect(i * slot + slot / 4, top, (i + 1) * slot - slot / 4, getHeight(), paint);
            }
        }
    }
}
