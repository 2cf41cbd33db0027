/*
 * Shows the user's chosen and custom training packages in a list, between a header for the current
 * plan and an add-plan footer. On the first resume after the flag from GroundActivity is set, it
 * syncs both summary sets from remote storage and waits for two completions before it reads the
 * local tables and builds the list; otherwise it reads the local tables directly. The combined
 * list holds public summaries first and custom ones after, and the adapter, item clicks and
 * deletion all use it. Buttons and rows start other activities with request codes 9001, 9002 and
 * 9003, and a successful result reloads the plan and the list.
 */
package com.eldevik.process2plan.page00planselect;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.jsonutils.OssUtil;
import com.eldevik.jsonutils.UserPublicJsonBuilder;
import com.eldevik.kcoach.BaseActivity;
import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.kcoach.WecoachLog;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.oss.OssUserCustomPackageSummary;
import com.eldevik.oss.OssUserPublicPlanpackageSummary;
import com.eldevik.process2plan.page03currentplandetail.CurrentPlanDetailActivity;
import com.eldevik.process2plan.page03currentplandetail.TrainingPlanDetailActivity;
import com.eldevik.process2plan.page04importplan.ImportPlanActivity;
import com.eldevik.process5recommend.page3goal.GoalActivity;
import com.eldevik.syncmodel.CookieRequest;
import com.eldevik.syncmodel.GetCustomGroupSync;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.syncmodel.SetCustomGroupSync;
import com.eldevik.utils.PlanPictureUtil;
import com.eldevik.wecoachData.EditCursor;
import com.eldevik.wecoachData.EditRecommend;
import com.eldevik.wecoachData.Plan;
import com.eldevik.wecoachData.PlanPackage;
import com.eldevik.wecoachData.UserCustomPackageSummary;
import com.eldevik.wecoachData.UserPublicPackageSummary;

import java.util.List;

public class PlanSelectActivity extends BaseActivity
        implements GetCustomGroupSync.GetCustomGroupSyncInterface, View.OnClickListener,
        AdapterView.OnItemLongClickListener, SetCustomGroupSync.SetCustomGroupSyncInterface {

    /**
     * Preference key under which setDumbbellActivity stores 1 in WeCoachPref.
     */
    private static String LEVEL_PREFERENCES_KEY = "hasdumbbell";

    /**
     * Sent to GoalActivity as the origin extra, marking this screen as the caller.
     */
    public static int ACTIVITY_PLAN_SELECT = 4;
    /**
     * Combined public-then-custom list; the adapter holds this same object, so after each rebuild
     * it is rebound in initContentListView.
     */
    private List<PublicPlanPackageSummary> PublicPlanPackageSummaryList;
    private List<UserPublicPackageSummary> aUserPublicPackageSummaryList;
    private List<UserCustomPackageSummary> aUserCustomPackageSummaryList;

    /**
     * Counts finished downloads in the sync path; it is reset to 0 before each sync and acted on
     * when it reaches 2.
     */
    private int downloadFinishNum;
    /**
     * Set by selectCurrentPlan and left unchanged when the cursor holds plan id 0.
     */
    private Plan currentPlan;
    private PlanPackage currentPlanPackage;
    private PlanItemAdapter mAdapter;
    private ListView contentListview;
    private TextView tvRecommendPlanDuration;
    private TextView tvRecommendPlanName;
    private ImageView mIvPlanBackground;
    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_planselect);

        // Header and footer are inflated without a parent and added before any adapter is set;
        // their rows then report id -1 to the click listeners.
        View mHeaderView = getLayoutInflater().inflate(R.layout.item_view_plan_header, null);

        View mFooterView = getLayoutInflater().inflate(R.layout.item_view_add_plan_training, null);
        findViewById(R.id.tv_recommend_plan).setOnClickListener(this);
        mIvPlanBackground = (ImageView) mHeaderView.findViewById(R.id.iv_plan_bg);
        mIvPlanBackground.setOnClickListener(this);

        TextView tv = ((TextView) mHeaderView.findViewById(R.id.tv_training_type));
        tv.setText(R.string.plan_current_plan);

        tvRecommendPlanName = ((TextView) mHeaderView.findViewById(R.id.tv_training_name));
        tvRecommendPlanDuration = ((TextView) mHeaderView.findViewById(R.id.tv_training_duration));
        mFooterView.findViewById(R.id.tv_add_plan).setOnClickListener(this);
        contentListview = (ListView) findViewById(R.id.contentListView);
        contentListview.addHeaderView(mHeaderView);
        contentListview.addFooterView(mFooterView);
        setActionLibraryButton();
        // Loads the current plan here so the header can be filled in when onResume builds the
        // list.
        selectCurrentPlan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WecoachLog.i("PlanSelectActivity", "onResume executed.");
        // The sync path runs only when the flag is nonzero and no progress dialog is showing, so a
        // second resume during a sync does not start another one.
        if ((GroundActivity.isFromGroundOrFirstCreatePlanActivity != 0)
                && (mProgressDialog == null || !mProgressDialog.isShowing())) {

            showProgressDialog();

            // Two completions are awaited: one from the OSS download thread and one from the
            // custom group request callback.
            downloadFinishNum = 0;

            downloadUserPublicPpSummary();

            downloadUserCustomPpSummary();

            // The upload does not add to the count, because its SetCustomGroupSync callback is
            // empty.
            tryUpload();

            // Cleared so that later resumes take the local path below.
            isFromGroundOrFirstCreatePlanActivity = 0;
        } else {
            // Local path: reads the rows not marked deleted from both tables and appends the
            // custom ones after the public ones.
            selectUserPublicPpSummaryList();
            selectUserCustomPpSummaryList();
            PublicPlanPackageSummaryList = PublicPlanPackageSummary.ChangeUserPublicPackageSummaryList
                    (aUserPublicPackageSummaryList);
            PublicPlanPackageSummaryList.addAll(PublicPlanPackageSummary.ChangeUserCustomPackageSummaryList
                    (aUserCustomPackageSummaryList));
            initContentListView();
        }
    }

    /**
     * Queues a request on the app's shared request queue; the response arrives in
     * OnGetCustomGroupSyncInterfaceFinished, which counts as one of the two completions.
     */
    private void downloadUserCustomPpSummary() {
        //        获取training自定义组合的JSON
        GetCustomGroupSync aGetCustomGroupSync = new GetCustomGroupSync(this);
        CookieRequest jsonObjectRequest1 =
                aGetCustomGroupSync.getGetCustomGroupSync(MyApp.get()
                        .getApplicationContext());

        MyApp.get().getRequestQueue().add(jsonObjectRequest1);
    }

    /**
     * Reads the stored account, which is empty when none is saved, and runs the OSS summary
     * download on a new thread so the blocking call stays off the UI thread.
     */
    private void downloadUserPublicPpSummary() {
//        获取计划动作组概要
        account = MyApp.get().getSharedPreferences("UserinfoPref", Context.MODE_PRIVATE)
                .getString("account", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                OssUserPublicPlanpackageSummary aOss = new OssUserPublicPlanpackageSummary();
                aOss.syncUserSummaryJsonDownload(account, "chosengroups/",
                        OssUtil.STRENGTH_OSS_USERPUBLICPLANPACKAGE_DIR + "/");
                // Called from the worker thread, which is why finishOneDownload is synchronized
                // and posts its UI work back with runOnUiThread.
                finishOneDownload();
            }
        }).start();
    }

    //   当有需要时，上传自定义和动作组计划包概要
    public void tryUpload() {
        // Reads the account again because tryUpload also runs after a deletion, outside the sync
        // path.
        account = MyApp.get().getSharedPreferences("UserinfoPref", Context.MODE_PRIVATE)
                .getString("account", "");
        // The public summary JSON is built from the rows returned by
        // getALLUserPublicPackageSummary and uploaded only when getCountIsupload(0) is positive.
        if (UserPublicPackageSummary.getCountIsupload(0) > 0) {
            List<UserPublicPackageSummary> UserPublicPackageSummaryList =
                    UserPublicPackageSummary.getALLUserPublicPackageSummary();
            UserPublicJsonBuilder.creatUserPublicPackageSummaryJson(UserPublicPackageSummaryList);
            OssUserPublicPlanpackageSummary aOssUserPublicPlanpackageSummary =
                    new OssUserPublicPlanpackageSummary();
            aOssUserPublicPlanpackageSummary.asyncUserSummaryJsonUpload(account, "chosengroups/",
                    OssUtil.STRENGTH_OSS_USERPUBLICPLANPACKAGE_DIR + "/");
        }
        // When their own count is positive, custom summaries are sent both as a server request and
        // as a JSON upload to OSS.
        if (UserCustomPackageSummary.getCountIsupload(0) > 0) {
//            上传自定义动作组计划
            SetCustomGroupSync aSetCustomGroupSync = new SetCustomGroupSync(this);
            CookieRequest jsonObjectRequest1 = aSetCustomGroupSync.getSetCustomGroupSync(MyApp.get().getApplicationContext());
            MyApp.get().getRequestQueue().add(jsonObjectRequest1);
//            上传自定义动作组计划json
            OssUserCustomPackageSummary aOss = new OssUserCustomPackageSummary();
            aOss.asyncUserCustomPackageSummaryJsonUpload(account, "customgroup/", OssUtil.STRENGTH_OSS_USERCUSTOMPLANPACKAGE_DIR + "/");
        }
    }


    private void setActionLibraryButton() {
        ImageButton actionLibraryButton = (ImageButton) findViewById(R.id.actionLibraryButton);
        actionLibraryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Request code 9002 is shared with the detail screen, so a successful import
                // reloads the list and opens its last entry.
                startActivityForResult(new Intent(PlanSelectActivity.this, ImportPlanActivity.class), 9002);
            }
        });
    }


    private void selectUserPublicPpSummaryList() {
        // Only rows not marked deleted are listed, so a removed package stays hidden after a
        // reload.
        aUserPublicPackageSummaryList =
                UserPublicPackageSummary.getALLUserPublicPackageSummaryNotDelete();
    }

    private void selectUserCustomPpSummaryList() {
        aUserCustomPackageSummaryList = UserCustomPackageSummary.getALLUserPublicPackageSummaryNotDelete();
    }


    private Plan selectCurrentPlan() {
        // The cursor preferences hold the selected plan id and the package order within it; plan
        // id 0 returns early and leaves currentPlan and currentPlanPackage as they were.
        SharedPreferences CursorPref = getSharedPreferences("CursorPref", Context.MODE_PRIVATE);
        EditCursor aEditCursor = new EditCursor(CursorPref);
        int selectedPlanId = aEditCursor.getCursorPlanId();
        if (selectedPlanId == 0) {
            return null;
        }
        currentPlan = Plan.selectByPlanId(selectedPlanId);
        if (currentPlan != null) {
            int planOrder = aEditCursor.getCursorPlanPackageOrder();
            List<PlanPackage> planPackages = PlanPackage.selectByPlanId(currentPlan.getPlanId());
            if (planPackages != null && planPackages.size() > 0) {
                // Clamps the stored order to the package count, so order 7 with 5 packages becomes
                // 5; with no packages the stored order passes through unchanged.
                planOrder = Math.min(planOrder, planPackages.size());
            }
            currentPlanPackage = PlanPackage.getCurrentPlanPackage(currentPlan.getPlanId(), planOrder);
        }
        return currentPlan;
    }


    private void initContentListView() {
        // With no current plan, the header keeps the name and picture it was inflated with.
        if (currentPlan != null) {
            tvRecommendPlanName.setText(currentPlan.getPlanName());
            int pictureResId = PlanPictureUtil.getPlanPictureResourceIdForPlan(currentPlan.getPlanId());
            mIvPlanBackground.setImageResource(pictureResId);
        }

        if (currentPlanPackage != null) {
            tvRecommendPlanDuration.setText(currentPlanPackage.getDurationAndHeat());
        } else {
            // Cleared so that a duration from an earlier call does not remain.
            tvRecommendPlanDuration.setText("");
        }

        // A new adapter is built on every call and bound to the list object current at that
        // moment.
        mAdapter = new PlanItemAdapter(PlanSelectActivity.this,
                PublicPlanPackageSummaryList);
        contentListview.setAdapter(mAdapter);
        contentListview.setOnItemLongClickListener(this);
        contentListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                final int pos;
                // Header and footer rows report id -1, and adapter rows report their index because
                // getItemId returns the position. This range check therefore skips the header and
                // footer and also turns the id into a list index.
                if (id >= 0 && id < mAdapter.getCount()) {
                    pos = (int) id;
                } else {
                    pos = -1;
                }
                if (pos < 0) {
                    return;
                }
                goToTrainingDetailActivity(PublicPlanPackageSummaryList.get(pos));

            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result reloads the current plan and both tables and rebuilds the list
        // before acting on the request code; any other result changes nothing.
        if(resultCode == RESULT_OK) {
            selectCurrentPlan();
            selectUserPublicPpSummaryList();
            selectUserCustomPpSummaryList();
            PublicPlanPackageSummaryList = PublicPlanPackageSummary.ChangeUserPublicPackageSummaryList
                    (aUserPublicPackageSummaryList);
            PublicPlanPackageSummaryList.addAll(PublicPlanPackageSummary.ChangeUserCustomPackageSummaryList
                    (aUserCustomPackageSummaryList));
            initContentListView();
            switch (requestCode) {
                case 9002:
                    if (PublicPlanPackageSummaryList.size() > 1) {
                        // Opens the entry at the end of the rebuilt list, where custom summaries
                        // sit after the public ones.
                        goToTrainingDetailActivity(PublicPlanPackageSummaryList.get(PublicPlanPackageSummaryList.size() - 1));
                    }
                    break;
                case 9001:
                    // After GoalActivity succeeds, opens the detail of the reloaded current plan,
                    // passed as a Parcelable under the key plan.
                    Bundle currentPlanBundle = new Bundle();
                    currentPlanBundle.putParcelable("plan", currentPlan);
                    Intent intent = new Intent(this, CurrentPlanDetailActivity.class);
                    intent.putExtras(currentPlanBundle);
                    startActivity(intent);
                    break;
            }
        }

    }

    /**
     * Synchronized because both the OSS worker thread and the request callback call it. Only the
     * second call reloads the tables, and the UI steps are posted to the main thread because the
     * worker caller runs off it.
     */
    private synchronized void finishOneDownload() {

        if (++downloadFinishNum == 2) {
            selectUserPublicPpSummaryList();
            selectUserCustomPpSummaryList();
            PublicPlanPackageSummaryList = PublicPlanPackageSummary.ChangeUserPublicPackageSummaryList(aUserPublicPackageSummaryList);
            PublicPlanPackageSummaryList.addAll(PublicPlanPackageSummary.ChangeUserCustomPackageSummaryList(aUserCustomPackageSummaryList));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    initContentListView();
                }
            });
        }
    }

    @Override
    public void OnGetCustomGroupSyncInterfaceFinished(int count) {

        WecoachLog.e("OnGetCustomGroupSyncInterfaceFinished", "自定义计划同步完成" + count);
        finishOneDownload();
    }

    @Override
    public void OnSetCustomGroupSyncInterfaceFinished(int number) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.tv_recommend_plan:
                setDumbbellActivity();
                Intent intent = new Intent(this, GoalActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("origin", ACTIVITY_PLAN_SELECT);
                intent.putExtras(bundle);
                startActivityForResult(intent, 9001);

                break;

            case R.id.iv_plan_bg:
                // Tapping the header picture opens the current plan only when one was loaded.
                if (currentPlan != null) {
                    Bundle currentPlanBundle1 = new Bundle();
                    currentPlanBundle1.putParcelable("plan", currentPlan);
                    Intent intent3 = new Intent(this, CurrentPlanDetailActivity.class);
                    intent3.putExtras(currentPlanBundle1);
                    startActivity(intent3);
                }
                break;
            case R.id.tv_add_plan:
                Intent intent1 = new Intent(this, ImportPlanActivity.class);
                // Code 9003 has no case of its own in onActivityResult, so a successful add only
                // reloads and rebuilds the list.
                startActivityForResult(intent1, 9003);

                break;
            default:
                break;
        }
    }

    /**
     * 跳转到力量训练等级页面之前，首先修改SharedPreferences，目前选择的是有哑铃器械（唯一选项）
     */
    public void setDumbbellActivity() {
        // Sets the dumbbell row to 1 in RecommendPlan and stores 1 under the hasdumbbell key in
        // WeCoachPref; apply writes the preference asynchronously.
        SharedPreferences RecommendPreferences = getSharedPreferences("RecommendPlan", Context.MODE_PRIVATE);
        EditRecommend aEditRecommend = new EditRecommend(RecommendPreferences);
        aEditRecommend.setDumbbellRow(1);
        aEditRecommend.store(RecommendPreferences);
        SharedPreferences mSharedPreferences = getSharedPreferences("WeCoachPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(LEVEL_PREFERENCES_KEY, 1);
        editor.apply();
    }


    private void goToTrainingDetailActivity(PublicPlanPackageSummary plan) {
        Intent intent = new Intent(this, TrainingPlanDetailActivity.class)
                .putExtra("plan", plan);
        // The summary travels as a Serializable extra, and code 9002 makes a successful return
        // reload the list and open its last entry.
        startActivityForResult(intent, 9002);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        final int pos;
        // Uses the same id-to-index mapping as item clicks; returning false for header and footer
        // rows leaves those long presses unhandled.
        if (id >= 0 && id < mAdapter.getCount()) {
            pos = (int) id;
        } else {
            pos = -1;
        }
        if (pos < 0) {
            return false;
        }

        deletePlanPackageSummary(pos);
        return true;
    }

    /**
     * Deletion waits for the confirmation dialog; the position is captured at the long press and
     * read only when the user confirms.
     */
    private void deletePlanPackageSummary(final int position) {
        DialogUtil.getSingleTextViewDialog(
                this,
                "从我的训练组移除",
                "是否从我的训练组移除？",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PublicPlanPackageSummary planPackageSummary = PublicPlanPackageSummaryList.get(position);
                        // The type chooses the table, as in setIsDeletedById of the summary class:
                        // 0 is public and any other value is custom.
                        if (planPackageSummary.getSummaryType() == 0) {
                            UserPublicPackageSummary.updateIsDeletedById(planPackageSummary.getPlanPackageId());
                        } else {
                            UserCustomPackageSummary.updateIsDeletedById(planPackageSummary.getPlanPackageId());
                        }
                        // Removing the entry from the shared list is enough for the adapter, which
                        // holds the same object, to drop the row on refresh.
                        PublicPlanPackageSummaryList.remove(position);
                        mAdapter.refresh();
                        // Runs the upload check so the deletion is sent out when
                        // getCountIsupload(0) is positive for either table.
                        tryUpload();
                    }
                }, null).show();
    }


}
