/*
 * Hosts the history screen: one container swaps between a bar-chart fragment and a day-grouped
 * list fragment, and three summary text views above it are filled from a HistoryModel. onCreate
 * builds both fragments once and shows the chart first. It wires two toggle buttons that check
 * selectedFragment, so a tap on the view already shown does nothing. When
 * GroundActivity.isHistoryRefreshNeeded is nonzero and a network is up, onResume queues two sync
 * requests behind a progress dialog. onRecordPackageSyncFinished then starts uploads for packages
 * selected with isossupload 0 and, if the dialog is still showing, rebuilds the model and
 * refreshes both fragments. Back is handled as a two-press move to the home screen.
 */
package com.eldevik.process3history.page00history;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.jsonutils.OssUtil;
import com.eldevik.kcoach.BaseActivity;
import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.oss.OssRecordPackage;
import com.eldevik.syncmodel.CookieRequest;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.syncmodel.datasync.GetCursorSync;
import com.eldevik.syncmodel.datasync.RecordPackageSync;
import com.eldevik.utils.densityutils.DensityUtils;
import com.eldevik.wecoachData.RecordPackage;
import com.eldevik.wecoachSDK.DeviceUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HistoryActivity extends BaseActivity implements RecordPackageSync.RecordPackageSyncInterface,GetCursorSync.GetCursorSyncInterface {
    private static final String TAG = "HistoryActivity";
    private HistoryModel historyModel;
    private ImageButton barChartFragmentButton,historyListFragmentButton;
    private FragmentManager fragmentManager;
    private HistoryListFragment historyListFragment;
    private BarChartFragment barChartFragment;
    private TextView currentDayCalTextView,currentMonthCalTextView,currentMonthDayCountTextView;
    private ProgressDialog progressDialog;
    /**
     * Which fragment is in the container: 2 is the bar chart, which onCreate adds first, and 1 is
     * the history list. Each button compares against it so that it never replaces the fragment
     * that is already shown.
     */
    private int selectedFragment = 2;
    /**
     * Static, so every instance of this activity shares the pending second-press state, and the
     * state outlives the activity; the Timer in exitBy2Click sets it back to false after 2000 ms.
     */
    private static Boolean isExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_history_history);
        // Created before anything else because onResume, onDestroy and onRecordPackageSyncFinished
        // all call it without a null check.
        progressDialog = new ProgressDialog(this);
        historyListFragment = new HistoryListFragment();
        // Both fragments live as long as the activity and are reused by the toggle buttons, so a
        // replace never builds a new one and each keeps the context set here.
        historyListFragment.setContext(this);
        barChartFragment = new BarChartFragment();
        barChartFragment.setContext(this);
        // The chart gets its height before it is added, taken from getFragmentHeight.
        barChartFragment.setFragmentHeight(getFragmentHeight());
        fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Only the chart is added here, which matches the starting selectedFragment of 2.
        fragmentTransaction.add(R.id.fragment_container,barChartFragment);
        fragmentTransaction.commit();
        historyModel = new HistoryModel(this);
        currentDayCalTextView = (TextView) findViewById(R.id.currentDayCalTextView);
        currentMonthDayCountTextView = (TextView) findViewById(R.id.currentMonthDayCountTextView);
        currentMonthCalTextView = (TextView) findViewById(R.id.currentMonthCalTextView);

        // Concatenating with an empty string turns the model's number into text; setText with a
        // bare int would be read as a resource id instead.
        currentMonthCalTextView.setText(""+historyModel.getCurrentMonthCal());
        currentDayCalTextView.setText("" + historyModel.getCurrentDayCal());
        currentMonthDayCountTextView.setText(""+historyModel.getCurrentMonthDayCount());
        barChartFragmentButton = (ImageButton) findViewById(R.id.barChartFragmentButton);
        barChartFragmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedFragment == 1) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container,barChartFragment);
                    fragmentTransaction.commit();
                    barChartFragmentButton.setBackgroundResource(R.drawable.history_barchart_button_checked);
                    historyListFragmentButton.setBackgroundResource(R.drawable.history_list_button_unchecked);
                    selectedFragment = 2;
                }
            }
        });
        historyListFragmentButton = (ImageButton) findViewById(R.id.historyListFragmentButton);
        historyListFragmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedFragment == 2) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container,historyListFragment);
                    fragmentTransaction.commit();
                    barChartFragmentButton.setBackgroundResource(R.drawable.history_barchart_button_unchecked);
                    historyListFragmentButton.setBackgroundResource(R.drawable.history_list_button_checked);
                    selectedFragment = 1;
                    // The list is rebuilt each time it is shown, so records synced while the chart
                    // was visible appear.
                    historyModel = new HistoryModel(HistoryActivity.this);
                    historyListFragment.refreshData();
                }
            }
        });
    }


    /**
     * Takes 330 dp in pixels from DensityUtils.dip2px and subtracts the soft-button bar and the
     * status bar. For example, if 330 dp comes to 990 px, a 126 px button bar and a 72 px status
     * bar leave 792 px.
     */
    private int getFragmentHeight() {
        WindowManager wm = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);
        wm.getDefaultDisplay().getHeight();
        int fragmentHeight = DensityUtils.dip2px(this, 330)
                - getSoftbuttonsbarHeight()
                - getStatusBarHeight();
        return fragmentHeight;
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog does not outlive the activity's window when the activity is
        // destroyed during a sync.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The isShowing check stops a second resume during a running sync from queuing the
        // requests again.
        if(GroundActivity.isHistoryRefreshNeeded!=0 && !progressDialog.isShowing()){
            boolean wifi,internet;
            ConnectivityManager con = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected(); // Wifi
            internet = false;
            // Mobile data is checked only on devices that DeviceUtil does not class as tablets, so
            // on a tablet only Wi-Fi counts.
            if (!DeviceUtil.isTabletDevice(this))
                internet = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected(); // 移动网络
            if(wifi || internet){
                progressDialog.setMessage("正在下载历史信息");
                progressDialog.show();
                // Both requests go to the app-wide queue. Only the record package callback closes
                // the dialog and refreshes, because onGetCursorSyncFinished has an empty body.
                RecordPackageSync recordSync = new RecordPackageSync(this);
                CookieRequest syncRecordPackageRequest = recordSync.getRecordPackageSync(this);
                MyApp.get().getRequestQueue().add(syncRecordPackageRequest);
                GetCursorSync getCursorSync = new GetCursorSync(this);
                CookieRequest getCursorRequest = getCursorSync.getGetCursorSync(this);
                MyApp.get().getRequestQueue().add(getCursorRequest);
            }
            // Cleared even when no network was found, so the download is not tried again on a
            // later resume until the flag is set again.
            GroundActivity.isHistoryRefreshNeeded = 0;
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; if the lookup gives id 0, the
     * result stays 0.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * From API 17 on, takes the usable height from getMetrics and the full height from
     * getRealMetrics and treats the difference as the soft-button bar. For example, 1920 real and
     * 1794 usable gives 126. Below API 17, or when the two heights are equal, it returns 0.
     */
    private int getSoftbuttonsbarHeight() {
        int softButtonsHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            this.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                softButtonsHeight = realHeight - usableHeight;
        }
        return softButtonsHeight;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and never finishes the activity, and super.onKeyDown is not
        // called for any key.
        boolean ret  = false;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            exitBy2Click();
            ret = true;
        }
        return ret;
    }

    /**
     * On the first press it sets isExit, shows a toast and schedules the reset. A second press
     * within 2000 ms starts an ACTION_MAIN intent with CATEGORY_HOME, which brings up the home
     * screen instead of finishing this activity.
     */
    private void exitBy2Click() {
        Timer tExit;
        if (isExit == false ) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            Intent i= new Intent();
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        }
    }


    /**
     * Builds a new model so the three summary views show current values, then asks both fragments
     * to reload their own data.
     */
    private void refresh(){
        historyModel = new HistoryModel(this);
        currentMonthCalTextView.setText(""+historyModel.getCurrentMonthCal());
        currentDayCalTextView.setText(""+historyModel.getCurrentDayCal());
        currentMonthDayCountTextView.setText(""+historyModel.getCurrentMonthDayCount());
        historyListFragment.refreshData();
        barChartFragment.refreshData();
    }

    @Override
    public void onRecordPackageSyncFinished(int resultCode) {
        // Uploads run only when resultCode is 0. The account from the UserinfoPref preferences is
        // part of each remote path, record/<upload date>/<account>/.
        if(resultCode==0){
            String account;
            SharedPreferences sharedPreferencesGetUserinfo = MyApp.get().getSharedPreferences("UserinfoPref", 0);
            account = sharedPreferencesGetUserinfo.getString("account", "");
            List<RecordPackage> aRecordPackageList;
            aRecordPackageList = RecordPackage.selectByIsossupload(0);
            for(int i=0;i<aRecordPackageList.size();i++){
                // Each package gets its own OssRecordPackage and an asynchronous upload call,
                // started one after another without waiting.
                new OssRecordPackage().asyncOssRecordPackageUpload(
                        String.valueOf(aRecordPackageList.get(i).getRecordPackageId()),
                        "record/"+ aRecordPackageList.get(i).getDateStringForUpload()+"/"+account+"/",
                        OssUtil.STRENGTH_OSS_RECORDPACKAGE_DIR+"/");
            }
        }
        // The dialog's state works as a guard: refresh runs only while the dialog opened in
        // onResume is still up, so a callback that arrives after onDestroy has dismissed it does
        // not touch the views.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            refresh();
        }
    }

    @Override
    public void onGetCursorSyncFinished(int resultCode) {
    }
}
