/*
 * Shows the current plan's packages as an expandable list with the current package open, and
 * starts the workout for the package the user picked. onCreate reads the plan from the intent and
 * the current package from StartActivityModel, then fills the header texts, buttons and list.
 * Expanding a group records it in selectedPlanPackageOrder. Start first fetches any videos that
 * package still needs through OssVideoListDownload, asking before doing so on mobile data. Its
 * callbacks drive a progress dialog and, on success, open CountDownActivity. isStarting blocks a
 * second start while one is underway.
 */
package com.eldevik.process2plan.page03currentplandetail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.jsonData.PlanPackageMo;
import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.oss.OssVideoListDownload;
import com.eldevik.process1sport.page00start.StartActivityHorizontalAdapter;
import com.eldevik.process1sport.page00start.StartActivityModel;
import com.eldevik.process1sport.page01countdown.CountDownActivity;
import com.eldevik.utils.NetworkUtils;
import com.eldevik.utils.PlanPictureUtil;
import com.eldevik.wecoachData.EditCursor;
import com.eldevik.wecoachData.Plan;
import com.eldevik.wecoachSDK.Storage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * class CurrentPlanDetailActivity
 */
public class CurrentPlanDetailActivity extends GroundActivity implements OssVideoListDownload.OssVideoListDownloadInterface {

	ExpandableListView contentListview;
	PlanPackageListAdapter mAdapter;
	Plan currentPlan;
	PlanPackageMo currentPlanPackage;
	ImageView backButton;
    TextView startButton;

    private StartActivityModel aStartActivityModel;

	/**
	 * Order of the package the plan has reached. Packages before it are history and cannot be
	 * started.
	 */
	int currentPlanPackageOrder;
	/**
	 * Group the user last expanded. It indexes both the adapter's groups and planMo.PlanPackage
	 * when training starts.
	 */
	int selectedPlanPackageOrder;
    private EditCursor aEditCursor;

	TextView planDuration;
	TextView planDays;

	private ProgressBar progressBar;
	/**
	 * Download progress dialog, created in downActionListVideo and dismissed on cancel, on
	 * reaching the full count, or on failure.
	 */
	private AlertDialog aAlertDialog;
    /**
     * Progress bar inside the download dialog. Its max is the number of videos to fetch.
     */
    private ProgressBar aProgressBar;

	boolean isStarting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_current_plan_detail);

        // The cursor time later used for dates is read through EditCursor from the private
        // "CursorPref" preferences.
        SharedPreferences cursorPreferences = getSharedPreferences("CursorPref", 0);
        aEditCursor = new EditCursor(cursorPreferences);

		// Assumes the intent always carries extras. The plan arrives as the parcelable under
		// "plan".
		currentPlan = (Plan) getIntent().getExtras().getParcelable("plan");

        aStartActivityModel = new StartActivityModel(this);
        currentPlanPackage = aStartActivityModel.getaPlanPackage();

		// Without both the plan and the current package nothing is built; the screen shows an
		// error toast and closes.
		if(currentPlan != null && currentPlanPackage != null) {

            currentPlanPackageOrder = currentPlanPackage.planPackageOrder;

			//set plan pic
			((ImageView) findViewById(R.id.iv_plan_detail_bg)).setImageResource(
					PlanPictureUtil.getPlanPictureResourceIdForDetail(currentPlan.getPlanId()));

            // setTextViews must run before initContentListView, which writes into progressBar,
            // planDays and planDuration once setTextViews has looked them up.
            setTextViews();
            setButtons();
            initContentListView();
		} else {

			Toast.makeText(this, "参数错误...", Toast.LENGTH_LONG).show();
			finish();
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These maps are static on StartActivityHorizontalAdapter, so they outlive this screen
        // unless cleared when it is destroyed.
        StartActivityHorizontalAdapter.mActionMap.clear();
        StartActivityHorizontalAdapter.mExerciseCountMap.clear();
    }

    private void setTextViews(){
        progressBar = (ProgressBar) findViewById(R.id.pb_training_progress);
        ((TextView) findViewById(R.id.tv_plan_name)).setText(currentPlan.getPlanName());
        planDuration = (TextView) findViewById(R.id.tv_plan_duration);
        planDays = (TextView) findViewById(R.id.tv_plan_days);
    }

    private void initContentListView() {

        // Starts the selection at the current package, so Start works without the user expanding
        // anything.
        selectedPlanPackageOrder = getShowOrder();

        contentListview = (ExpandableListView) findViewById(R.id.contentListView);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen density is passed on so the adapter can turn its dp sizes for action rows into
        // pixels.
        float density = dm.density;

        mAdapter = new PlanPackageListAdapter(this, getCurrentPlanContent(), density);
        // Cursor time is in seconds. It drives the dates on group rows and whether they count from
        // today.
        int cursorTime = aEditCursor.getCursorTime();
        mAdapter.setCursorTime(cursorTime);
        mAdapter.setToday(isToday(cursorTime));
        mAdapter.setOrder(currentPlanPackageOrder);
        contentListview.setAdapter(mAdapter);

        // Only the current package's group is open at first; every other group is collapsed.
        int count = mAdapter.getGroupCount();
        for (int i=0;i<count;i++) {
            if(i != currentPlanPackageOrder) {
                contentListview.collapseGroup(i);
            } else {
                contentListview.expandGroup(i);
            }
        }

	    // The bar's max is the number of packages, and its progress is the model's count of
	    // packages done.
	    progressBar.setMax(count);
	    progressBar.setProgress(aStartActivityModel.getProgress());
        planDays.setText(aStartActivityModel.getPlaninfo());
        planDuration.setText(currentPlanPackage.getDurationAndHeat());

        contentListview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // previousGroup starts at the group opened above, so at most one group stays open.
            // Example: with current package 2, expanding group 4 collapses 2, then previousGroup
            // and the selection both become 4. Collapsing a group leaves the selection unchanged,
            // so Start uses the last expanded group.
            int previousGroup = currentPlanPackageOrder;
            public void onGroupExpand(int groupPosition) {
                if(groupPosition != previousGroup)
                    contentListview.collapseGroup(previousGroup);
                previousGroup = groupPosition;
                selectedPlanPackageOrder = groupPosition;
            }
        });

        // Scrolls the list so the current package is in view.
        contentListview.setSelection(currentPlanPackageOrder);
	}

	private List<PlanPackageMo> getCurrentPlanContent() {
        // A missing package list becomes an empty list, giving an adapter with zero groups.
        return aStartActivityModel.planMo.PlanPackage == null ? new ArrayList<PlanPackageMo>()
                : aStartActivityModel.planMo.PlanPackage;

	}

    private void setButtons(){
        backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        startButton = (TextView) findViewById(R.id.startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(currentPlanPackage != null) {
                    // A package before the current one is history and only shows a toast. The
                    // current package or a later one starts training.
                    if(selectedPlanPackageOrder < currentPlanPackageOrder) {
                        Toast.makeText(CurrentPlanDetailActivity.this, R.string.plan_training_history_start,
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        startTraining();
                    }
                }
            }
        });
    }

	private void startTraining() {
		// Only the first tap starts training. Later taps do nothing while the flag is set; it is
		// cleared again when the user declines or cancels the download, or the download fails.
		if(!isStarting) {
            isStarting = true;
            downloadVideoForPackage();
		}
	}

	private int getShowOrder() {
		return currentPlanPackage.planPackageOrder;
	}

    private boolean isToday(int time) {
        // The cursor time is in seconds. Multiplying by 1000L keeps the math in long, since any
        // value above about 2,147,483 would overflow an int.
        Date cursorDate = new Date(time * 1000L);
        Date currentDate = new Date(System.currentTimeMillis());

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(cursorDate);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(currentDate);

        // Same day means equal year, month and day of month in the device's default calendar and
        // time zone.
        boolean isSameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);

        return isSameDay;
    }

    private void downloadVideoForPackage() {
        // Builds the list of videos still needed for the selected package's actions, chosen by the
        // user's gender. An empty list skips the download and goes straight to the countdown.
        final List<Integer> downloadList = OssVideoListDownload.getDownloadVideoList(mAdapter.getGroup(selectedPlanPackageOrder).PlanPackageAction,
                Storage.getUserinfo().getGender());
        if(downloadList.size() > 0) {
            // Only on a live non-Wi-Fi connection does the user confirm first. Confirming
            // downloads, and the other button clears isStarting. Wi-Fi or no network at all goes
            // straight to the download.
            if(NetworkUtils.isAvailable(this) && !NetworkUtils.isWifiConnected(this)) {
                DialogUtil.getSingleTextViewDialog(this, getString(R.string.dialog_warn_title), getString(R.string.download_network_with_wifi),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downActionListVideo(downloadList);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isStarting = false;
                            }
                        }).show();
            }else {
                downActionListVideo(downloadList);
            }

        }else{
            startToCountdown();
        }
    }

    @SuppressLint("InflateParams")
    private void downActionListVideo(final List<Integer> downloadList) {

        // The dialog body holds the progress bar and a Cancel button. The bar's max is the number
        // of videos.
        View heightPickerView = getLayoutInflater().inflate( R.layout.dialogue_file_down_progress, null );
        heightPickerView.setBackgroundColor(Color.WHITE);
        aProgressBar = (ProgressBar) heightPickerView.findViewById(R.id.progressBar1);
        aProgressBar.setMax(downloadList.size());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogue_title = ((LayoutInflater)this.getSystemService
                (this.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialogue_title, null);
        TextView diglogueTextTitle = (TextView) dialogue_title.findViewById(R.id.diglogueTextTitle);
        diglogueTextTitle.setText("正在下载视频，请稍后");
        builder.setCustomTitle(dialogue_title);

        // The download starts before the dialog is built and shown. Progress, success and failure
        // come back through this activity's OssVideoListDownloadInterface methods.
        final OssVideoListDownload aOssVideoListDownload = new OssVideoListDownload(this);
        aOssVideoListDownload.asyncOssVideoDownload(downloadList, this);
        Button Cancel = (Button) heightPickerView.findViewById(R.id.ButtonCancel);
        Cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops the download, closes the dialog and clears isStarting so Start can be
                // tapped again.
                aOssVideoListDownload.cancelDownload();
                aAlertDialog.dismiss();
                isStarting = false;
            }
        });
        // Back stops the download as the Cancel button does.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                aOssVideoListDownload.cancelDownload();
                isStarting = false;
            }
        });

        builder.setView(heightPickerView);
        aAlertDialog = builder.create();
        aAlertDialog.show();

    }

	private void startToCountdown() {

		Intent intent = new Intent(CurrentPlanDetailActivity.this, CountDownActivity.class);
		Bundle bundle = new Bundle();
        // CountDownActivity receives the whole plan, the selected package, the current package's
        // order, and action index 0 to begin from the first action.
        bundle.putSerializable("plan_data_mo", aStartActivityModel.planMo);

		bundle.putSerializable("plan_package_mo", aStartActivityModel.planMo.PlanPackage.get(selectedPlanPackageOrder));
        bundle.putSerializable("plan_package_order", aStartActivityModel.getaPlanPackage().planPackageOrder);
		bundle.putInt("aPlanPackageActionOrder", 0);
		intent.putExtras(bundle);
		startActivity(intent);
		// This screen closes, so leaving the countdown does not come back here.
		finish();
	}

    @Override
    public void OnOssDownloadProgressSuccess() {
        startToCountdown();
    }
    @Override
    public void ossDownloadProgressFinishNum(int num) {

        // num is the count of finished videos. The dialog closes once it reaches the bar's max:
        // with 3 videos it closes at num 3.
        aProgressBar.setProgress(num);
		if(num >= aProgressBar.getMax()){
			aAlertDialog.dismiss();
		}
    }
    @Override
    public void ossDownloadProgressFailure() {
        // Failure handling is posted to the UI thread because it closes the dialog and shows a
        // toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                aAlertDialog.dismiss();
                isStarting = false;
                Toast.makeText(CurrentPlanDetailActivity.this, R.string.download_video_failure,
                        Toast.LENGTH_LONG).show();
            }
        });
    }
}
