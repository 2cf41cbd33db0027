/*
 * Runs the workout screen as a state machine kept in the model's NewStateModel. Sport state 0 is
 * warm-up, 1 is stretch, 2 is exercising, 3 is paused and 4 is resting; ground state 0 means
 * foreground and 1 means background, and isGreatModel picks between the demo video and
 * GreatModelFragment. Each transition follows the same order: removeViewModule clears the old
 * state's view, the state changes, and restoreViewModule shows the new one. setCurrentNum takes
 * each completed count, plays a sound, and when a group's goal is reached moves on to a rest
 * fragment or to stretching. A phone receiver pauses exercise and music during calls, and
 * onDestroy stops the background threads, players, receivers and the Bluetooth link.
 */
package com.eldevik.process7newsport.page00newplansport;

import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.eldevik.bleservice.BleService;
import com.eldevik.jsonData.PlanPackageMo;
import com.eldevik.jsonutils.OssUtil;
import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.kcoach.WecoachLog;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.process1sport.page02plansport.PlanSportProgressModel;
import com.eldevik.process1sport.page02plansport.PlanSportProgressSegment;
import com.eldevik.process1sport.page02plansport.PlanSportProgressView;
import com.eldevik.process1sport.page02plansport.greatview.GreatModelFragment;
import com.eldevik.process7newsport.page01newfinish.NewFinishActivity;
import com.eldevik.process7newsport.page02newactiondetails.NewActionDetailsActivity;
import com.eldevik.wecoachData.Action;
import com.eldevik.wecoachData.ActionError;
import com.eldevik.wecoachData.EditUserinfo;
import com.eldevik.wecoachData.RecordPackageOss;
import com.eldevik.wecoachSDK.Storage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 运动中页面
 */
public class NewPlansportActivity extends GroundActivity implements View.OnClickListener,
        NewPauseFragment.OnPauseOnClick, NewRestFragment.OnRestOnClick,
        NewPlansportActivityModel.ActivityModelInterface {

    private static final String TAG = NewPlansportActivity.class.getName();
    /**
     * onCreate assigns it.
     */
    public TextView plansportSecondText;

    /**
     * Minimum rest length, in the same units as the rest time passed to toRestFragment, before the
     * spoken reminder to move the device is played; shorter rests skip the voice prompt.
     */
    private static int timeToSpeakTip = 20;
    /**
     * Request code for the action-details screen; onActivityResult resumes Bluetooth reading only
     * for this code together with RESULT_OK.
     */
    private final static int SPORTTODETAILREQUEST = 1234;
    private boolean timeChange;
    public int isWecoachConnect = 0;
    /**
     * Posts delayed view work on the main thread and is handed to both the activity model and the
     * BlueToothController, so all three post to the same queue.
     */
    public final NewPlansportActivityHandle uiHandler = new NewPlansportActivityHandle(this);
    public BlueToothController blueToothController;
    public NewPlansportActivityModel aNewPlansportActivityModel;
    public GreatModelFragment aGreatModelFragment;
    public ImageButton plansportButtonConnect;
    private RelativeLayout activityView;
    private ImageButton plansportButtonMusic;
    private CurrentNumGoalNumView CurrentNumGoalNumView;
    private TextView plansportTextTitle;
    private ImageButton plansportButtonDetail;
    private ImageButton plansportButtonNext;
    private ImageButton plansportButtonModel;
    private ImageButton plansportButtonPause;
    private ImageButton plansportButtonClose;
    private PlanSportProgressView aPlanSportProgressView;
    private PlanSportProgressModel aPlanSportProgressModel;
    private String videopath;
    private NewRestFragment aNewRestFragment;
    private NewPauseFragment aNewPauseFragment;
    /**
     * Shared throttle stamp for the Next and Mode buttons, and also set by Pause. While it is -1
     * the Next button stays blocked; onCreate sets it to 0, so the first press passes.
     */
    private long nextButtonTimeStamp = -1;
    /**
     * Time of the last accepted music toggle; onClick ignores toggles that come within 300 ms of
     * it.
     */
    private long musicStamp;
    /**
     * Time of the last accepted pause or resume; onClick ignores presses that come within 1000 ms
     * of it.
     */
    private long pauseStamp;
    /**
     * Plays the short completion sound; hitOkSfx is the id returned by load, which playSound
     * needs.
     */
    private SoundPool snd;
    private int hitOkSfx;
    /**
     * Handler on a separate HandlerThread that runs the after-pause runnable, so that runnable
     * never blocks the UI thread.
     */
    private Handler IHandler;
    private NewPlansportAfterPauseRunnable aNewPlansportAfterPauseRunnable;
    /**
     * Guards mode switching and the adding and removing of GreatModelFragment, and is also passed
     * to refreshPerfectLine so the model can synchronize on it.
     */
    private Object greatModelLock;
    /**
     * The launching intent's extras, kept so toFinishActivity can forward them to the finish
     * screen with the workout record added.
     */
    private Bundle startbundle;
    /**
     * The first Next press asks for confirmation; cancelling sets this back to true, so the
     * following press asks again.
     */
    private boolean isFirstTimeToNext = true;
    /**
     * Last Bluetooth state given to stateChanged.
     */
    private BleService.State mState = BleService.State.UNKNOWN;
    /**
     * Set by toFinishActivity so isSpeakBleStatus stops reporting the exercising state while the
     * screen is closing.
     */
    AtomicBoolean isFinishing = new AtomicBoolean(false);
    /**
     * White is the video-mode background. The white backdrop also covers the video view while a
     * clip loads or is torn down.
     */
    private int videoBackgroundColor = Color.rgb(0xff, 0xff, 0xff);
    /**
     * Dark background used while great mode is on.
     */
    private int GreatFragmentBackgroundColor = Color.rgb(0x1e, 0x30, 0x4c);
    /**
     * Text colour used on the white video background, with alpha 0xe6.
     */
    private int normalFragmentTextColor = Color.argb(0xe6, 0x29, 0x43, 0x6d);
    /**
     * White text used on the dark great-mode and pause backgrounds.
     */
    private int greatFragmentTextColor = Color.rgb(0xff, 0xff, 0xff);
    private VideoView videoViewSport;
    private MediaPlayer mMediaPlayer;
    /**
     * Only the first initVideo call keeps the white cover for 1000 ms; every later call uses 300
     * ms.
     */
    private boolean isFirstInitVideo = true;
    // The call-state listener once registered, so that onDestroy can unregister it.
    private PhoneStateListener phoneStateListener;
    // Set when a call turned the music off, so that the call's end turns it back on.
    private boolean isMusicOffByCall;
    /**
     * Registered in onCreate for outgoing-call and phone-state broadcasts. Outgoing calls are
     * handled directly; a phone-state broadcast registers the inner listener with
     * TelephonyManager, which then reports ringing, idle and off-hook.
     */
    private BroadcastReceiver PhoneReceiver = new BroadcastReceiver() {
        PhoneStateListener listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        //挂断
                        WecoachLog.e(TAG, "挂断");
                        // Turns music back on when the call ends if the call turned it off. The
                        // toggle goes through onClick, so the 300 ms throttle applies.
                        if (isMusicOffByCall && NewPlansportActivity.this.aNewPlansportActivityModel.aNewStateModel.getIsMusicOn() == 0) {
                            onClick(NewPlansportActivity.this.plansportButtonMusic);
                        }
                        // Cleared on every idle state, so the end of a later call turns music back
                        // on only if that call turned it off.
                        isMusicOffByCall = false;
                        break;
                    // An incoming call is handled the same way as an outgoing one. The simulated
                    // pause click only takes effect in states 2 and 3 and outside its 1000 ms
                    // throttle, so during warm-up, stretch or rest only the music and speech stop.
                    case TelephonyManager.CALL_STATE_RINGING:
                        //来电
                        WecoachLog.e(TAG, "来电");
                        if (NewPlansportActivity.this.aNewPlansportActivityModel.aNewStateModel.getSportState() != 3) {
                            onClick(NewPlansportActivity.this.plansportButtonPause);
                            if (NewPlansportActivity.this.aNewPlansportActivityModel.aNewStateModel.getIsMusicOn() == 1) {
                                onClick(NewPlansportActivity.this.plansportButtonMusic);
                                isMusicOffByCall = true;
                            }
                            NewPlansportActivity.this.aNewPlansportActivityModel.aEldevikSpeaker.pause();
                        }
                        break;
                    // Answering a call changes nothing; the pause and the music-off already
                    // happened when it rang.
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        //接听
                        WecoachLog.e(TAG, "接听");
                        break;
                }
            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e(TAG, "action" + intent.getAction());
            // An outgoing call pauses the workout unless it is already paused, turns off music it
            // finds playing, remembers that in isMusicOffByCall, and stops any speech.
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                WecoachLog.s(TAG, "去电" + phoneNumber);
                if (NewPlansportActivity.this.aNewPlansportActivityModel.aNewStateModel.getSportState() != 3) {
                    onClick(NewPlansportActivity.this.plansportButtonPause);
                    if (NewPlansportActivity.this.aNewPlansportActivityModel.aNewStateModel.getIsMusicOn() == 1) {
                        onClick(NewPlansportActivity.this.plansportButtonMusic);
                        isMusicOffByCall = true;
                    }
                    NewPlansportActivity.this.aNewPlansportActivityModel.aEldevikSpeaker.pause();
                }
            } else if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Each phone-state broadcast registers the same listener instance again; the
                // reference is kept so onDestroy can pass it with LISTEN_NONE.
                tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
                phoneStateListener = listener;
            }
        }
    };

    /**
     * Builds a looping music player from a raw resource and prepares it asynchronously, starting
     * it when it is ready only if tmpIsMusicOn was true at creation. It returns null if the
     * resource descriptor is missing or setup throws. Callers own the result and must stop and
     * release it before replacing it.
     */
    public static MediaPlayer wecoachCreate(Context context, int resid, boolean tmpIsMusicOn) {
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resid);
            if (afd == null) return null;
            final MediaPlayer[] m = new MediaPlayer[1];
            m[0] = new MediaPlayer();
            m[0].setAudioStreamType(AudioManager.STREAM_MUSIC);
            m[0].setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            m[0].setVolume(1.0f, 1.0f);
            // The descriptor can be closed once setDataSource returns, because the player keeps
            // its own reference to the data.
            afd.close();
            m[0].setLooping(true);
            m[0].setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp != null && tmpIsMusicOn) {
                        WecoachLog.e(TAG, "BGM onPrepared");
                        mp.start();
                    }
                }
            });
            // prepareAsync returns at once, so the returned player may still be preparing;
            // playback starts in onPrepared. A later music toggle calls start or pause on the
            // player directly.
            m[0].prepareAsync();
            return m[0];
        } catch (IOException ex) {
            Log.d(TAG, "create failed:", ex);
            // fall through
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "create failed:", ex);
            // fall through
        } catch (SecurityException ex) {
            Log.d(TAG, "create failed:", ex);
            // fall through
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏顶部标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Title removal and fullscreen are applied before setContentView, because window features
        // have to be requested before content is added.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_new_plansport);

        activityView = (RelativeLayout) findViewById(R.id.activityView);

        // 获取控件
        plansportButtonConnect = (ImageButton) findViewById(R.id.PlansportButtonConnect);
        plansportButtonMusic = (ImageButton) findViewById(R.id.PlansportButtonMusic);
        CurrentNumGoalNumView = (CurrentNumGoalNumView) findViewById(R.id.CurrentNumGoalNumView);
        plansportTextTitle = (TextView) findViewById(R.id.PlansportTextTitle);
        plansportButtonDetail = (ImageButton) findViewById(R.id.PlansportButtonDetail);
        plansportButtonNext = (ImageButton) findViewById(R.id.PlansportButtonNext);
        plansportButtonModel = (ImageButton) findViewById(R.id.PlansportButtonModel);
        plansportButtonPause = (ImageButton) findViewById(R.id.PlansportButtonPause);
        plansportButtonClose = (ImageButton) findViewById(R.id.PlansportButtonClose);
        plansportSecondText = (TextView) findViewById(R.id.TextCountTime);
        aPlanSportProgressView = (PlanSportProgressView) findViewById(R.id.ProgressBarView1);
        videoViewSport = (VideoView) findViewById(R.id.videoViewSport);
        //绑定响应函数
        plansportButtonMusic.setOnClickListener(this);
        plansportButtonDetail.setOnClickListener(this);
        plansportButtonNext.setOnClickListener(this);
        plansportButtonModel.setOnClickListener(this);
        plansportButtonPause.setOnClickListener(this);
        plansportButtonClose.setOnClickListener(this);

        //通过上一个Activity传来的数据初始化状态
        CurrentNumGoalNumView.setSportType(0);

        // The model gets the application context, this activity as its callback interface, and the
        // shared UI handler.
        aNewPlansportActivityModel = new NewPlansportActivityModel(getApplicationContext(),
                NewPlansportActivity.this, uiHandler);

        //取数据填充三个界面UI：NewRestFragment、NewPauseFragment、GreatModelFragment
        startbundle = getIntent().getExtras();
        // The launching intent must carry extras with a serialized "plan_package_mo" and an int
        // "aPlanPackageActionOrder"; without extras, startbundle is null and this line throws.
        PlanPackageMo planPackageMo = (PlanPackageMo) startbundle.getSerializable("plan_package_mo");
        int actionOrder = startbundle.getInt("aPlanPackageActionOrder");
        // Positions the plan at the given action order, so the progress view and the first action
        // start from that index.
        aNewPlansportActivityModel.setPlanpackageModel(planPackageMo, actionOrder);

        // The progress model wraps the plan's nested segment lists; setCurrentNum later marks
        // finished segments in it with setState(1).
        aPlanSportProgressModel = new PlanSportProgressModel(aNewPlansportActivityModel.
                getaPlanpackageModel().getProgressSegmentListList());
        // * 按钮状态初始化为0

        nextButtonTimeStamp = 0;
        // The three button stamps start at 0, so the first press of Music, Mode, Next and Pause is
        // never throttled. Next now passes its check against -1.
        musicStamp = 0;
        pauseStamp = 0;

        //设备是否连接
        isWecoachConnect = 0;

        // Each fragment is created once and then added and removed repeatedly as the state
        // changes, so its fields persist between showings.
        aNewRestFragment = new NewRestFragment();
        aNewPauseFragment = new NewPauseFragment();
        aGreatModelFragment = new GreatModelFragment();

        //加载ProgressView,刷新User界面
        aPlanSportProgressView.setData(aPlanSportProgressModel, actionOrder, 0, 0);

        // Redraws the progress bar after setData placed it at actionOrder, with group and count
        // both 0.
        this.RefreshPlanSportProgressView();

        //加载声音
        snd = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        // SoundPool loads asynchronously; the returned id is stored for playSound.
        hitOkSfx = snd.load(this, R.raw.ding, 0);
        //加载Music按钮
        if (aNewPlansportActivityModel.getaNewStateModel().getIsMusicOn() == 1) {
            // The music icon follows the state model's music flag, which onDestroy saves to
            // preferences.
            setImageButton_drawable(plansportButtonMusic, "pause_button_musicon");
        } else {
            setImageButton_drawable(plansportButtonMusic, "pause_button_musicoff");
        }

        //进入暂停后4个状态的捕获
        HandlerThread plansportAfterPauseThread = new HandlerThread("plansportAfterPauseThread");
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        plansportAfterPauseThread.start();
        IHandler = new Handler(plansportAfterPauseThread.getLooper());
        aNewPlansportAfterPauseRunnable = new NewPlansportAfterPauseRunnable(this);
        // The runnable is posted once and keeps running on the background thread; onClick and
        // onPauseButtonClick drive it through its onResume, onPause and setcount methods.
        IHandler.post(aNewPlansportAfterPauseRunnable);

        //背景音乐
        mMediaPlayer =
                wecoachCreate(this, R.raw.sport_bgm,
                        aNewPlansportActivityModel.getaNewStateModel().getIsMusicOn() == 1);

        greatModelLock = new Object();

        // Created after the lock and players, then told to connect; reading is held off by
        // toWarmAction's delayed un_read until the first real exercise calls read.
        blueToothController = new BlueToothController(NewPlansportActivity.this, uiHandler);
        // 启动蓝牙连接
        blueToothController.connect();

        // Starts the warm-up display directly; it does not set the sport state.
        toWarmAction();

        //注册广播接收者
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Unregistered in onDestroy.
        registerReceiver(PhoneReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        // Ground state is set to 0 before restoreViewModule, because restoreViewModule does
        // nothing while the state says background.
        super.onResume();
        WecoachLog.s(TAG, "onResume");
        //修改当前界面状态
        aNewPlansportActivityModel.aNewStateModel.setGroundState(0);
        restoreViewModule(aNewPlansportActivityModel.aNewStateModel);
        //界面常亮
        if (aNewPlansportActivityModel.aNewStateModel.getSportState() != 3) {
            setScreenNormallyOn();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WecoachLog.s(TAG, "onPause");
        //将当前界面清除
        removeViewModule(aNewPlansportActivityModel.aNewStateModel);
        aNewPlansportActivityModel.aNewStateModel.setGroundState(1);
        //界面可以熄屏
        setScreenNormallyOff();
    }

    @Override
    protected void onDestroy() {
        //保存用户是否开了背景音乐
        SharedPreferences preferences = getSharedPreferences("WeCoachPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Saves the music choice under "isMusicOn" in "WeCoachPref" for the next workout.
        editor.putBoolean("isMusicOn", aNewPlansportActivityModel.getaNewStateModel().getIsMusicOn() == 1);
        editor.apply();
        if (aNewRestFragment != null) {
            aNewRestFragment.Destroy();
        }
        // Each runnable's loop is stopped, its pending posts are removed, and then both
        // HandlerThread loopers are quit, so neither background thread keeps running after the
        // activity is gone.
        if (aNewPlansportActivityModel.aCountSecondsRunnable != null) {
            aNewPlansportActivityModel.aCountSecondsRunnable.stopThread();
        }
        if (aNewPlansportAfterPauseRunnable != null) {
            aNewPlansportAfterPauseRunnable.stopThread();
        }
        IHandler.removeCallbacks(aNewPlansportAfterPauseRunnable);
        aNewPlansportActivityModel.hHandler.removeCallbacks(aNewPlansportActivityModel.aCountSecondsRunnable);
        IHandler.getLooper().quit();
        aNewPlansportActivityModel.hHandler.getLooper().quit();
        // The demo video, background music, sound pool and speech output are each released here.
        videoViewSport.stopPlayback();
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        snd.release();
        if (aNewPlansportActivityModel.aEldevikSpeaker != null) {
            aNewPlansportActivityModel.aEldevikSpeaker.pause();
            aNewPlansportActivityModel.aEldevikSpeaker.release();
        }

        //注销广播接收
        unregisterReceiver(PhoneReceiver);
        // The listener is registered only after a phone-state broadcast, so it may be null.
        if (phoneStateListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        // Disconnects and releases the Bluetooth controller last, after every other resource is
        // freed.
        if (blueToothController != null) {
            blueToothController.disconnect();
            blueToothController.release();
        }
        System.gc();
        // super.onDestroy runs last, after all cleanup.
        super.onDestroy();
    }

    private void RefreshPlanSportProgressView() {
        aPlanSportProgressView.invalidate();
    }

    /**
     * 准备热身动作
     */
    private void toWarmAction() {
        // Reading is stopped 100 ms later, after the connect started in onCreate, so warm-up moves
        // are not counted.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                blueToothController.un_read();
            }
        }, 100);
        // 801 is the first warm-up clip, the same number restoreViewModule builds as 800 + warm-up
        // order + 1 when the order is 0.
        initVideo(801);
        plansportTextTitle.setText("热身");
        CurrentNumGoalNumView.setVisibility(View.INVISIBLE);
        // The counter and pause button stay hidden during warm-up; Pause works only while
        // exercising or paused.
        setPauseButtonVisibility(View.INVISIBLE);
    }

    /**
     * 准备放松拉伸动作
     */
    private void toStretchAction() {
        //先清除当前界面的显示，然后设置新的状态
        removeViewModule(aNewPlansportActivityModel.aNewStateModel);
        // Views are removed while the old state is still set, so removeViewModule clears the right
        // view. The end time of the last action is recorded before stretching begins.
        aNewPlansportActivityModel.aCountSecondsRunnable.setLastActionEndTime();
        // Stretching always shows video, so great mode is turned off and its button icon reset
        // before the view is restored.
        if (aNewPlansportActivityModel.aNewStateModel.getIsGreatModel() == 1) {
            aNewPlansportActivityModel.aNewStateModel.setIsGreatModel(0);
            setImageButton_drawable(plansportButtonModel, "pause_button_freemodel");
        }
        blueToothController.un_read();
        // State 1 makes restoreViewModule play stretch clip 900 + stretch order + 1, and limits
        // Next to finishing the workout.
        aNewPlansportActivityModel.aNewStateModel.setSportState(1);
        aNewPlansportActivityModel.aCountSecondsRunnable.setEndUpTime();
        plansportTextTitle.setText("拉伸");
        CurrentNumGoalNumView.setVisibility(View.INVISIBLE);
        setPauseButtonVisibility(View.INVISIBLE);
        restoreViewModule(aNewPlansportActivityModel.aNewStateModel);

        // Brings back the light colour scheme, in case great mode or pause had switched to white
        // text.
        activityView.setBackgroundColor(videoBackgroundColor);
        plansportTextTitle.setTextColor(normalFragmentTextColor);
        plansportSecondText.setTextColor(normalFragmentTextColor);
        setImageButton_drawable(plansportButtonNext, "pause_button_next_black");
    }

    @Override
    public void toFirstAction() {
        // Switches from warm-up to the first exercise: records the end of warm-up, stops speech,
        // sets state 2 and starts Bluetooth reading. It does not swap views itself;
        // setToNextAction wraps it in removeViewModule and restoreViewModule.
        aNewPlansportActivityModel.aCountSecondsRunnable.setLastActionEndTime();
        if (aNewPlansportActivityModel.aEldevikSpeaker != null) {
            aNewPlansportActivityModel.aEldevikSpeaker.pause();
        }
        aNewPlansportActivityModel.getaNewStateModel().setSportState(2);
        blueToothController.read();
        setPauseButtonVisibility(View.VISIBLE);
        setPlansportTextNowNum(0);
        setPlansportTextGoalNum();
        setPlansportTextTitle();
        String actionName = aNewPlansportActivityModel.getCurrentAction().getActionName();
        // Groups are numbered from 1 for speech; a group order of 0 becomes the "1st group" text.
        String cixu = "第" + String.valueOf(aNewPlansportActivityModel.getaPlanpackageModel().getGroupOrder() + 1) + "组";
        String numofgroup;
        // Action versions 3 and 4 are timed, so their goal is spoken in seconds; all other
        // versions count repetitions.
        if (aNewPlansportActivityModel.getCurrentAction().getActionVersion() == 3 || aNewPlansportActivityModel.getCurrentAction().getActionVersion() == 4) {
            numofgroup = String.valueOf(aNewPlansportActivityModel.getaPlanpackageModel().getCurrentActionGroup().planPackageActionGroupNum) + "秒";
        } else {
            numofgroup = String.valueOf(aNewPlansportActivityModel.getaPlanpackageModel().getCurrentActionGroup().planPackageActionGroupNum) + "个";
        }
        //语音播放该动作信息
        String speakStr = String.format("%s,%s,%s,准备,开始", actionName, cixu, numofgroup);
        wecoachSpeak(speakStr);
    }

    /**
     * 输入控件和要修改成的图片的名字，对控件背景进行设置
     *
     * @param View 按钮控件
     * @param Name 图片资源名
     */
    private void setImageButton_drawable(ImageButton View, String Name) {
        // Looks the drawable up by name in the app package. A name that does not exist yields 0,
        // and getDrawable(0) throws Resources.NotFoundException. The parameter named View hides
        // the View class inside this method.
        int left_image_identifier = getResources().getIdentifier(Name, "drawable", "com.eldevik.kcoach");
        @SuppressWarnings("deprecation")
        Object objectnowoffimg = getResources().getDrawable(left_image_identifier);
        View.setImageDrawable((Drawable) objectnowoffimg);
        View.invalidate();
    }

    //下面部分是按钮的响应函数，控制运动的进程

    //按钮按下响应函数
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        Date nowDate;
        long nowstamp;
        switch (id) {
            //音乐按钮
            case R.id.PlansportButtonMusic:
                nowDate = new Date();
                long nowstamp3 = nowDate.getTime();
                if (nowstamp3 >= this.musicStamp + 300) {
                    this.musicStamp = nowstamp3;
                    if (this.aNewPlansportActivityModel.aNewStateModel.getIsMusicOn() == 1) {
                        this.aNewPlansportActivityModel.aNewStateModel.setIsMusicOn(0);
                        //停止播放音乐
                        if (mMediaPlayer != null) {
                            mMediaPlayer.pause();
                        }
                        setImageButton_drawable(plansportButtonMusic, "pause_button_musicoff");
                    } else {
                        this.aNewPlansportActivityModel.aNewStateModel.setIsMusicOn(1);
                        //播放音乐
                        if (mMediaPlayer != null) {
                            // start is wrapped because the player may still be preparing or may
                            // have been replaced during a rest switch; an IllegalStateException is
                            // only logged, and the icon changes anyway.
                            try {
                                mMediaPlayer.start();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                        setImageButton_drawable(plansportButtonMusic, "pause_button_musicon");
                    }
                }
                break;
            //动作详情按钮
            case R.id.PlansportButtonDetail:
                // Details open only while exercising; reading stops first, and onActivityResult
                // restarts it only if the details screen returns RESULT_OK.
                if (this.aNewPlansportActivityModel.aNewStateModel.getSportState() == 2) {
                    this.blueToothController.un_read();
                    Intent intent3 = new Intent(NewPlansportActivity.this,
                            NewActionDetailsActivity.class);
                    final Bundle bundle3 = new Bundle();
                    bundle3.putParcelable("action", getCurrentAction());
                    intent3.putExtras(bundle3);
                    startActivityForResult(intent3, SPORTTODETAILREQUEST);
                }
                break;
            //退出按钮
            case R.id.PlansportButtonClose:
                showCloseDialog();
                break;
            //模式切换按钮
            case R.id.PlansportButtonModel:
                nowDate = new Date();
                nowstamp = nowDate.getTime();
                if (nowstamp >= this.nextButtonTimeStamp + 1000) {
                    this.nextButtonTimeStamp = nowstamp;
                    //切换模式是一个复杂的操作，我们采用上锁对同步进行控制
                    synchronized (greatModelLock) {
                        //在运动动作中
                        if (this.aNewPlansportActivityModel.aNewStateModel.getSportState() == 2) {
                            if (this.aNewPlansportActivityModel.aNewStateModel.getIsGreatModel() == 0) {
                                //如果在前台，先清除视图
                                if (this.aNewPlansportActivityModel.aNewStateModel.getGroundState() == 0) {
                                    this.removeViewModule(this.aNewPlansportActivityModel.aNewStateModel);
                                }
                                this.aNewPlansportActivityModel.aNewStateModel.setIsGreatModel(1);
                                activityView.setBackgroundColor(GreatFragmentBackgroundColor);
                                //如果在前台，更新视图
                                if (this.aNewPlansportActivityModel.aNewStateModel.getGroundState() == 0) {
                                    this.restoreViewModule(this.aNewPlansportActivityModel.aNewStateModel);
                                }
                                setImageButton_drawable(plansportButtonModel, "pause_button_greatmodel");
                                plansportTextTitle.setTextColor(greatFragmentTextColor);
                                plansportSecondText.setTextColor(greatFragmentTextColor);
                                setImageButton_drawable(plansportButtonNext, "pause_button_next_white");
                            } else {
                                //如果在前台，先清除视图
                                if (this.aNewPlansportActivityModel.aNewStateModel.getGroundState() == 0) {
                                    this.removeViewModule(this.aNewPlansportActivityModel.aNewStateModel);
                                }
                                this.aNewPlansportActivityModel.aNewStateModel.setIsGreatModel(0);
                                activityView.setBackgroundColor(videoBackgroundColor);
                                //如果在前台，更新视图
                                if (this.aNewPlansportActivityModel.aNewStateModel.getGroundState() == 0) {
                                    this.restoreViewModule(this.aNewPlansportActivityModel.aNewStateModel);
                                }
                                setImageButton_drawable(plansportButtonModel, "pause_button_freemodel");
                                plansportTextTitle.setTextColor(normalFragmentTextColor);
                                plansportSecondText.setTextColor(normalFragmentTextColor);
                                setImageButton_drawable(plansportButtonNext, "pause_button_next_black");

                            }
                        }
                    }
                }
                break;
            //下一动作按钮
            case R.id.PlansportButtonNext:
                if (this.aNewPlansportActivityModel.aNewStateModel.getSportState() <= 2) {
                    if (isFirstTimeToNext) {
                        isFirstTimeToNext = false;
                        showAskNextDialog();
                    } else {
                        nowDate = new Date();
                        long Time = nowDate.getTime();
                        if ((Time > (this.nextButtonTimeStamp + 500)) && (this.nextButtonTimeStamp != -1)) {
                            this.setToNextAction();
                            this.nextButtonTimeStamp = Time;
                        }
                    }
                }
                break;
            //暂停按钮
            case R.id.PlansportButtonPause:
                // Pause toggles between exercise (2) and pause (3) with a 1000 ms throttle. It
                // also updates nextButtonTimeStamp, so Next is ignored for 500 ms after a pause or
                // resume.
                if ((this.aNewPlansportActivityModel.aNewStateModel.getSportState() == 2)
                        || (this.aNewPlansportActivityModel.aNewStateModel.getSportState() == 3)) {
                    nowDate = new Date();
                    nowstamp = nowDate.getTime();
                    if (nowstamp >= this.pauseStamp + 1000) {
                        pauseStamp = nowstamp;
                        nextButtonTimeStamp = nowstamp;
                        //如果当前在运动，则变成暂停状态
                        if (this.aNewPlansportActivityModel.aNewStateModel.getSportState() == 2) {
                            // Pausing removes the exercise view while the state is still 2, stops
                            // reading, switches to 3 so restoreViewModule adds the pause fragment,
                            // and starts the after-pause runnable.
                            this.removeViewModule(this.aNewPlansportActivityModel.aNewStateModel);
                            this.blueToothController.un_read();
                            this.aNewPlansportActivityModel.aNewStateModel.setSportState(3);
                            this.restoreViewModule(this.aNewPlansportActivityModel.aNewStateModel);
                            CurrentNumGoalNumView.setVisibility(View.INVISIBLE);
                            setPauseButtonVisibility(View.INVISIBLE);
                            plansportTextTitle.setTextColor(greatFragmentTextColor);
                            plansportSecondText.setTextColor(greatFragmentTextColor);
                            setImageButton_drawable(plansportButtonNext, "pause_button_next_white");
                            this.aNewPlansportAfterPauseRunnable.onResume();
                            //如果当前在暂停，则变成运动状态
                        } else {
                            // Resuming reads again, rebuilds the video or great view for state 2,
                            // restores colours for the current mode, stops the after-pause
                            // runnable with its count reset, and asks the controller to reconnect.
                            blueToothController.read();
                            this.removeViewModule(this.aNewPlansportActivityModel.aNewStateModel);
                            this.aNewPlansportActivityModel.aNewStateModel.setSportState(2);
                            this.restoreViewModule(this.aNewPlansportActivityModel.aNewStateModel);
                            CurrentNumGoalNumView.setVisibility(View.INVISIBLE);
                            setPauseButtonVisibility(View.INVISIBLE);
                            if (this.aNewPlansportActivityModel.aNewStateModel.getIsGreatModel() == 0) {
                                plansportTextTitle.setTextColor(normalFragmentTextColor);
                                plansportSecondText.setTextColor(normalFragmentTextColor);
                                setImageButton_drawable(plansportButtonNext, "pause_button_next_black");
                            } else {
                                plansportTextTitle.setTextColor(greatFragmentTextColor);
                                plansportSecondText.setTextColor(greatFragmentTextColor);
                                setImageButton_drawable(plansportButtonNext, "pause_button_next_white");
                            }
                            this.aNewPlansportAfterPauseRunnable.onPause();
                            this.aNewPlansportAfterPauseRunnable.setcount(0);

                            this.blueToothController.afterPauseStartConnect();
                            setScreenNormallyOn();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result leaves Bluetooth reading off after the details screen.
        if ((requestCode == SPORTTODETAILREQUEST) && (resultCode == RESULT_OK)) {
            blueToothController.read();
        }
    }

    /**
     * 弹出是否退出运动对话框
     */
    private void showCloseDialog() {
        // Cancel only closes the dialog; OK goes through toFinishActivity, which decides whether
        // to show the finish screen.
        View.OnClickListener cancelListener = new View.OnClickListener() {
            public void onClick(View v) {
            }
        };
        View.OnClickListener okListener = new View.OnClickListener() {
            public void onClick(View v) {
                toFinishActivity();
            }
        };
        DialogUtil.getSingleTextViewDialog(this, "退出本次运动", "当前计划未完成，是否退出？", okListener, cancelListener).show();
    }

    /**
     * 弹出跳过对话框
     */
    public void showAskNextDialog() {

        // Cancelling sets the first-press flag back, so the next Next press asks again instead of
        // skipping at once.
        View.OnClickListener cancelListener = new View.OnClickListener() {
            public void onClick(View v) {
                isFirstTimeToNext = true;
            }
        };

        // Confirming skips right away and stamps the time, so a quick second press is throttled.
        View.OnClickListener okListener = new View.OnClickListener() {
            public void onClick(View v) {
                setToNextAction();
                Date nowDate = new Date();
                long Time = nowDate.getTime();
                nextButtonTimeStamp = Time;
            }
        };
        DialogUtil.getSingleTextViewDialog(this, "跳过该动作", "当前动作未完成，是否跳过？", okListener, cancelListener).show();
    }

    /**
     * 当点击“下一个”的时候，切换到运动的下一个动作
     */
    public void setToNextAction() {
        // Stops speech and records the end time, then branches on state: warm-up starts the first
        // exercise, exercise moves to the next group or action, and stretch ends the workout.
        // Pause and rest are ignored.
        if (aNewPlansportActivityModel.aNewStateModel.getSportState() <= 2) {
            aNewPlansportActivityModel.aEldevikSpeaker.pause();
            aNewPlansportActivityModel.aCountSecondsRunnable.setLastActionEndTime();
            //当在热身动作的时候
            if (aNewPlansportActivityModel.aNewStateModel.getSportState() == 0) {
                this.removeViewModule(aNewPlansportActivityModel.aNewStateModel);
                toFirstAction();
                this.restoreViewModule(aNewPlansportActivityModel.aNewStateModel);
            }
            //当在运动动作的时候
            else if (aNewPlansportActivityModel.aNewStateModel.getSportState() == 2) {
                // The group count is read before changeActionInfoWhenNext can move to another
                // action.
                int groupNum = aNewPlansportActivityModel.getaPlanpackageModel().getActionGroupNum();
                boolean isUpdate = false;
                //如果当前动作组完成次数大于0才去查看是否更新实锤数
                if (aNewPlansportActivityModel.getaPlanpackageModel().getCurrentNum() > 0) {
                    aNewPlansportActivityModel.updateActionInfo(this);
                    isUpdate = true;
                }
                //修改动作信息
                if (groupNum == 1) {
                    if (isUpdate) {
                        aNewPlansportActivityModel.changeActionInfoWhenNext(false);
                    } else {
                        aNewPlansportActivityModel.changeActionInfoWhenNext(true);
                    }
                } else {
                    aNewPlansportActivityModel.changeActionInfoWhenNext(true);
                }
                if (aNewPlansportActivityModel.getaPlanpackageModel().isAllActionFinish()) {
                    toStretchAction();
                } else {
                    setPlansportTextNowNum(0);
                    setPlansportTextGoalNum();
                    setPlansportTextTitle();
                    // Removing and restoring with state still 2 reloads the video or great view
                    // for the new current action.
                    this.removeViewModule(aNewPlansportActivityModel.aNewStateModel);
                    this.restoreViewModule(aNewPlansportActivityModel.aNewStateModel);
                    // The three progress indices follow the plan's action order, group order and
                    // current count.
                    this.aPlanSportProgressView.setindex0(this.aNewPlansportActivityModel.getaPlanpackageModel().getActionOrder());
                    this.aPlanSportProgressView.setindex1(this.aNewPlansportActivityModel.getaPlanpackageModel().getGroupOrder());
                    this.aPlanSportProgressView.setindex2(this.aNewPlansportActivityModel.getaPlanpackageModel().getCurrentNum());
                    this.RefreshPlanSportProgressView();
                    String actionName = aNewPlansportActivityModel.getCurrentAction().getActionName();
                    String cixu = "第" + String.valueOf(aNewPlansportActivityModel.getaPlanpackageModel().getGroupOrder() + 1) + "组";
                    String numofgroup;
                    if (aNewPlansportActivityModel.getCurrentAction().getActionVersion() == 3 || aNewPlansportActivityModel.getCurrentAction().getActionVersion() == 4) {
                        numofgroup = String.valueOf(aNewPlansportActivityModel.getaPlanpackageModel().getCurrentActionGroup().planPackageActionGroupNum) + "秒";
                    } else {
                        numofgroup = String.valueOf(aNewPlansportActivityModel.getaPlanpackageModel().getCurrentActionGroup().planPackageActionGroupNum) + "个";
                    }
                    //语音播放该动作信息
                    String speakStr = String.format("%s,%s,%s", actionName, cixu, numofgroup);
                    wecoachSpeak(speakStr);
                }
            }
            //如果在拉伸动作
            else if (aNewPlansportActivityModel.aNewStateModel.getSportState() == 1) {
                // Leaving stretch ends the workout.
                blueToothController.un_read();
                toFinishActivity();
            }
        }
    }

    /**
     * 点击退出记计划时，退出该Activity对应的界面，跳转到结束界面
     */
    @Override
    public void toFinishActivity() {
        // Set first, so isSpeakBleStatus stops reporting exercise while the screen closes.
        isFinishing.set(true);
        //判断动作个数，如果未做动作，则不保存数据
        if ((aNewPlansportActivityModel.getGoodAction() + aNewPlansportActivityModel.getNormalAction() + aNewPlansportActivityModel.getBadAction()) > 0) {
            // Unrecorded progress is saved only when not resting, the plan is unfinished and the
            // count is above 0. In rest, setCurrentNum has already recorded the finished group.
            if ((aNewPlansportActivityModel.getaNewStateModel().getSportState() != 4) && (!aNewPlansportActivityModel.getaPlanpackageModel().isAllActionFinish()) && (aNewPlansportActivityModel.getaPlanpackageModel().getCurrentNum() > 0)) {
                aNewPlansportActivityModel.updateActionInfo(this);
            }
            SharedPreferences preferences = getSharedPreferences("WeCoachPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Resets "hasSpoken" in the shared preferences before the finish screen opens.
            editor.putInt("hasSpoken", 0);
            editor.apply();

            Intent intent1 = new Intent(NewPlansportActivity.this, NewFinishActivity.class);
            RecordPackageOss aRecordPackageOss = (RecordPackageOss) aNewPlansportActivityModel.getaPlanpackageModel().getaRecordPackageOss();
            // The launch extras are forwarded with the workout record added under
            // "aRecordPackageOss".
            startbundle.putParcelable("aRecordPackageOss", aRecordPackageOss);
            intent1.putExtras(startbundle);
            startActivity(intent1);
            finish();
        } else {
            finish();
        }
    }

    /**
     * 对休息页面按钮的响应函数
     */
    @Override
    public void onRestButtonClick() {
        // Acts only in rest. removeViewModule runs while the state is still 4, so it recalculates
        // timetoFinishRest and removes the rest fragment. Then the rest music is replaced by
        // workout music, the exercise view is restored and reading resumes.
        aNewPlansportActivityModel.aCountSecondsRunnable.setLastActionEndTime();
        //如果当前页面是在休息页面
        if (aNewPlansportActivityModel.aNewStateModel.getSportState() == 4) {
            this.removeViewModule(aNewPlansportActivityModel.aNewStateModel);

            //重新加载播放器
            try {
                //关闭原来的背景音乐
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                }
                // The new player starts on its own only if music is on; failures are logged and
                // leave mMediaPlayer as returned.
                mMediaPlayer = wecoachCreate(this, R.raw.sport_bgm, aNewPlansportActivityModel.getaNewStateModel().getIsMusicOn() == 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //设置目前状态为运动状态
            aNewPlansportActivityModel.aNewStateModel.setSportState(2);
            this.restoreViewModule(aNewPlansportActivityModel.aNewStateModel);

            blueToothController.read();
            //设置倒计时字体颜色
            if (aNewPlansportActivityModel.aNewStateModel.getIsGreatModel() == 0) {
                plansportSecondText.setTextColor(normalFragmentTextColor);
            } else {
                plansportSecondText.setTextColor(greatFragmentTextColor);
            }

            //设置按钮
            setPauseButtonVisibility(View.VISIBLE);
            // The title was hidden by toRestFragment and is shown again here.
            plansportTextTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 对暂停页面按钮的响应函数
     */
    @Override
    public void onPauseButtonClick() {
        //断点只可能是在SportState为3，即Pause页面出现，按钮点击之后显示正常运动页面
        if (aNewPlansportActivityModel.aNewStateModel.getSportState() == 3) {
            // Same resume path as the Pause button in state 3, but with no throttle, and the pause
            // button is made visible.
            this.blueToothController.read();
            this.removeViewModule(aNewPlansportActivityModel.aNewStateModel);
            aNewPlansportActivityModel.aNewStateModel.setSportState(2);
            this.restoreViewModule(aNewPlansportActivityModel.aNewStateModel);
            setPauseButtonVisibility(View.VISIBLE);
            this.aNewPlansportAfterPauseRunnable.onPause();
            this.aNewPlansportAfterPauseRunnable.setcount(0);
            if (aNewPlansportActivityModel.aNewStateModel.getIsGreatModel() == 0) {
                plansportTextTitle.setTextColor(normalFragmentTextColor);
                plansportSecondText.setTextColor(normalFragmentTextColor);
                setImageButton_drawable(plansportButtonNext, "pause_button_next_black");
            } else {
                plansportTextTitle.setTextColor(greatFragmentTextColor);
                plansportSecondText.setTextColor(greatFragmentTextColor);
                setImageButton_drawable(plansportButtonNext, "pause_button_next_white");
            }
            this.blueToothController.afterPauseStartConnect();
            setScreenNormallyOn();
        }
    }

    /**
     * Shows the rest screen for resttime. setCurrentNum calls it with firsttime 1 when a group
     * ends; restoreViewModule calls it with 0 to rebuild the screen with the remaining time. Only
     * firsttime 1 plays the spoken prompts. The fragment is added only in the foreground, and the
     * state is set to 4.
     */
    public void toRestFragment(int resttime, int firsttime, Action pre_action) {
        try {
            //设置倒计时字体颜色
            plansportSecondText.setTextColor(greatFragmentTextColor);
            //关闭原来的背景音乐
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
            }
            // The rest track replaces the current player and starts only if music is on.
            mMediaPlayer = wecoachCreate(this, R.raw.rest_bgm, aNewPlansportActivityModel.getaNewStateModel().getIsMusicOn() == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setPauseButtonVisibility(View.INVISIBLE);
        plansportTextTitle.setVisibility(View.INVISIBLE);

        aNewRestFragment.setIsTigViewVisiable(false);

        Action now_action = aNewPlansportActivityModel.getCurrentAction();

        // Compares the next action's wear type with the finished one. A change to type 1 speaks
        // the wrist reminder; a change to any other type shows the tip view and speaks the arm
        // reminder. Both reminders need resttime of at least timeToSpeakTip. The same wear type
        // just says "rest a bit".
        if (firsttime == 1) {
            if (now_action.getActionWeartype() != pre_action.getActionWeartype()) {
                if (now_action.getActionWeartype() == 1) {
                    if (resttime >= NewPlansportActivity.timeToSpeakTip) {
                        aNewPlansportActivityModel.wecoachSpeak("下一组为哑铃运动，请将设备佩戴在手腕上,请及时更换设备佩戴位置");
                    }
                } else {
                    aNewRestFragment.setIsTigViewVisiable(true);
                    if (resttime >= NewPlansportActivity.timeToSpeakTip) {
                        aNewPlansportActivityModel.wecoachSpeak("下一组为无器械运动，请将设备佩戴在手臂肱三头肌上方,请及时更换设备佩戴位置");
                    }
                }
            } else {
                aNewPlansportActivityModel.wecoachSpeak("休息一下");
            }
        }
        aNewRestFragment.setTotalResttime(resttime);

        if (aNewPlansportActivityModel
                .getaNewStateModel().getGroundState() == 0) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, aNewRestFragment).commit();
        }

        aNewRestFragment.setNextAction(now_action);

        aNewRestFragment.setActionGroupStr(now_action.getActionName());

        // Rest labels show the total group count of the current action, the 1-based group number,
        // and the goal in seconds for versions 3 and 4 or repetitions for the rest.
        aNewRestFragment.setActionGroupNum(String.valueOf(aNewPlansportActivityModel.getaPlanpackageModel().getCurrentActionModel().getaACtionGroupList().size()) + "组");
        aNewRestFragment.setDiGroupNum("第" + String.valueOf(aNewPlansportActivityModel.getaPlanpackageModel().getGroupOrder() + 1) + "组");

        if (now_action.getActionVersion() == 3 || now_action.getActionVersion() == 4) {
            aNewRestFragment.setGroupNum(String.valueOf(this.aNewPlansportActivityModel.getaPlanpackageModel().getCurrentActionGroup().planPackageActionGroupNum) + "秒");
        } else {
            aNewRestFragment.setGroupNum(String.valueOf(this.aNewPlansportActivityModel.getaPlanpackageModel().getCurrentActionGroup().planPackageActionGroupNum) + "个");
        }

        int index1 = this.aNewPlansportActivityModel.getaPlanpackageModel().getGroupOrder();
        // Group order 0 means the next group starts a new action, so the fragment is told the
        // action changes.
        if (index1 == 0) {
            aNewRestFragment.setActionChange(true);
        } else {
            aNewRestFragment.setActionChange(false);
        }

        String str = this.aNewPlansportActivityModel.getaPlanpackageModel().getMainError();
        aNewRestFragment.setTigStr(str);


        aNewPlansportActivityModel.aNewStateModel.setSportState(4);
        CurrentNumGoalNumView.setVisibility(View.INVISIBLE);

        // Stores the rest deadline on the model's count scale. Example: a runnable count of 120
        // with resttime 30 stores 150; a rebuild at count 135 then passes 15.
        aNewPlansportActivityModel.setTimetoFinishRest(aNewPlansportActivityModel.getRunnableCount() + resttime);
    }

    /**
     * 从视图上清除相应动作，在界面退到后台或者切换模式、动作时需要调用
     *
     * @param aStateModel 当前状态
     */
    @Override
    public void removeViewModule(NewStateModel aStateModel) {
        // Does nothing in the background, so onPause has to call it before setting ground state 1.
        // Each sport state removes its own view.
        if (aStateModel.getGroundState() != 1) {
            // Remaining rest is recalculated before the fragment goes. If the fragment reports
            // speed-up and more than 7 remain, the part beyond 7 is divided by 20. Example: 47
            // remaining with speed-up gives 7 + 40/20 = 9.
            if (aStateModel.getSportState() == 4) {
                CurrentNumGoalNumView.setVisibility(View.INVISIBLE);
                int count = aNewRestFragment.getcount();
                boolean speedup = aNewRestFragment.getSpeedUp();
                int time = count;
                if (speedup && count > 7) {
                    time = 7 + (count - 7) / 20;
                }
                aNewPlansportActivityModel.timetoFinishRest = aNewPlansportActivityModel.getRunnableCount() + time;
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(aNewRestFragment);
                transaction.commit();
            } else if (aStateModel.getSportState() == 0) {
                CurrentNumGoalNumView.setVisibility(View.INVISIBLE);
                // The white backdrop covers the video at once, and the player is hidden and
                // stopped 100 ms later on the UI handler.
                videoViewSport.setBackgroundColor(videoBackgroundColor);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoViewSport.setVisibility(View.INVISIBLE);
                        videoViewSport.pause();
                        videoViewSport.stopPlayback();
                    }
                }, 100);
            } else if (aStateModel.getSportState() == 2) {
                CurrentNumGoalNumView.setVisibility(View.VISIBLE);
                if (aStateModel.getIsGreatModel() == 1) {
                    // The lock covers the fragment removal, so it cannot run during a mode switch
                    // on another thread.
                    synchronized (greatModelLock) {
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.remove(aGreatModelFragment);
                        transaction.commit();
                    }
                } else {
                    videoViewSport.setBackgroundColor(videoBackgroundColor);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoViewSport.setVisibility(View.INVISIBLE);
                            videoViewSport.pause();
                            videoViewSport.stopPlayback();
                        }
                    }, 100);
                }
            } else if (aStateModel.getSportState() == 1) {
                CurrentNumGoalNumView.setVisibility(View.INVISIBLE);
                videoViewSport.setBackgroundColor(videoBackgroundColor);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoViewSport.setVisibility(View.INVISIBLE);
                        videoViewSport.pause();
                        videoViewSport.stopPlayback();
                    }
                }, 100);
            } else if (aStateModel.getSportState() == 3) {
                CurrentNumGoalNumView.setVisibility(View.INVISIBLE);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(aNewPauseFragment);
                transaction.commit();
            }
        }
    }

    /**
     * 在视图中显示某个动作，用于在界面回到前台或切换模式、动作时调用
     *
     * @param aStateModel 当前状态
     */
    @Override
    public void restoreViewModule(NewStateModel aStateModel) {
        // Does nothing in the background; onResume sets ground state 0 before calling it. Each
        // sport state shows its own view.
        if (aStateModel.getGroundState() != 1) {
            if (aStateModel.getSportState() == 4) {
                CurrentNumGoalNumView.setVisibility(View.VISIBLE);
                // Rebuilds the rest screen with the time left, so leaving and returning to the
                // screen keeps the countdown. The current action is passed as the previous one,
                // and firsttime 0 keeps it silent.
                toRestFragment(aNewPlansportActivityModel.timetoFinishRest
                                - aNewPlansportActivityModel.getRunnableCount(), 0,
                        aNewPlansportActivityModel.getaPlanpackageModel()
                                .getCurrentAction());

            } else if (aStateModel.getSportState() == 0) {
                CurrentNumGoalNumView.setVisibility(View.INVISIBLE);
                // 热身视频编号从801开始
                final int Video = aStateModel.getWarmOrder() + 800 + 1;
                videoViewSport.setVisibility(View.VISIBLE);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initVideo(Video);
                    }
                }, 100);
            } else if (aStateModel.getSportState() == 2) {
                CurrentNumGoalNumView.setVisibility(View.VISIBLE);
                setPlansportTextGoalNum();
                setPlansportTextTitle();
                if (aStateModel.getIsGreatModel() == 0) {
                    videoViewSport.setVisibility(View.VISIBLE);
                    // In video mode, the clip number is the current action's id.
                    final int Video = aNewPlansportActivityModel.getaPlanpackageModel().getCurrentAction().getActionId();
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initVideo(Video);
                        }
                    }, 100);
                } else {
                    synchronized (greatModelLock) {
                        // Only posting happens under the lock. The transaction and
                        // refreshPerfectLine run 100 ms later on the UI handler, without holding
                        // it.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getFragmentManager()
                                        .beginTransaction()
                                        .add(R.id.container,
                                                aGreatModelFragment).commit();
                                aNewPlansportActivityModel
                                        .refreshPerfectLine(greatModelLock, uiHandler);
                            }
                        }, 100);
                    }
                }
            } else if (aStateModel.getSportState() == 1) {
                CurrentNumGoalNumView.setVisibility(View.INVISIBLE);
                // 拉伸视频编号从901开始
                final int Video = aStateModel.getStretchOrder() + 900 + 1;
                videoViewSport.setVisibility(View.VISIBLE);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initVideo(Video);
                    }
                }, 100);
            } else if (aStateModel.getSportState() == 3) {
                CurrentNumGoalNumView.setVisibility(View.INVISIBLE);
                getFragmentManager().beginTransaction()
                        .add(R.id.container, aNewPauseFragment).commit();
            }
        }
    }

    /**
     * 加载播放器中视频
     *
     * @param actionId 动作id
     */
    private void initVideo(int actionId) {
        videoViewSport.setVisibility(View.VISIBLE);
        EditUserinfo aEditUserinfo = Storage.getUserinfo();
        int gender = aEditUserinfo.getGender();
        // The file name is gender + clip number × 10. Example: gender 1 with clip 801 gives
        // "8011.mp4" under the video directory.
        String Name = String.valueOf(gender + actionId * 10) + ".mp4";

        videopath = OssUtil.STRENGTH_OSS_VIDEO_DIR + "/" + Name;
        videoViewSport.setVideoPath(videopath);
        videoViewSport.setBackgroundColor(videoBackgroundColor);
        WecoachLog.s(TAG, videopath);
        // On completion the player is reset and the same path is started again, so each clip loops
        // until the view is torn down.
        videoViewSport.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.setDisplay(null);
                player.reset();
                player.setDisplay(videoViewSport.getHolder());
                videoViewSport.setVideoPath(videopath);
                videoViewSport.start();
            }
        });
        videoViewSport.start();
        // The white cover stays 300 ms, or 1000 ms for the first video, and then turns fully
        // transparent (alpha 00) to show the clip.
        int delayMillSecond = 300;
        if (isFirstInitVideo) {
            isFirstInitVideo = false;
            delayMillSecond = 1000;
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoViewSport.setBackgroundColor(Color
                        .parseColor("#00FFFFFF"));
            }
        }, delayMillSecond);
    }

    /**
     * 加载当前动作
     * 
     * @return 当前动作
     */
    public Action getCurrentAction() {
        return aNewPlansportActivityModel.getaPlanpackageModel().getCurrentAction();
    }

    /**
     * 重新设置时间显示
     *
     * @param count 秒数
     */
    @Override
    public void setCurrentTime(int count) {
        // Splits seconds into minutes and seconds. Example: 125 shows "02:05". The Locale.CHINA
        // format gives zero-padded ASCII digits.
        int Min = count / 60;
        int sec = count % 60;
        String Whole = String.format(Locale.CHINA, "%02d:%02d",Min,sec);
        plansportSecondText.setText(Whole);
        timeChange = true;
    }

    public NewPlansportActivityModel getaNewPlansportActivityModel() {
        return aNewPlansportActivityModel;
    }

    /**
     * 播放完成声音
     */
    public void playSound() {
        // Plays the loaded sound at full volume on both channels, with priority 0, no loop and
        // normal rate.
        snd.play(hitOkSfx, 1, 1, 0, 0, 1);
        WecoachLog.i(TAG, "playSound");
    }

    public void setPlansportTextNowNum(int sportnum) {
        this.CurrentNumGoalNumView.setCurrentNum(String.valueOf(sportnum));
        this.CurrentNumGoalNumView.invalidate();
    }

    public void setPlansportTextGoalNum() {
        int GoalNum = aNewPlansportActivityModel.getaPlanpackageModel().getCurrentActionGroup().planPackageActionGroupNum;
        // The goal is shown with a leading slash, for example "/12", after the current count.
        this.CurrentNumGoalNumView.setGoalNum("/" + String.valueOf(GoalNum));
        this.CurrentNumGoalNumView.invalidate();
    }

    public void setPlansportTextTitle() {
        String ActionName = aNewPlansportActivityModel.getaPlanpackageModel().getCurrentAction().getActionName();
        this.plansportTextTitle.setText(ActionName);
    }

    /**
     * 获取动作错误ID对应错误名称
     *
     * @param aactionErrorId 动作错误id
     * @return 动作错误名称
     */
    public String getErrorString(int aactionErrorId) {
        // Returns an empty string when no ActionError matches the id.
        String result = "";
        ActionError aActionError = ActionError.selectByActionErrorId(aactionErrorId);
        if (aActionError != null) {
            result = aActionError.getActionErrorName();
        }
        return result;
    }

    /**
     * 播放错误语音
     *
     * @param errorinfo 要播报的内容
     */
    public void wecoachSpeak(String errorinfo) {
        aNewPlansportActivityModel.wecoachSpeak(errorinfo);
    }

    /**
     * BlueToothController解析模块的回调，更新当前完成个数
     */
    public void setCurrentNum(int sportnum) {
        setPlansportTextNowNum(sportnum);

        // The completion sound plays only for counted actions (not versions 3 or 4), and never for
        // a count of 0.
        if ((aNewPlansportActivityModel.getaPlanpackageModel().getCurrentAction().getActionVersion() != 3) &&
                (aNewPlansportActivityModel.getaPlanpackageModel().getCurrentAction().getActionVersion() != 4)) {
            if (sportnum != 0) {
                playSound();
            }
        }

        aNewPlansportActivityModel.setPlanpackageModelCurrentNum(sportnum);
        // These values are read before updateActionInfo runs, so they keep the finished group's
        // action, rest time and progress position, whatever that call changes.
        Action pre_action = aNewPlansportActivityModel.getCurrentAction();
        int resttime = aNewPlansportActivityModel.getaPlanpackageModel().getCurrentActionGroup().planPackageActionGroupResttime;

        int pre_index0 = aNewPlansportActivityModel.getaPlanpackageModel().getActionOrder();
        int pre_index1 = aNewPlansportActivityModel.getaPlanpackageModel().getGroupOrder();

        if (sportnum == 0) {
            setPlansportTextGoalNum();
            setPlansportTextTitle();
        }

        // A group is complete once the count reaches its goal. With a goal of 0, even a count of 0
        // completes it without recording anything.
        if (sportnum >= aNewPlansportActivityModel.getaPlanpackageModel().getCurrentActionGroup().planPackageActionGroupNum) {
            this.blueToothController.un_read();
            setPlansportTextNowNum(0);
            if (sportnum > 0) {
                aNewPlansportActivityModel.updateActionInfo(this);
            }
            //运动结束
            if (aNewPlansportActivityModel.getaPlanpackageModel().isAllActionFinish()) {
                toStretchAction();
            }
            //飞奔到下一项
            else {
                // The exercise view is removed while the state is still 2, before the state
                // becomes 4 and the rest fragment is shown with the finished group's rest time.
                this.removeViewModule(aNewPlansportActivityModel.getaNewStateModel());

                this.aNewPlansportActivityModel.aNewStateModel
                        .setSportState(4);
                toRestFragment(resttime, 1, pre_action);
                setPlansportTextNowNum(0);
                setPlansportTextGoalNum();
                setPlansportTextTitle();
                ((PlanSportProgressSegment) ((ArrayList) aPlanSportProgressModel.getaPlanSportProgressSegmentListList()
                        .get(pre_index0)).get(pre_index1)).setState(1);
                aPlanSportProgressView.setindex0(aNewPlansportActivityModel
                        .getaPlanpackageModel().getActionOrder());
                aPlanSportProgressView.setindex1(aNewPlansportActivityModel
                        .getaPlanpackageModel().getGroupOrder());
                aPlanSportProgressView.setindex2(aNewPlansportActivityModel
                        .getaPlanpackageModel().getCurrentNum());

                this.RefreshPlanSportProgressView();
            }
        }
    }

    /** The pause button shows and hides together with its word, the frame that holds both. */
    private void setPauseButtonVisibility(int visibility) {
        ((View) plansportButtonPause.getParent()).setVisibility(visibility);
    }

    @Override
    public NewRestFragment getRestFragment() {
        return aNewRestFragment;
    }

    public void setScreenNormallyOn() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void setScreenNormallyOff() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the exit dialog only on the first key event, not on repeats. Activity's own
        // onKeyDown is not called, and the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            showCloseDialog();
        }

        return false;
    }

    public void sendlastSportChangeTime(boolean isSportchange) {
        aNewPlansportActivityModel.aCountSecondsRunnable
                .sendlastSportChangeTime(isSportchange);
    }

    @Override
    public void fiveMinuteNotWork() {
        // After long inactivity the screen simulates a Pause press. In the background it first
        // disconnects Bluetooth. The press still depends on state 2 or 3 and the pause throttle.
        if (aNewPlansportActivityModel.aNewStateModel.getGroundState() == 0) {
            onClick(plansportButtonPause);
        } else {
            WecoachLog.i(TAG, "停止连接");
            blueToothController.disconnect();
            onClick(plansportButtonPause);
        }
    }

    /**
     * Records each new Bluetooth state. When Bluetooth is off, it shows a toast and asks the
     * system to turn the adapter on.
     */
    public void stateChanged(BleService.State newState) {
        boolean disconnected = false;
        if (mState == BleService.State.CONNECTED) disconnected = true;
        mState = newState;
        switch (mState) {
            case BLUETOOTH_OFF:
                Toast.makeText(getApplicationContext(), "正在打开蓝牙,请稍候", Toast.LENGTH_SHORT).show();
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(enableBtIntent);
                break;
            default:
                break;
        }
    }

    public boolean isSpeakBleStatus() {
        // True while exercising (unless closing), paused or resting; false during warm-up and
        // stretch.
        if (!isFinishing.get() && aNewPlansportActivityModel.getaNewStateModel().getSportState() == 2) {//进行中的
            return true;
        } else if (aNewPlansportActivityModel.getaNewStateModel().getSportState() == 3) {//暂停的
            return true;
        } else if (aNewPlansportActivityModel.getaNewStateModel().getSportState() == 4) {//休息的
            return true;
        } else {
            return false;
        }
    }
}
