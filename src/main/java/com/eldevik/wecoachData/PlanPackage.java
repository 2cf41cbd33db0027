/*
 * Stores one day or group, a PlanPackageMo paired with the id of its owning plan, in the
 * PlanPackage table. store writes a few fields of the PlanPackageMo as columns and writes the
 * whole object as JSON. The select methods rebuild each object only from shipPlan and that JSON,
 * so the columns serve only for filtering and ordering. The setters change only the wrapped
 * object, and the database sees the change only after store runs again. A JSON error in either
 * direction surfaces as IllegalStateException.
 */
package com.eldevik.wecoachData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eldevik.jsonData.PlanPackageMo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A day of the stored plan (shipPlan its plan) or a custom group (shipPlan 0), a row of the
 * PlanPackage table holding the whole day as JSON.
 */
public class PlanPackage {

    private final PlanPackageMo mo;
    /**
     * The owning plan's planId; Plan.save passes its own id here.
     */
    private final int shipPlan;

    public PlanPackage(PlanPackageMo mo, int shipPlan) {
        this.mo = mo;
        this.shipPlan = shipPlan;
    }

    public static PlanPackage selectByPlanPackageId(int planPackageId) {
        List<PlanPackage> list = select("SELECT shipPlan, planPackageJson FROM PlanPackage WHERE planPackageId=?",
                String.valueOf(planPackageId));
        // planPackageId is the primary key, so at most one row can match.
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<PlanPackage> selectByPlanId(int planId) {
        // Days come back sorted by planPackageOrder; an unknown planId gives an empty list, not
        // null.
        return select("SELECT shipPlan, planPackageJson FROM PlanPackage WHERE shipPlan=? ORDER BY planPackageOrder",
                String.valueOf(planId));
    }

    /** The day of that order in the plan, or null. */
    public static PlanPackage getCurrentPlanPackage(int planId, int order) {
        // If several rows share this plan and order, the first row the cursor returns is used.
        List<PlanPackage> list = select("SELECT shipPlan, planPackageJson FROM PlanPackage WHERE shipPlan=? AND planPackageOrder=?",
                String.valueOf(planId), String.valueOf(order));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Every caller selects shipPlan then planPackageJson, which is why column 0 and column 1 are
     * read below whatever the table's own column order.
     */
    private static List<PlanPackage> select(String sql, String... args) {
        List<PlanPackage> list = new ArrayList<PlanPackage>();
        Cursor c = StrengthDatabase.get().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                list.add(new PlanPackage(PlanPackageMo.fromJSON(new JSONObject(c.getString(1))), c.getInt(0)));
            }
        } catch (JSONException e) {
            // One unparsable row aborts the whole select; the finally block still closes the
            // cursor.
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return list;
    }

    public void store() {
        ContentValues v = new ContentValues();
        v.put("planPackageId", mo.planPackageId);
        v.put("shipPlan", shipPlan);
        v.put("planPackageName", mo.planPackageName);
        // These columns copy fields of mo so the WHERE and ORDER BY clauses above work without
        // parsing the JSON.
        v.put("planPackageOrder", mo.planPackageOrder);
        v.put("planPackageType", mo.planPackageType);
        v.put("planPackageDuration", mo.planPackageDuration);
        v.put("planPackageHeat", mo.planPackageHeat);
        try {
            v.put("planPackageJson", mo.toJSON().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Replaces any row with the same planPackageId, so storing again overwrites it, including
        // its shipPlan.
        StrengthDatabase.get().insertWithOnConflict("PlanPackage", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public PlanPackageMo getPlanPackageMo() {
        return mo;
    }

    public int getPlanPackageId() {
        return mo.planPackageId;
    }

    public void setPlanPackageDuration(int duration) {
        // Changes the wrapped mo in memory, which is the same object a Plan's days list may hold;
        // call store to persist it.
        mo.planPackageDuration = duration;
    }

    public void setPlanPackageHeat(int heat) {
        mo.planPackageHeat = heat;
    }

    public String getDurationAndHeat() {
        return mo.getDurationAndHeat();
    }
}
