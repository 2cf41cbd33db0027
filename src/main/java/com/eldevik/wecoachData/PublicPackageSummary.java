/*
 * Lists the public training groups from the PublicPackage.json asset, parsing each array entry as
 * a PlanPackageMo. Nothing is cached or written to the database, so every call opens and parses
 * the file again, and selectById does the same before scanning the list. A read or parse failure
 * becomes IllegalStateException.
 */
package com.eldevik.wecoachData;

import com.eldevik.jsonData.PlanPackageMo;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.wecoachDataInit.SqliteBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A public training group the app offers, from the asset PublicPackage.json: {"PublicPackage":[a
 * group in the plan-day form, type 0]}.
 */
public class PublicPackageSummary {

    private final PlanPackageMo group;

    private PublicPackageSummary(PlanPackageMo group) {
        this.group = group;
    }

    public static List<PublicPackageSummary> selectAll() {
        List<PublicPackageSummary> list = new ArrayList<PublicPackageSummary>();
        try {
            String text = SqliteBuilder.getStreamString(MyApp.get().getAssets().open("PublicPackage.json"));
            // getJSONArray throws when the key is missing, so a file without "PublicPackage" fails
            // instead of giving an empty list.
            JSONArray groups = new JSONObject(text).getJSONArray("PublicPackage");
            for (int i = 0; i < groups.length(); i++) {
                list.add(new PublicPackageSummary(PlanPackageMo.fromJSON(groups.getJSONObject(i))));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    public static PublicPackageSummary selectById(int id) {
        for (PublicPackageSummary summary : selectAll()) {
            // Matches on planPackageId; the first match wins, and null comes back when none match.
            if (summary.getSummaryId() == id) {
                return summary;
            }
        }
        return null;
    }

    public PlanPackageMo getPlanPackageMo() {
        return group;
    }

    public int getSummaryId() {
        return group.planPackageId;
    }

    public String getSummaryName() {
        return group.planPackageName;
    }

    public int getSummaryDuration() {
        return group.planPackageDuration;
    }

    public int getSummaryHeat() {
        return group.planPackageHeat;
    }
}
