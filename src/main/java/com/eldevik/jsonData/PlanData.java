package com.eldevik.jsonData;

import com.eldevik.jsonutils.OssUtil;
import com.eldevik.kcoach.WecoachLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plan file, OssUtil.STRENGTH_OSS_PLAN_DIR/<planId>.json: {"Plan":{planId, planName, planText,
 * PlanPackage:[...]}}.
 */
public class PlanData implements java.io.Serializable {

    public PlanMo Plan;

    /** The plan of that id; for an id with no file, a plan with no days. */
    public static PlanData getDataModel(int planId) {
        PlanData data = new PlanData();
        File file = new File(OssUtil.STRENGTH_OSS_PLAN_DIR, planId + ".json");
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            data.Plan = PlanMo.fromJSON(new JSONObject(text).getJSONObject("Plan"));
        } catch (Exception e) {
            WecoachLog.w("PlanData", "no plan " + planId + ": " + e);
            data.Plan = new PlanMo();
            data.Plan.planId = planId;
        }
        return data;
    }
}
