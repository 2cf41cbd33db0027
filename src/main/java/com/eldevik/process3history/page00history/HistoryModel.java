/*
 * Loads all records once in the constructor and computes the three totals in the same pass. The
 * getters only return stored values, so a new instance is needed to see new records.
 */
package com.eldevik.process3history.page00history;

import android.content.Context;

import com.eldevik.wecoachData.RecordPackage;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The history's figures from the records: kcal today and this month, the days trained this month,
 * and every record, the newest first.
 */
public class HistoryModel {

    private final List<RecordPackage> recordList;
    private int currentDayCal;
    private int currentMonthCal;
    private int currentMonthDayCount;

    public HistoryModel(Context context) {
        recordList = RecordPackage.selectAll();
        Calendar now = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        int dayHeat = 0;
        int monthHeat = 0;
        Set<Integer> days = new HashSet<Integer>();
        for (RecordPackage record : recordList) {
            // Record times are seconds; the long product gives milliseconds without int overflow.
            day.setTimeInMillis(record.getRecordPackageTime() * 1000L);
            // Both year and month are compared, since the month alone would also match the same
            // month of other years.
            if (day.get(Calendar.YEAR) != now.get(Calendar.YEAR) || day.get(Calendar.MONTH) != now.get(Calendar.MONTH)) {
                continue;
            }
            monthHeat += record.getRecordPackageHeat();
            // The set counts each day of the month once, however many records fall on it.
            days.add(day.get(Calendar.DAY_OF_MONTH));
            if (day.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
                dayHeat += record.getRecordPackageHeat();
            }
        }
        // Sums are divided by 1000 once, truncating: 1800 gives 1 and 999 gives 0.
        currentDayCal = dayHeat / 1000;
        currentMonthCal = monthHeat / 1000;
        currentMonthDayCount = days.size();
    }

    public List<RecordPackage> getRecordList() {
        return recordList;
    }

    public int getCurrentDayCal() {
        return currentDayCal;
    }

    public int getCurrentMonthCal() {
        return currentMonthCal;
    }

    public int getCurrentMonthDayCount() {
        return currentMonthDayCount;
    }
}
