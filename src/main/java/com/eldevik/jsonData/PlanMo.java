/*
 * Holds a plan with its days in order, read from the plan's JSON object, and makes the database
 * row of it.
 */
package com.eldevik.jsonData;

import com.eldevik.wecoachData.Plan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A plan: its days in order. */
public class PlanMo implements Serializable {

    public int planId;
    public String planName = "";
    public String planText = "";
    public List<PlanPackageMo> PlanPackage = new ArrayList<PlanPackageMo>();

    /**
     * planId, planName and PlanPackage are required, and a missing one throws JSONException;
     * planText becomes "" when absent. Days keep their order in the array.
     */
    static PlanMo fromJSON(JSONObject json) throws JSONException {
        PlanMo plan = new PlanMo();
        plan.planId = json.getInt("planId");
        plan.planName = json.getString("planName");
        plan.planText = json.optString("planText");
        JSONArray days = json.getJSONArray("PlanPackage");
        for (int i = 0; i < days.length(); i++) {
            plan.PlanPackage.add(PlanPackageMo.fromJSON(days.getJSONObject(i)));
        }
        return plan;
    }

    /** The plan as a database row, its days with it. */
    public Plan getPlan() {
        return new Plan(this);
    }
}
