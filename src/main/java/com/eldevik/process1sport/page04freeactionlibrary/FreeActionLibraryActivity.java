/*
 * Shows the action library as a grid and, on a tap, opens the free-training countdown screen for
 * that action, downloading its video first if it is not stored locally. A tapped action either
 * goes straight to FreeCountDownActivity or through a download flow: a network check, then a
 * progress dialog, then OssVideoDownload reporting back through the three listener callbacks. The
 * click handler stores the chosen action in positionAction because the success callback receives
 * no action. The download flow sets aProgressBar and aAlertDialog, and the callbacks use them.
 * Both launch paths pass the same extras and finish this screen.
 */
package com.eldevik.process1sport.page04freeactionlibrary;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.jsonutils.VideoListUtil;
import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.oss.OssVideoDownload;
import com.eldevik.process1sport.page05freecountdown.FreeCountDownActivity;
import com.eldevik.process2plan.page01actionlibrary.ActionLibraryModel;
import com.eldevik.utils.NetworkUtils;
import com.eldevik.wecoachData.Action;
import com.eldevik.wecoachData.EditUserinfo;
import com.eldevik.wecoachData.RecordPackageOss;
import com.eldevik.wecoachSDK.Storage;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class FreeActionLibraryActivity extends GroundActivity implements
        OssVideoDownload.OssVideoDownloadInterface {
	private GridView gView;
	private ImageButton backButton;
	/**
	 * Assigned on each download from a freshly inflated dialog view; the progress callback reads
	 * it.
	 */
	private ProgressBar aProgressBar;//下载进度条
    private AlertDialog aAlertDialog;
    private RecordPackageOss aRecordPackageOss;
	private ActionLibraryModel model;
    private Action positionAction;
    /**
     * Debounce for grid taps: a tap counts only if at least 500 ms have passed since the last
     * accepted tap or since onCreate, so a tap at t=1300 after creation at t=1000 is ignored,
     * while one at t=1600 is accepted.
     */
    private long lastClickStamp = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_action_library);

		Bundle bundle = getIntent().getExtras();
		// The package record is optional; when absent, aRecordPackageOss stays null and both
		// launch paths leave it out of the forwarded bundle.
		if (bundle.containsKey("RecordPackageOss")) {
			aRecordPackageOss = bundle.getParcelable("RecordPackageOss");
		}
		model = new ActionLibraryModel(this);
		initGridView();
		setbackButton();
		lastClickStamp = System.currentTimeMillis();
	}

	private void initGridView() {
		gView = (GridView) findViewById(R.id.gView);

		List<Map<String, Object>> data = model.getMapList();
		// Each key is looked up in the model's maps and bound pairwise to the view id at the same
		// index, so the keys and the ids must stay in the same order.
		String[] from = { "imageView", "nameTextView", "focusTextView" };
		System.out.println("data length:" + data.size());
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.action_library_grid_item,
                from, new int[] { R.id.imageView, R.id.nameTextView, R.id.focusTextView });
		gView.setAdapter(adapter);
		gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				long nowStamp = System.currentTimeMillis();
				if(nowStamp >= (lastClickStamp + 500)){
					lastClickStamp = nowStamp;
                    // Kept for OnOssDownloadProgressSuccess, which has no way to learn which
                    // action was downloaded.
                    positionAction = model.getActionList().get(position);
                    if (!isExistActionVideo(model.getActionList().get(position),getApplicationContext())) {
                        // 没有该动作视频，开始下载
                        if (!NetworkUtils.isAvailable(FreeActionLibraryActivity.this)
                                && (!NetworkUtils.isWifiConnected(FreeActionLibraryActivity.this))) {
                            // Reached only when no network is available and Wi-Fi is not
                            // connected: the dialog's listener does nothing, so no download
                            // starts.
                            DialogUtil.getSingleTextViewDialog(FreeActionLibraryActivity.this,
                                    R.string.dialog_warn_title, R.string.download_network_with_wifi_data_connection,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                        } else if (NetworkUtils.isAvailable(FreeActionLibraryActivity.this)
                                && !NetworkUtils.isWifiConnected(FreeActionLibraryActivity.this)) {
                            // A network is available but not Wi-Fi, so the download starts only
                            // after the user confirms in the dialog.
                            DialogUtil.getSingleTextViewDialog(FreeActionLibraryActivity.this,
                                    R.string.dialog_warn_title, R.string.download_network_with_wifi,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            downActioinVideo(model.getActionList().get(position));
                                        }
                                    }).show();
                        } else {
                            // Wi-Fi is connected, so the download starts without asking.
                            downActioinVideo(model.getActionList().get(position));
                        }
                    } else {
                        final Bundle selectedActionBundle = new Bundle();
                        selectedActionBundle.putParcelable("action", model.getActionList().get(position));
                        if (aRecordPackageOss != null) {
                            selectedActionBundle.putParcelable("RecordPackageOss", aRecordPackageOss);
                        }

                        final Intent intent = new Intent(FreeActionLibraryActivity.this,
                                FreeCountDownActivity.class);
                        intent.putExtras(selectedActionBundle);
                        startActivity(intent);
                        // This screen is closed so that going back from the countdown does not
                        // return to the grid.
                        FreeActionLibraryActivity.this.finish();
                    }
				}
			}
		});
	}
	
	private boolean isExistActionVideo(Action action, Context context) {
		EditUserinfo aEditUserinfo = Storage.getUserinfo();
		int gender = aEditUserinfo.getGender() ;
		// The local file name is computed as actionId * 10 + gender in integer arithmetic and then
		// turned into a string; for example, action 12 with gender 1 gives "121".
		String videoName =  action.getActionId() * 10 + gender + "";
        //查看本地是否已有改动作视频
        VideoListUtil aVideoListUtil = new VideoListUtil();
        Set<String> videoList = aVideoListUtil.getVideoList();
		if(videoList.contains(videoName)) {
			return true;
		}else {
            return false;
		}
	}
	
	/**
	 * 添加返回键
	 */
	private void setbackButton() {
		backButton = (ImageButton) findViewById(R.id.imageButton1);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FreeActionLibraryActivity.this.finish();
			}
		});
	}
    //下载选中视频
    @SuppressLint("InflateParams")
    private void downActioinVideo(Action action) {
        // There is no parent view at this point, which is why the null root and the lint
        // suppression are needed.
        View progressView = getLayoutInflater().inflate(R.layout.dialogue_file_down_progress, null);
        progressView.setBackgroundColor(Color.WHITE);
        aProgressBar = (ProgressBar) progressView
                .findViewById(R.id.progressBar1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogue_title = inflater.inflate(R.layout.dialogue_title, null);
        TextView aTextView = (TextView) dialogue_title.findViewById(R.id.diglogueTextTitle);
        aTextView.setText("正在下载视频，请稍后");

        builder.setCustomTitle(dialogue_title);

        final OssVideoDownload aOssVideoDownload = new OssVideoDownload(this);
        // This activity is passed as the listener, so progress, success and failure all arrive
        // through the overridden callbacks below.
        aOssVideoDownload.asyncOssVideoDownload(action.getActionId(), this);

        Button Cancel = (Button) progressView.findViewById(R.id.ButtonCancel);
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancelling stops the transfer and closes the dialog, leaving the user on the
                // grid with no navigation.
                aOssVideoDownload.cancelDownload();
                aAlertDialog.dismiss();
            }
        });
        builder.setView(progressView);
        aAlertDialog = builder.create();
        aAlertDialog.show();
    }

    @Override
    public void onOssDownloadProgress(int byteCount, int totalSize) {
        // The maximum is reset on each report so the bar tracks raw bytes; for example, 512 of
        // 2048 fills it to a quarter. The dialog closes once byteCount reaches totalSize.
        aProgressBar.setMax(totalSize);
        aProgressBar.setProgress(byteCount);
        if (byteCount >= totalSize){
            aAlertDialog.dismiss();
        }
    }

    @Override
    public void OnOssDownloadProgressSuccess() {
        // Builds the same extras as the local-video branch of the click handler, but uses the
        // action stored at tap time.
        final Bundle selectedActionBundle = new Bundle();
        selectedActionBundle.putParcelable("action", positionAction);
        if (aRecordPackageOss != null) {
            selectedActionBundle.putParcelable("RecordPackageOss", aRecordPackageOss);
        }
        final Intent intent = new Intent(this,
                FreeCountDownActivity.class);
        intent.putExtras(selectedActionBundle);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void ossDownloadProgressFailure() {
        // Dismissing the dialog and showing the toast are posted to the UI thread; the activity
        // stays open so another action can be tried.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                aAlertDialog.dismiss();
                Toast.makeText(FreeActionLibraryActivity.this, R.string.download_video_failure, Toast.LENGTH_LONG).show();
            }
        });
    }
}
