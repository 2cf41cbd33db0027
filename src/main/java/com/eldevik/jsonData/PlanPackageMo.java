/*
 * Holds one day or group with its actions and their groups, read from JSON and written back to the
 * same keys. fromJSON and toJSON use the same key names, so toJSON's output reads back through
 * fromJSON. getDurationAndHeat turns the stored seconds and calories into the text shown.
 */
package com.eldevik.jsonData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One day of a plan (type 2) or one training group (0 public, 1 custom). Index is the day number
 * in the plan, order the position in its list; duration in seconds, heat in cal.
 */
public class PlanPackageMo implements Serializable {

    public int planPackageId;
    public String planPackageName = "";
    public int planPackageIndex;
    public int planPackageOrder;
    public int planPackageType;
    public String planPackageTarget = "";
    public String planPackageFocus = "";
    public int planPackageDuration;
    public int planPackageHeat;
    public int planPackageTime;
    public String planPackageText = "";
    public List<PlanPackageActionMo> PlanPackageAction = new ArrayList<PlanPackageActionMo>();

    public PlanPackageMo() {
    }

    /**
     * Every scalar of the day is optional and becomes 0 or "" when absent, but the
     * PlanPackageAction array, each shipAction and each group's number and rest time are required,
     * so a missing one throws JSONException.
     */
    public static PlanPackageMo fromJSON(JSONObject json) throws JSONException {
        PlanPackageMo day = new PlanPackageMo();
        day.planPackageId = json.optInt("planPackageId");
        day.planPackageName = json.optString("planPackageName");
        day.planPackageIndex = json.optInt("planPackageIndex");
        day.planPackageOrder = json.optInt("planPackageOrder");
        day.planPackageType = json.optInt("planPackageType");
        day.planPackageTarget = json.optString("planPackageTarget");
        day.planPackageFocus = json.optString("planPackageFocus");
        day.planPackageDuration = json.optInt("planPackageDuration");
        day.planPackageHeat = json.optInt("planPackageHeat");
        day.planPackageTime = json.optInt("planPackageTime");
        day.planPackageText = json.optString("planPackageText");
        JSONArray actions = json.getJSONArray("PlanPackageAction");
        for (int i = 0; i < actions.length(); i++) {
            JSONObject a = actions.getJSONObject(i);
            PlanPackageActionMo action = new PlanPackageActionMo();
            action.planPackageActionId = a.optInt("planPackageActionId");
            action.shipAction = a.getInt("shipAction");
            JSONArray groups = a.getJSONArray("PlanPackageActionGroup");
            for (int j = 0; j < groups.length(); j++) {
                PlanPackageActionGroupMo group = new PlanPackageActionGroupMo();
                group.planPackageActionGroupNum = groups.getJSONObject(j).getInt("planPackageActionGroupNum");
                group.planPackageActionGroupResttime = groups.getJSONObject(j).getInt("planPackageActionGroupResttime");
                action.PlanPackageActionGroup.add(group);
            }
            day.PlanPackageAction.add(action);
        }
        return day;
    }

    /**
     * Actions and groups are written in list order, so the order read by fromJSON is kept.
     */
    public JSONObject toJSON() throws JSONException {
        JSONArray actions = new JSONArray();
        for (PlanPackageActionMo action : PlanPackageAction) {
            JSONArray groups = new JSONArray();
            for (PlanPackageActionGroupMo group : action.PlanPackageActionGroup) {
                groups.put(new JSONObject().put("planPackageActionGroupNum", group.planPackageActionGroupNum)
                        .put("planPackageActionGroupResttime", group.planPackageActionGroupResttime));
            }
            actions.put(new JSONObject().put("planPackageActionId", action.planPackageActionId)
                    .put("shipAction", action.shipAction).put("PlanPackageActionGroup", groups));
        }
        return new JSONObject().put("planPackageId", planPackageId).put("planPackageName", planPackageName)
                .put("planPackageIndex", planPackageIndex).put("planPackageOrder", planPackageOrder)
                .put("planPackageType", planPackageType).put("planPackageTarget", planPackageTarget)
                .put("planPackageFocus", planPackageFocus).put("planPackageDuration", planPackageDuration)
                .put("planPackageHeat", planPackageHeat).put("planPackageTime", planPackageTime)
                .put("planPackageText", planPackageText).put("PlanPackageAction", actions);
    }

    /** "25min     180kcal", at least 1 of each. */
    public String getDurationAndHeat() {
        // Integer division rounds down, so 1500 s and 180000 cal give "25min     180kcal", and 30
        // s gives 0, which the max raises to 1.
        return Math.max(1, planPackageDuration / 60) + "min" + "     " + Math.max(1, planPackageHeat / 1000) + "kcal";
    }
}
