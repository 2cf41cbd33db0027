/*
 * Writes every public-group summary of the list, removed ones included, as one JSON object to a
 * file named by the logged-in account.
 */
package com.eldevik.jsonutils;

import com.eldevik.syncmodel.MyApp;
import com.eldevik.wecoachData.UserPublicPackageSummary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the user's chosen public groups, removed ones included, to
 * STRENGTH_OSS_USERPUBLICPLANPACKAGE_DIR/<account> for upload:
 * {"UserPublicPackageSummary":[{summaryId, summaryName, summaryDuration, summaryHeat, summaryIsdelete}]}.
 */
public class UserPublicJsonBuilder {

    public static void creatUserPublicPackageSummaryJson(List<UserPublicPackageSummary> list) {
        // The account comes from the UserinfoPref preferences, in private mode.
        String account = MyApp.get().getSharedPreferences("UserinfoPref", 0).getString("account", "");
        File dir = new File(OssUtil.STRENGTH_OSS_USERPUBLICPLANPACKAGE_DIR);
        dir.mkdirs();
        // Opening the stream empties an existing file, and the bytes are written only after the
        // whole object is built.
        try (FileOutputStream out = new FileOutputStream(new File(dir, account))) {
            JSONArray rows = new JSONArray();
            for (UserPublicPackageSummary summary : list) {
                // Each summary becomes one row of five fields, in list order.
                rows.put(new JSONObject().put("summaryId", summary.getSummaryId())
                        .put("summaryName", summary.getSummaryName())
                        .put("summaryDuration", summary.getSummaryDuration())
                        .put("summaryHeat", summary.getSummaryHeat())
                        .put("summaryIsdelete", summary.getSummaryIsdelete()));
            }
            out.write(new JSONObject().put("UserPublicPackageSummary", rows).toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // Errors are only printed, so the caller is not told when the write failed.
            e.printStackTrace();
        }
    }
}
