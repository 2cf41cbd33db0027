package com.eldevik.wecoachData;

import android.content.SharedPreferences;

/**
 * The answers that recommend a plan, kept in the "RecommendPlan" preferences.
 */
public class EditRecommend {

    private int dumbbellRow;

    public EditRecommend(SharedPreferences preferences) {
        dumbbellRow = preferences.getInt("dumbbellRow", 0);
    }

    public void store(SharedPreferences preferences) {
        preferences.edit().putInt("dumbbellRow", dumbbellRow).commit();
    }

    public void setDumbbellRow(int dumbbellRow) {
        this.dumbbellRow = dumbbellRow;
    }
}
