/*
 * Shows the actions of one training group, chosen by the summary passed as "plan", and starts a
 * session with it. Type 0 loads the group from the public summary table; other types load it from
 * the local custom table, downloading it when absent, and onDownloadSuccess parses the file,
 * stores it and refreshes the list. start finds the action videos missing on the device and
 * downloads them, then OnOssDownloadProgressSuccess opens the countdown with the group. group and
 * progressDialog are shared by these callbacks.
 */
package com.eldevik.process2plan.page03currentplandetail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.jsonData.PlanPackageActionMo;
import com.eldevik.jsonData.PlanPackageMo;
import com.eldevik.jsonutils.OssUtil;
import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.oss.OssRecordPackage;
import com.eldevik.oss.OssVideoListDownload;
import com.eldevik.process1sport.page01countdown.CountDownActivity;
import com.eldevik.process2plan.page00planselect.PublicPlanPackageSummary;
import com.eldevik.utils.PlanPictureUtil;
import com.eldevik.wecoachData.Action;
import com.eldevik.wecoachData.PlanPackage;
import com.eldevik.wecoachData.PublicPackageSummary;
import com.eldevik.wecoachData.UserPublicPackageSummary;
import com.eldevik.wecoachSDK.Storage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A training group's actions with their counts; a custom group made on another install is fetched
 * first. Start fetches the videos missing on the device, then counts down into the session. A
 * public group not yet among the user's can be added; only that returns RESULT_OK.
 */
public class TrainingPlanDetailActivity extends GroundActivity implements OssVideoListDownload.OssVideoListDownloadInterface,
        OssRecordPackage.OssDownloadInterface {

    private PublicPlanPackageSummary summary;
    private PlanPackageMo group;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_training_plan_detail);
        // The summary must be present; type 0 takes the public path, any other value the custom
        // path.
        summary = (PublicPlanPackageSummary) getIntent().getSerializableExtra("plan");
        if (summary.getSummaryType() == 0) {
            group = PublicPackageSummary.selectById(summary.getPlanPackageId()).getPlanPackageMo();
        } else {
            PlanPackage custom = PlanPackage.selectByPlanPackageId(summary.getPlanPackageId());
            // When no local row exists, an empty PlanPackageMo is used until onDownloadSuccess
            // replaces group.
            group = custom == null ? new PlanPackageMo() : custom.getPlanPackageMo();
            // Set to 1 on every non-public path, whether the group was found locally or not.
            group.planPackageType = 1;
            if (custom == null) {
                // a group made on another install: its actions are fetched from the cloud storage
                progressDialog = ProgressDialog.show(this, null, getString(R.string.app_loading), true, false);
                String account = getSharedPreferences("UserinfoPref", MODE_PRIVATE).getString("account", "");
                // The result arrives in onDownloadSuccess or onDownloadFailure with the file name,
                // and both dismiss the dialog shown above.
                new OssRecordPackage(this, this).syncOssRecordPackageDownload(String.valueOf(summary.getPlanPackageId()),
                        "customgroup/" + account + "/", OssUtil.STRENGTH_OSS_USERCUSTOMPLANPACKAGE_DIR + "/");
            }
        }
        ((ImageView) findViewById(R.id.iv_plan_detail_bg)).setImageResource(
                PlanPictureUtil.getPlanPictureResourceIdForDetail(summary.getPlanPackageId()));
        ((TextView) findViewById(R.id.tv_plan_name)).setText(summary.getPlanPackageName());
        ((TextView) findViewById(R.id.tv_plan_duration)).setText(summary.getDurationAndHeat());
        // Runs immediately even while a download is pending; onDownloadSuccess calls it again with
        // the fetched group.
        showActions();
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.startButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        View add = findViewById(R.id.addButton);
        // Hidden when the user already has this plan, so the add path runs only for a group not
        // yet among theirs.
        add.setVisibility(PublicPlanPackageSummary.hasPlan(summary) ? View.GONE : View.VISIBLE);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPublicPackageSummary chosen = new UserPublicPackageSummary();
                chosen.setSummaryId(summary.getPlanPackageId());
                chosen.setSummaryName(summary.getPlanPackageName());
                chosen.setSummaryDuration(summary.getSummaryDuration());
                chosen.setSummaryHeat(summary.getSummaryHeat());
                chosen.insert();
                // Only this path sets RESULT_OK; back and start finish without a result, so the
                // caller gets RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * One row per action: its name with "× " and its number of sets, plus the count of the first
     * set, e.g. 3 sets of 15 show "Name × 3" and 15. Every action needs a known id and at least
     * one set, since get(0) is read.
     */
    private void showActions() {
        List<TrainingDetail> details = new ArrayList<TrainingDetail>();
        for (PlanPackageActionMo actionMo : group.PlanPackageAction) {
            TrainingDetail detail = new TrainingDetail();
            detail.action = Action.selectByActionId(actionMo.shipAction);
            detail.actionName = detail.action.getActionName() + " × " + actionMo.PlanPackageActionGroup.size();
            detail.actionCount = actionMo.PlanPackageActionGroup.get(0).planPackageActionGroupNum;
            details.add(detail);
        }
        ((ListView) findViewById(R.id.contentListView)).setAdapter(new TrainingPackageListAdapter(this, details));
    }

    /** The custom group's file has come: it is stored here as the group's day, then shown. */
    @Override
    public void onDownloadSuccess(String fileName) {
        progressDialog.dismiss();
        try {
            // Reads the downloaded file as UTF-8 JSON from the custom group directory and replaces
            // group with it.
            group = PlanPackageMo.fromJSON(new JSONObject(new String(Files.readAllBytes(
                    new File(OssUtil.STRENGTH_OSS_USERCUSTOMPLANPACKAGE_DIR, fileName).toPath()), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            // Read and parse errors are reported the same way as a failed download.
            onDownloadFailure(fileName);
            return;
        }
        new PlanPackage(group, 0).store();
        showActions();
    }

    @Override
    public void onDownloadFailure(String fileName) {
        progressDialog.dismiss();
        Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
    }

    private void start() {
        // A group with no actions does not start; only a toast is shown.
        if (group.PlanPackageAction.isEmpty()) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // The missing video ids depend on the group's actions and on the user's gender.
        List<Integer> missing = OssVideoListDownload.getDownloadVideoList(group.PlanPackageAction,
                Storage.getUserinfo().getGender());
        // With nothing to fetch, the success callback runs directly, without a dialog having been
        // shown here, which is why the callbacks check progressDialog for null.
        if (missing.isEmpty()) {
            OnOssDownloadProgressSuccess();
            return;
        }
        progressDialog = ProgressDialog.show(this, null, getString(R.string.app_loading), true, false);
        new OssVideoListDownload(this).asyncOssVideoDownload(missing, this);
    }

    @Override
    public void OnOssDownloadProgressSuccess() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Intent intent = new Intent(this, CountDownActivity.class);
        // The session gets the whole group and starts at action order 0.
        intent.putExtra("plan_package_mo", group);
        intent.putExtra("aPlanPackageActionOrder", 0);
        startActivity(intent);
        finish();
    }

    @Override
    public void ossDownloadProgressFinishNum(int num) {
    }

    @Override
    public void ossDownloadProgressFailure() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The screen stays open, so start can be tried again.
        Toast.makeText(this, R.string.download_video_failure, Toast.LENGTH_SHORT).show();
    }
}
