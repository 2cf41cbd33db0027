/*
 * Shows the results of a finished workout, taken from the intent extras, and lets the user rate it
 * with stars, share a screenshot, and leave. The finish button, which Back also triggers, starts
 * one or two server syncs and shows a blocking progress dialog. For plan workouts (type 2) the
 * plan cursor is first stored locally and then sent, alongside the record-package sync. Every sync
 * callback reports to a shared completion counter. When the counter reaches two, the dialog is
 * dismissed and the activity finishes; other workout types add the second count up front because
 * they send no cursor.
 */
package com.eldevik.process7newsport.page01newfinish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldevik.customizedwidgets.ProgressWheel;
import com.eldevik.jsonData.PlanMo;
import com.eldevik.jsonData.PlanPackageMo;
import com.eldevik.jsonutils.OssUtil;
import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.oss.OssRecordPackage;
import com.eldevik.shareutil.sharedialog.shareDialogUtil;
import com.eldevik.syncmodel.CookieRequest;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.syncmodel.datasync.RecordPackageSync;
import com.eldevik.syncmodel.datasync.SetCursorSync;
import com.eldevik.ttsspeak.EldevikSpeaker;
import com.eldevik.utils.AWDateUtils;
import com.eldevik.wecoachData.EditCursor;
import com.eldevik.wecoachData.EditStrengthSetting;
import com.eldevik.wecoachData.RecordPackage;
import com.eldevik.wecoachData.RecordPackageOss;

import java.util.Calendar;
import java.util.List;

public class NewFinishActivity extends Activity implements
        View.OnClickListener, RecordPackageSync.RecordPackageSyncInterface,
        SetCursorSync.SetCursorSyncInterface, shareDialogUtil.shareDialogUtilInterface {
    private static final String TAG = NewFinishActivity.class.getName();
    /**
     * Created only inside the delayed first-time speech task, so it can stay null for the whole
     * life of the activity.
     */
    private EldevikSpeaker aEldevikSpeaker;
	/**
	 * Source of every number on the screen; comes from the "aRecordPackageOss" extra or is an
	 * empty default when there are no extras.
	 */
	private RecordPackageOss aRecordPackageOss;
	
	private TextView finishTextViewCongratulation;
	private TextView finishTextViewGroupNum;
	private TextView finishTextViewHeat;
	private TextView finishTextViewTime;
	private TextView finishTextViewNumInWheel;
	private TextView perfectTextViewNumInWheel;
	private TextView finishTextNextSportTime;
	
	private ImageButton finishButtonStar1;
	private ImageButton finishButtonStar2;
	private ImageButton finishButtonStar3;
	private Button finishButtonFinish;
	private Button finishButtonShare;
	
	private ProgressWheel finishProgress;
	private ProgressWheel perfectProgress;
	
	/**
	 * Read from the user settings in onCreate: false when the stored coach value is 0, true
	 * otherwise.
	 */
	private boolean isCoachOn = true;
    private PlanMo mPlanMo;
    private PlanPackageMo mPlanPackage;
    private List<PlanPackageMo> mPlanPackageList;
    private EditCursor aEditCursor;
	private SharedPreferences cursorPreferences;
	/**
	 * Set to 1, 2 or 3 by the star buttons; stays 0 until a star is tapped.
	 */
	private int rating;
	private ProgressDialog initDataDialog;
	private final static int SHOW_DIALOG = 1;
	private final static int DISMISS_DIALOG = 2;
	private Bitmap screen;
    private AlertDialog aAlertDialog;
    private Bitmap icon;
    /**
     * Number of sync completions seen so far; finishOneDownload finishes the activity when it
     * reaches exactly 2.
     */
    private int downloadFinishNum = 0;
    /**
     * Created on the UI thread, so sync callbacks can post SHOW_DIALOG and DISMISS_DIALOG here and
     * the progress dialog is always shown and dismissed on that thread.
     */
    Handler dialogHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG:
                    initDataDialog.setMessage("正在更新数据，请稍候");
                    initDataDialog.setCancelable(false);
                    initDataDialog.show();
                    break;

                case DISMISS_DIALOG:
                    initDataDialog.dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_finish);

        initDataDialog = new ProgressDialog(this);

    	// Without extras, mPlanMo stays null and the defaults below are empty objects, so
    	// plan-related lookups fall back to their default values.
    	Bundle bundle = getIntent().getExtras();
    	if (bundle != null) {
    		aRecordPackageOss = bundle.getParcelable("aRecordPackageOss");
    		mPlanMo = (PlanMo)bundle.getSerializable("plan_data_mo");
    		mPlanPackage = (PlanPackageMo)bundle.getSerializable("plan_package_mo");
    	} else {
    		aRecordPackageOss = new RecordPackageOss();
    		mPlanPackage = new PlanPackageMo();
    	}
        
        finishTextViewGroupNum = (TextView)findViewById(R.id.FinishTextViewGroupNum);
        finishTextViewGroupNum.setText(aRecordPackageOss.analyseGroupCount() + "");
    	
        finishTextViewHeat = (TextView)findViewById(R.id.FinishTextViewHeat);
        // Heat is divided by 1000 and truncated, with a floor of 1: 2500 shows 2, and 800 gives 0,
        // which is shown as 1.
        int heatnum = aRecordPackageOss.getRecordPackageHeat() / 1000;
        if(heatnum == 0){heatnum = 1;}
        finishTextViewHeat.setText("" + heatnum);

        finishTextViewTime = (TextView)findViewById(R.id.FinishTextViewTime);
        // Duration is treated as seconds and shown in whole minutes with a floor of 1: 150 shows
        // 2, and 45 shows 1.
        int minutetime = aRecordPackageOss.getRecordPackageDuration() / 60;
        if(minutetime == 0){minutetime = 1;}
        finishTextViewTime.setText("" + minutetime);

        finishButtonStar1 = (ImageButton)findViewById(R.id.FinishButtonStar1);
        finishButtonStar1.setOnClickListener(this);
        finishButtonStar2 = (ImageButton)findViewById(R.id.FinishButtonStar2);
        finishButtonStar2.setOnClickListener(this); 
        finishButtonStar3 = (ImageButton)findViewById(R.id.FinishButtonStar3);
        finishButtonStar3.setOnClickListener(this); 

        finishProgress = (ProgressWheel) findViewById(R.id.finishProress);
        finishProgress.setBarWidth(6);
        finishProgress.setRimWidth(6);
        // The rim uses a translucent version of the bar colour, and the inner fill an even fainter
        // one; the green wheel below follows the same pattern.
        finishProgress.setRimColor(Color.parseColor("#32ff3b23"));
        finishProgress.setBarColor(Color.parseColor("#ff3b23"));
        finishProgress.setInnerPaintColor("#1Aff3b23");
          
        perfectProgress = (ProgressWheel) findViewById(R.id.perfectProgress);
        perfectProgress.setBarWidth(6);
        perfectProgress.setRimWidth(6);
        perfectProgress.setRimColor(Color.parseColor("#3200db80"));
        perfectProgress.setBarColor(Color.parseColor("#00db80"));
        perfectProgress.setInnerPaintColor("#1A00db80");

        // Null when there is no plan; the next-session and cursor logic below read this list.
        mPlanPackageList = mPlanMo != null ? mPlanMo.PlanPackage : null;

        finishTextViewNumInWheel = (TextView)findViewById(R.id.FinishTextViewNumInWheel);
        // The achievement ratio is used as if it were already on a 0–100 scale and is clamped to
        // 1..100; the wheel takes degrees, so 50 becomes 50*3.6 = 180.
        float percentageFloat = aRecordPackageOss.getRecordPackageAchieveratio();
        int percentageInt;
        if(percentageFloat <= 1){percentageInt = 1;}
        else if(percentageFloat >99){percentageInt = 100;}
        else {percentageInt = (int) percentageFloat;}
        finishTextViewNumInWheel.setText("" + percentageInt );
        finishProgress.setProgress((int) (percentageInt*3.6));

        perfectTextViewNumInWheel = (TextView)findViewById(R.id.perfectTextViewNumInWheel);
        // Unlike the achievement ratio, the perfect ratio is a fraction, so it is scaled by 100
        // first: 0.37 gives 37 and a progress of (int)133.2 = 133.
        percentageFloat = aRecordPackageOss.getRecordPackagePerfectratio()*100;
        if(percentageFloat <= 1){percentageInt = 1;}
        else if(percentageFloat >99){percentageInt = 100;}
        else {percentageInt = (int) percentageFloat;}
        perfectTextViewNumInWheel.setText("" + percentageInt );
        perfectProgress.setProgress((int) (percentageInt*3.6));
        
        int Pindex1 = (int)(aRecordPackageOss.getRecordPackagePerfectratio()*100);
        int Pindex2 = (int)((1-aRecordPackageOss.getRecordPackagePerfectratio() - aRecordPackageOss.getRecordPackageErrorratio())*100);
        int i = 100 - Pindex1 - Pindex2;

        finishTextNextSportTime = (TextView)findViewById(R.id.FinishTextNextSportTime);
        // Only plan workouts (type 2) have a next session; all other types show the "no fixed
        // time" text.
        if((aRecordPackageOss.getRecordPackageType()) == 2) {
            // The last package (order equal to size - 1) or beyond shows that the whole plan is
            // done.
            if (mPlanPackage.planPackageOrder >= mPlanPackageList.size() - 1) {
                finishTextNextSportTime.setText("训练全部完成");
            } else {
                // The gap in days is the difference between the planPackageIndex values of the
                // next and current packages: 3 → 5 shows the date two days from today.
                int diff = mPlanPackageList.get(mPlanPackage.planPackageOrder + 1).planPackageIndex - mPlanPackage.planPackageIndex;
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, diff);
                finishTextNextSportTime.setText(AWDateUtils.tranDate2MonthDayStr(calendar.getTime()));
            }
        } else {
            finishTextNextSportTime.setText("无限定时间");
        }

        finishButtonFinish = (Button)findViewById(R.id.FinishButtonFinish);
        finishButtonFinish.setOnClickListener(this); 
        finishButtonShare = (Button)findViewById(R.id.FinishButtonShare);
        finishButtonShare.setOnClickListener(this); 

        finishTextViewCongratulation = (TextView)findViewById(R.id.FinishTextViewCongratulation);
        setFinishTextViewCongratulation();
        SharedPreferences UserinfoPreferences = getSharedPreferences("UserinfoPref", MODE_PRIVATE);
        EditStrengthSetting aEditStrengthSetting = new EditStrengthSetting(UserinfoPreferences);
        // Any coach value other than 0 turns spoken prompts on.
        isCoachOn = !(aEditStrengthSetting.getCoach() == 0);

        cursorPreferences = getSharedPreferences("CursorPref", MODE_PRIVATE);
        aEditCursor = new EditCursor(cursorPreferences);
            
        // Speaks the completion line once, after 500 ms; the "hasSpoken" flag in WeCoachPref is
        // set to 1 so later visits stay silent until something resets it to 0.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                SharedPreferences preferences = getSharedPreferences("WeCoachPref", MODE_PRIVATE);
                int hasSpoken = preferences.getInt("hasSpoken", 0);
                if(hasSpoken==0){
                    aEldevikSpeaker = new EldevikSpeaker(NewFinishActivity.this);
                    wecoachSpeak("本次训练已完成");
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("hasSpoken", 1);
                    editor.apply();
                }
            }
        }, 500);


        final ScrollView scrollView = (ScrollView)findViewById(R.id.scrollview);
        // Posted rather than run directly, so it runs after onCreate has returned and the layout
        // exists to scroll.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                scrollView.scrollTo(500, 500);
            }
        }, 20);
    }
    
    @Override
	public void onBackPressed() {
    	// Back goes through the same sync path as the finish button; onClick itself checks the
    	// enabled state, so repeated Back presses do nothing after the first.
    	finishButtonFinish.performClick();
	}

    /**
     * Queues the record-package request on the app-wide request queue; its result arrives in
     * onRecordPackageSyncFinished.
     */
    private void syncRecordPackage() {
        RecordPackageSync aRecordPackageSync = new RecordPackageSync(this);
        CookieRequest jsonObjectRequest = aRecordPackageSync.getRecordPackageSync(MyApp.get().getApplicationContext());
        MyApp.get().getRequestQueue().add(jsonObjectRequest);    	
    }
	private void setFinishTextViewCongratulation() {
        // Plan packages report the day number: order 0 in a 5-package plan gives "day 1", and
        // order 4 gives 5, which is not below 5, so the whole-plan text is shown instead. Type 1
        // is a custom workout, type 0 a training group, and other types leave the text unchanged.
        if (mPlanPackage.planPackageType == 2) {
            int PlanPackageOrder = mPlanPackage.planPackageOrder;
            PlanPackageOrder++;
            int totalNum = mPlanMo.PlanPackage.size();
            if (PlanPackageOrder < totalNum)
                finishTextViewCongratulation
                        .setText("恭喜您已经完成第" + PlanPackageOrder + "天的训练计划！");
            else
                finishTextViewCongratulation.setText("恭喜您已经完成本次训练计划！");
        } else if (mPlanPackage.planPackageType == 1)
            finishTextViewCongratulation.setText("恭喜您已经完成一次自定义训练！");
        else if (mPlanPackage.planPackageType == 0)
            finishTextViewCongratulation.setText("恭喜您完成一次训练组训练！");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.FinishButtonFinish:
            // Only the first press (or Back) starts the sync.
            if (!v.isEnabled()) break;
            // Disabling the button comes before anything is sent, so the counter can only ever
            // receive one set of completions.
            v.setEnabled(false);
            Message message = new Message();  
            message.what = SHOW_DIALOG; 
            dialogHandler.sendMessage(message);

            // Plan workouts need two callbacks (cursor and record package) before
            // finishOneDownload reaches 2.
            if((aRecordPackageOss.getRecordPackageType()) == 2 ){
            
            // An order at or past the list size resets the cursor to the plan start with time 0;
            // otherwise the cursor keeps this package's order and the current time in epoch
            // seconds.
            if (mPlanPackage != null && mPlanPackageList != null
                    && mPlanPackage.planPackageOrder >= mPlanPackageList
                            .size()) {
                aEditCursor.setCursorPlanPackageOrder(0);
                aEditCursor.setCursorTime(0);
            }
            else if (mPlanPackage != null) {
                aEditCursor
                        .setCursorPlanPackageOrder(mPlanPackage.planPackageOrder);
                
                int cursortime = (int) (System.currentTimeMillis() / 1000);
                aEditCursor.setCursorTime(cursortime);
            }
            // Action and group positions restart at 0 whichever branch ran above.
            aEditCursor.setCursorPlanPackageActionOrder(0);
            aEditCursor.setCursorPlanPackageActionGroupOrder(0);
            // The cursor is stored as not uploaded before the sync. The cursor-sync callback flips
            // this to 1 when the sync succeeds.
            aEditCursor.setCursorIsupload(0);
            aEditCursor.store(cursorPreferences);
            
            // The cursor request is queued before the record-package request; each one answers
            // through its own callback.
            SetCursorSync aSetCursorSync = new SetCursorSync(this);
            CookieRequest jsonObjectRequest = aSetCursorSync.getSetCursorSync(MyApp.get().getApplicationContext());
            MyApp.get().getRequestQueue().add(jsonObjectRequest);
            
            syncRecordPackage();
            
            }
            else {
                // Counts the cursor sync that this path never sends, so the single record-package
                // callback brings the counter to 2.
                finishOneDownload();
                syncRecordPackage();
            }
            // Set as soon as finishing starts, before either sync has answered.
            GroundActivity.isHistoryRefreshNeeded = 1;
            break;
            
        // Each star fills itself and the stars before it, empties the ones after it, and sets
        // rating to its position.
        case R.id.FinishButtonStar2:
            setRedStar(finishButtonStar1);
            setRedStar(finishButtonStar2);
            setEmptyStar(finishButtonStar3);
            rating = 2;
            break;

        case R.id.FinishButtonStar3:
            setRedStar(finishButtonStar1);
            setRedStar(finishButtonStar2);
            setRedStar(finishButtonStar3);
            rating = 3;
            break;    
        
        case R.id.FinishButtonStar1:
            setRedStar(finishButtonStar1);
            setEmptyStar(finishButtonStar2);
            setEmptyStar(finishButtonStar3);
            rating = 1;
            break;

        case R.id.FinishButtonShare:
            showShareDialog();
            break;

        default:
            break;
        }

    }

    /**
     * Both bitmaps are kept in fields so onDestroy can recycle them.
     */
    private void showShareDialog() {
        screen = captureScreen();
        icon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
        shareDialogUtil ashareDialogUtil = new shareDialogUtil(this);
        ashareDialogUtil.showShareDialog(this, this, "YOUR_WECHAT_APP_ID", "YOUR_WEIBO_APP_KEY", screen, icon);
    }

    /**
     * Returns a copy of the decor view's drawing cache; the cache is turned on only for the copy
     * and turned off again right after.
     */
    private Bitmap captureScreen() {
        WindowManager wm = this.getWindowManager();
        Display ad = wm.getDefaultDisplay();
        int w = ad.getWidth();
        int h = ad.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
        View decorview = this.getWindow().getDecorView();
        decorview.setDrawingCacheEnabled(true);
        Bitmap retrunbmp = Bitmap.createBitmap(decorview.getDrawingCache());
        decorview.setDrawingCacheEnabled(false);
        return retrunbmp;
    }

    private void showDialoge() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("当前计划有误，请重新推荐");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * Finds the drawable by name in the com.eldevik.kcoach package and redraws the button;
     * setEmptyStar does the same with "emptystar".
     */
    public void setRedStar(ImageButton aImaButt) {
        String leftImagePath = "redstar";// 按名称在drawable中查找图片
        int leftImageIdentifier = this.getResources().getIdentifier(
                leftImagePath, "drawable", "com.eldevik.kcoach");
        aImaButt.setImageDrawable(this.getResources().getDrawable(
                leftImageIdentifier));
        aImaButt.invalidate();
    }
    public void setEmptyStar(ImageButton aImaButt) {
        String leftImagePath = "emptystar";// 按名称在drawable中查找图片
        int leftImageIdentifier = this.getResources().getIdentifier(
                leftImagePath, "drawable", "com.eldevik.kcoach");
        aImaButt.setImageDrawable(this.getResources().getDrawable(
                leftImageIdentifier));
        aImaButt.invalidate();
    }
    
    //语音播放
    public void wecoachSpeak(String aString) {
        // Silent when the coach setting is off or the text is null or empty.
        if (isCoachOn) {
            if (aString != null && aString.length()>0)
                aEldevikSpeaker.speak(aString);
        }// 语音播报
    }
    /**
     * The speaker and both bitmaps may never have been created, so each one is checked before it
     * is released.
     */
    @Override
    protected void onDestroy() {
        if (aEldevikSpeaker != null)
            aEldevikSpeaker.release();
        if(screen != null && (!screen.isRecycled())){
            screen.recycle();
        }
        if(icon != null && (!icon.isRecycled())){
            icon.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onshareDialogUtilCancel() {

    }

    /**
     * On success, every local record package with isossupload 0 gets an asynchronous upload
     * started. The completion count goes up whatever the result, so a failed sync still closes the
     * dialog.
     */
    @Override
    public void onRecordPackageSyncFinished(int resultCode) {
        if(resultCode == 0){
            // The account name becomes part of the upload path; it is empty if none is stored.
            SharedPreferences accountAndPasswordPreferences = MyApp.get().getSharedPreferences("UserinfoPref", MODE_PRIVATE);
            String account = accountAndPasswordPreferences.getString("account", "");

            List<RecordPackage> aRecordPackageList = RecordPackage.selectByIsossupload(0);
            for (int i = 0; i < aRecordPackageList.size(); i++) {
                OssRecordPackage aOssRecordPackage = new OssRecordPackage();
                // The path is built as "record/" + the package's upload date string + "/" +
                // account + "/", using the package id as the key.
                aOssRecordPackage
                        .asyncOssRecordPackageUpload(String.valueOf(aRecordPackageList.get(i).getRecordPackageId()),
                                "record/" + aRecordPackageList.get(i).getDateStringForUpload()
                                        + "/" + account + "/",
                                OssUtil.STRENGTH_OSS_RECORDPACKAGE_DIR + "/"

                        );
            }
            // Counted right after starting the uploads, without waiting for them to finish.
            finishOneDownload();
        } else {
            finishOneDownload();
        }
    }

    @Override
    public void onSetCursorSyncFinished(int resultCode) {
        // Only a sent cursor counts as uploaded; otherwise it waits for a later upload.
        if (resultCode == 0) {
            aEditCursor.setCursorIsupload(1);
            aEditCursor.store(cursorPreferences);
        }
        finishOneDownload();
    }

    // 两个同步都结束后关闭进度框并退出
    private synchronized void finishOneDownload(){
        // Synchronized because the callbacks may arrive on different threads; the exact check
        // against 2 means a third call never dismisses or finishes twice.
        downloadFinishNum++;
        if(downloadFinishNum == 2){
            Message message = new Message();
            message.what = DISMISS_DIALOG;
            dialogHandler.sendMessage(message);
            NewFinishActivity.this.finish();
        }
    }
}
