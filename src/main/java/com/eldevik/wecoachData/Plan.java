/*
 * Moves a training plan between a PlanMo, the Plan table and a Parcel. A plan built from a PlanMo
 * carries its days, and save writes the plan row and then each day as a PlanPackage row whose
 * shipPlan is this planId. A plan read back by selectPlan or selectByPlanId, or unparcelled,
 * carries only its id, name and text; its days list stays empty, so saving it again writes the
 * plan row alone. DeleteAsForeignKey removes the day rows by shipPlan before removing the plan
 * row.
 */
package com.eldevik.wecoachData;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.eldevik.jsonData.PlanMo;
import com.eldevik.jsonData.PlanPackageMo;

import java.util.ArrayList;
import java.util.List;

/**
 * The chosen plan, a row of the Plan table; its days are PlanPackage rows with shipPlan = planId.
 */
public class Plan implements Parcelable {

    private int planId;
    private String planName;
    private String planText;
    /**
     * Starts empty so that save has nothing to loop over when the PlanMo had no PlanPackage list
     * or the plan came from the database or a Parcel.
     */
    private List<PlanPackageMo> days = new ArrayList<PlanPackageMo>();

    public Plan(PlanMo planMo) {
        planId = planMo.planId;
        planName = planMo.planName;
        planText = planMo.planText;
        if (planMo.PlanPackage != null) {
            // The PlanMo's list object itself is kept, so the days and planMo.PlanPackage are the
            // same list.
            days = planMo.PlanPackage;
        }
    }

    /**
     * Used only by select and CREATOR, which fill the three scalar fields and leave days empty.
     */
    private Plan() {
    }

    /** The stored plan, the last one saved, or null. */
    public static Plan selectPlan() {
        // planId is declared INTEGER PRIMARY KEY, so SQLite uses it as the rowid, and this query
        // returns the row with the largest planId.
        return select("SELECT * FROM Plan ORDER BY rowid DESC LIMIT 1");
    }

    public static Plan selectByPlanId(int planId) {
        return select("SELECT * FROM Plan WHERE planId=?", String.valueOf(planId));
    }

    /**
     * Reads columns by position, so SELECT * relies on the table's declared order planId,
     * planName, planText; returns null when the query finds no row.
     */
    private static Plan select(String sql, String... args) {
        Cursor c = StrengthDatabase.get().rawQuery(sql, args);
        Plan plan = null;
        if (c.moveToFirst()) {
            plan = new Plan();
            plan.planId = c.getInt(0);
            plan.planName = c.getString(1);
            plan.planText = c.getString(2);
        }
        c.close();
        return plan;
    }

    /** Stores the plan and its days. */
    public void save() {
        ContentValues v = new ContentValues();
        v.put("planId", planId);
        v.put("planName", planName);
        v.put("planText", planText);
        // CONFLICT_REPLACE makes save an upsert on planId: saving the same id twice replaces the
        // row instead of failing.
        StrengthDatabase.get().insertWithOnConflict("Plan", null, v,
                android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
        // Each day is stored with this planId as its shipPlan, which is the link
        // PlanPackage.selectByPlanId and DeleteAsForeignKey look up.
        for (PlanPackageMo day : days) {
            new PlanPackage(day, planId).store();
        }
    }

    /** Deletes the plan's days and then the plan itself. */
    public void DeleteAsForeignKey() {
        String[] id = {String.valueOf(planId)};
        StrengthDatabase.get().delete("PlanPackage", "shipPlan=?", id);
        StrengthDatabase.get().delete("Plan", "planId=?", id);
    }

    public int getPlanId() {
        return planId;
    }

    public String getPlanName() {
        return planName;
    }

    public String getPlanText() {
        return planText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads the three fields back in this same order; days are not written.
        dest.writeInt(planId);
        dest.writeString(planName);
        dest.writeString(planText);
    }

    public static final Creator<Plan> CREATOR = new Creator<Plan>() {
        @Override
        public Plan createFromParcel(Parcel in) {
            Plan plan = new Plan();
            plan.planId = in.readInt();
            plan.planName = in.readString();
            plan.planText = in.readString();
            return plan;
        }

        @Override
        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };
}
