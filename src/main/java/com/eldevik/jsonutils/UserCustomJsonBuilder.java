/*
 * Writes one custom group as JSON to a file named by its id for upload.
 */
package com.eldevik.jsonutils;

import com.eldevik.wecoachData.ChosenAction;
import com.eldevik.wecoachData.PlanPackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;

/**
 * Writes a custom group in the plan-day form to STRENGTH_OSS_USERCUSTOMPLANPACKAGE_DIR/<its id>
 * for upload.
 */
public class UserCustomJsonBuilder {

    public static void createUserCustomPackageJson(PlanPackage planPackage, List<ChosenAction> chosenActions) {
        File dir = new File(OssUtil.STRENGTH_OSS_USERCUSTOMPLANPACKAGE_DIR);
        // The directory is made when missing; its result is not checked, since a failure shows up
        // when the file is opened.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(planPackage.getPlanPackageId())))) {
            // A failure is only printed, so the caller cannot tell whether the file was written.
            out.write(planPackage.getPlanPackageMo().toJSON().toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
