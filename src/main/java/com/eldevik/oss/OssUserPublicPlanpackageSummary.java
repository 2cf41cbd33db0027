package com.eldevik.oss;

import com.eldevik.wecoachData.UserPublicPackageSummary;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's chosen public groups in cloud storage, in the form UserPublicJsonBuilder writes.
 */
public class OssUserPublicPlanpackageSummary {

    /**
     * Blocks until the file is downloaded and its groups stored (as uploaded, leaving rows that
     * wait for upload as they are); on any failure nothing changes.
     */
    public void syncUserSummaryJsonDownload(String objectName, String ossDir, String localDir) {
        File file = new File(localDir + objectName);
        if (objectName.isEmpty() || !OssClient.get(ossDir + objectName, file, null)) {
            return;
        }
        try {
            JSONArray rows = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getJSONArray("UserPublicPackageSummary");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                UserPublicPackageSummary local = UserPublicPackageSummary.selectBySummaryId(row.getInt("summaryId"));
                if (local != null && local.getSummaryIsupload() == 0) {
                    continue;
                }
                UserPublicPackageSummary summary = new UserPublicPackageSummary();
                summary.setSummaryId(row.getInt("summaryId"));
                summary.setSummaryName(row.getString("summaryName"));
                summary.setSummaryDuration(row.getInt("summaryDuration"));
                summary.setSummaryHeat(row.getInt("summaryHeat"));
                summary.setSummaryIsdelete(row.getInt("summaryIsdelete"));
                summary.setSummaryIsupload(1);
                summary.setSummaryIsossupload(1);
                summary.insert();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Uploads the file in the background; on success every chosen group counts as uploaded. */
    public void asyncUserSummaryJsonUpload(final String objectName, final String ossDir, final String localDir) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (OssClient.put(ossDir + objectName, new File(localDir + objectName))) {
                    for (UserPublicPackageSummary summary : UserPublicPackageSummary.getALLUserPublicPackageSummary()) {
                        summary.setSummaryIsupload(1);
                        summary.update();
                    }
                }
            }
        }).start();
    }
}
