/*
 * Runs the exercise screen for one action with no target count. It plays a looping demo video or
 * shows a GreatModelFragment in its place, keeps a live repetition count, plays background music
 * and a chime, and speaks coaching lines. onCreate reads the action and an optional record package
 * from the intent extras and builds a FreeSportActivityModel. It also starts a timing runnable on
 * a background HandlerThread and binds BleService, exchanging numbered Messages with it through
 * Messengers. Other classes push counts in through the public setters, which store them in the
 * model. Closing through the dialog or the back key either finishes directly or hands the model to
 * FreeFinishActivity.
 */
package com.eldevik.process1sport.page06freesport;

import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.eldevik.algorithm.Algorithm;
import com.eldevik.bleservice.BleService;
import com.eldevik.bleservice.BleService.State;
import com.eldevik.jsonutils.OssUtil;
import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.kcoach.WecoachLog;
import com.eldevik.library.sdk.ble.BindWeCoachDevice.OnBindSuccessListener;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.process1sport.page02plansport.greatview.GreatModelFragment;
import com.eldevik.process1sport.page07freefinish.FreeFinishActivity;
import com.eldevik.process7newsport.page00newplansport.CurrentNumGoalNumView;
import com.eldevik.process7newsport.page02newactiondetails.NewActionDetailsActivity;
import com.eldevik.ttsspeak.EldevikSpeaker;
import com.eldevik.wecoachData.Action;
import com.eldevik.wecoachData.ActionError;
import com.eldevik.wecoachData.EditStrengthSetting;
import com.eldevik.wecoachData.EditUserinfo;
import com.eldevik.wecoachData.RecordPackageOss;
import com.eldevik.wecoachSDK.Storage;

import java.io.IOException;
import java.util.Date;
import java.util.Random;

/**
 * Acts as the click listener for its own buttons and as the bind-success callback. The service's
 * replies arrive on uiHandler, the FreeSportActivityHandle, through mMessenger.
 */
public class FreeSportActivity extends GroundActivity implements
        OnClickListener,
        OnBindSuccessListener {

    private static final String TAG = FreeSportActivity.class.getName();
    /**
     * Request code for the action detail screen; onActivityResult checks it before sending code 9
     * to the service.
     */
    private static final int SPORTTODETAILREQUEST = 1234;
    /**
     * One static generator shared by every call to getRandomGoodString.
     */
    private static Random random = new Random();
    ///////////////////////////////////////////////////上半屏的内容
    private CurrentNumGoalNumView CurrentNumGoalNumView;
    private TextView FreeSportTextTitle;
    private ImageButton FreeSportButtonModel;
    private ImageButton FreeSportButtonMusic;
    private ImageButton FreeSportButtonDetail;
    public ImageButton FreeSportButtonConnect;
    private ImageButton PlansportButtonClose;
    private VideoView videoViewSport;
    /**
     * Public so code outside the activity can write to it; onClick switches its text colour
     * together with the title when the display mode changes.
     */
    public TextView TextCountTime;
    /**
     * Created once in onCreate and reused: each mode toggle adds or removes this same instance
     * rather than building a new one.
     */
    public GreatModelFragment aGreatModelFragment;
    private Bundle Freebundle;


    //////////////////////////////////////////////////处理逻辑数据类
    private FreeSportActivityModel aFreeSportActivityModel;

    public Action getaAction() {
        return aFreeSportActivityModel.getaAction();
    }

    //////////////////////////////////////////////////handler

    private FreeSportSecondRunnable aCountTimeRunnable;
    private EldevikSpeaker aEldevikSpeaker;
    /**
     * Bound to the looper of a separate HandlerThread, so whatever it runs stays off the UI
     * thread.
     */
    private Handler hHandler;
    //////////////////////////////////////////////////////////////////////////////////////////////////sound
    private SoundPool snd;
    /**
     * Sound id returned by SoundPool.load; playSound plays it.
     */
    private int hitOkSfx;

    /**
     * Sets up the views, then the audio, then the model and the timer thread. After that it shows
     * the video, restores the coach and music settings, and finally binds the Bluetooth service.
     * Several later steps depend on fields set earlier in this order.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, otherwise Android throws when the
        // feature is requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_free_sport);

        CurrentNumGoalNumView = (CurrentNumGoalNumView) this.findViewById(R.id.CurrentNumGoalNumView);
        FreeSportButtonConnect = (ImageButton) this.findViewById(R.id.FreeSportButtonConnect);
        FreeSportButtonMusic = (ImageButton) this.findViewById(R.id.FreeSportButtonMusic);
        FreeSportTextTitle = (TextView) this.findViewById(R.id.FreeSportTextTitle);
        FreeSportButtonDetail = (ImageButton) this.findViewById(R.id.FreeSportButtonDetail);
        FreeSportButtonModel = (ImageButton) this.findViewById(R.id.FreeSportButtonModel);
        PlansportButtonClose = (ImageButton) this.findViewById(R.id.FreeSportButtonClose);
        videoViewSport = (VideoView) this.findViewById(R.id.videoViewSport);
        TextCountTime = (TextView) this.findViewById(R.id.TextCountTime);

        FreeSportButtonMusic.setOnClickListener(this);
        FreeSportButtonDetail.setOnClickListener(this);
        FreeSportButtonModel.setOnClickListener(this);
        PlansportButtonClose.setOnClickListener(this);


        // The extras must not be null and must contain "action", because the model, the title and
        // initVideo all read the action.
        Freebundle = this.getIntent().getExtras();

        Action aAction;
        aAction = Freebundle.getParcelable("action");
        CurrentNumGoalNumView.setSportType(1);
        CurrentNumGoalNumView.setCurrentNum("0");
        CurrentNumGoalNumView.invalidate();


        aGreatModelFragment = new GreatModelFragment();


        isWecoachConnect = 0;
        // At most 10 simultaneous streams on the music stream; load is asynchronous, so the chime
        // id is only usable once loading has finished.
        snd = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        hitOkSfx = snd.load(this, R.raw.ding, 0);

        aEldevikSpeaker = new EldevikSpeaker(this);

        ///////////////////////////////////////////////// busines relative variables
        BleService.clearInitCount();
        //初始化 绑定运动的动作
        aFreeSportActivityModel = new FreeSportActivityModel(this, aAction);
        // The record package is attached and the insert flag set to 1 only when the extras carry
        // that key; otherwise the model keeps its own defaults.
        RecordPackageOss aRecordPackageOss = Freebundle.getParcelable("RecordPackageOss");
        if (Freebundle.containsKey("RecordPackageOss")) {
            aFreeSportActivityModel.setaRecordPackageOss(aRecordPackageOss);
            aFreeSportActivityModel.setIsInsertRecordPackage(1);
        }
        isGreatModel = false;
        // The timer runs on its own thread and looper; onDestroy quits that looper, which ends the
        // thread.
        HandlerThread aHandlerThread = new HandlerThread("CountdownHandlerThread");
        aHandlerThread.start();
        hHandler = new Handler(aHandlerThread.getLooper());

        aCountTimeRunnable = new FreeSportSecondRunnable(FreeSportActivity.this);
        hHandler.post(aCountTimeRunnable);

        // The lock must exist before refreshPerfectLine runs, since synchronizing on a null
        // reference throws NullPointerException.
        greatModelLock = new Object();
        // isGreatModel was just set to false, so this call reads the Algorithm values but sends
        // nothing to the fragment.
        refreshPerfectLine();
        videoViewSport.setVisibility(View.VISIBLE);
        // First call to initVideo: isFirstInitVideo is still true, so the background cover is
        // cleared after 1000 ms instead of 300 ms.
        initVideo(aFreeSportActivityModel.getaAction());


        setScreenNormallyOn();
        // Shows no goal number, because this screen counts without a target.
        CurrentNumGoalNumView.setGoalNum("");
        setFreeSportTextTitle();

        ////////////////////////////////////////////////////////////////////////////////////强化运动
        SharedPreferences aSharedPreferences = this.getSharedPreferences("WeCoachPref",
                Context.MODE_PRIVATE);

        SharedPreferences UserinfoPreferences = this.getSharedPreferences("UserinfoPref",
                Context.MODE_PRIVATE);
        EditStrengthSetting aEditStrengthSetting = new EditStrengthSetting(UserinfoPreferences);
        // A coach setting of 0 turns spoken prompts off; any other value turns them on, and
        // wecoachSpeak checks the flag.
        if (aEditStrengthSetting.getCoach() == 0) {
            isCoachOn = false;
        } else {
            isCoachOn = true;
        }
        isMusicOn = true;
        // Defaults to on when the preference has never been saved; onDestroy writes the current
        // value back.
        isMusicOn = aSharedPreferences.getBoolean("isMusicOn", true);
        if (isMusicOn) {
            setImageButton_drawable(FreeSportButtonMusic, "pause_button_musicon");
        } else {
            setImageButton_drawable(FreeSportButtonMusic, "pause_button_musicoff");
        }
        // The player starts itself once prepared only if music was on at this moment. If it was
        // off, the first toggle to on calls start instead. A null result leaves music silent, and
        // every use checks for null.
        mMediaPlayer = wecoachCreate(FreeSportActivity.this, R.raw.sport_bgm, isMusicOn);

        // Sends code 9 after 100 ms; if the service is not bound by then, activitySendMSG drops it
        // silently.
        setNORESHEN_NOLASHEN();

        // Zero stamps let the first tap on the model and music buttons pass their debounce checks.
        greatModelStamp = 0;
        musicStamp = 0;
        ////////////////////////////////////////////////////UI连接信息启动service
        mServiceIntent = new Intent(this, BleService.class);
        // bindService returns before the connection exists, so mServiceMessage is still null in
        // startConnect below. Only the delayed scan request is scheduled there, and
        // onServiceConnected sends the start-up codes once the connection is made.
        bindService(mServiceIntent, mConnection, BIND_AUTO_CREATE);
        startConnect();
    }

    /**
     * The drawable name must exist in the com.eldevik.kcoach package. getIdentifier returns 0
     * for an unknown name, and getDrawable(0) then throws.
     */
    private void setImageButton_drawable(ImageButton tmpButton, String Name) {
        // getIdentifier returns 0 for an unknown name.
        int leftImageIdentifier = this.getResources().getIdentifier(Name,
                "drawable", "com.eldevik.kcoach");
        tmpButton.setImageDrawable(this.getResources().getDrawable(leftImageIdentifier));
        tmpButton.invalidate();
    }

    /**
     * isReplyTo 1 sets replyTo to mMessenger so the service can answer through uiHandler; any
     * other value sends without a reply address. The call does nothing while unbound. A
     * RemoteException unbinds and clears mServiceMessage, so every later send is skipped until a
     * reconnect.
     */
    private void activitySendMSG(int sendNum, int isReplyTo) {
        if (isReplyTo == 1) {
            Message msg = Message.obtain(null, sendNum);
            if (msg != null && mServiceMessage != null) {
                try {
                    msg.replyTo = mMessenger;
                    mServiceMessage.send(msg);
                } catch (RemoteException e) {
                    WecoachLog.w(TAG, "Lost connection to service" + e.toString());
                    unbindService(mConnection);
                    mServiceMessage = null;
                }
            }
        } else {
            Message msg = Message.obtain(null, sendNum);
            if (msg != null && mServiceMessage != null) {
                try {
                    mServiceMessage.send(msg);
                } catch (RemoteException e) {
                    WecoachLog.w(TAG, "Lost connection to service" + e.toString());
                    unbindService(mConnection);
                    mServiceMessage = null;
                }
            }
        }
    }

    /**
     * Sends code 9 to the service after a 100 ms delay on the UI handler.
     */
    private void setNORESHEN_NOLASHEN() {
        uiHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        activitySendMSG(9, 0);
                    }
                },
                100);
    }

    /**
     * Volume 1.0 on both channels, priority 0, loop 0 (play once) at normal rate.
     */
    public void playSound() {
        snd.play(hitOkSfx, 1, 1, 0, 0, 1);
        WecoachLog.i(TAG, "playSound");
    }

    ////////////////////////////////////////////////////////////////////////////〓 music
    private long musicStamp;
    private MediaPlayer mMediaPlayer;
    private boolean isMusicOn = true;

    /**
     * Builds a looping player over a raw resource and prepares it asynchronously, returning it
     * before it is ready. It returns null when the descriptor is missing or setup throws one of
     * the three caught exceptions. tmpIsMusicOn is captured when the player is created, so later
     * changes to the music flag do not affect the automatic start.
     */
    public static MediaPlayer wecoachCreate(Context context,
                                            int resid,
                                            final boolean tmpIsMusicOn) {
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resid);
            if (afd == null) {
                return null;
            }
            MediaPlayer player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            player.setVolume(1.0f, 1.0f);
            // The descriptor can be closed once setDataSource has taken the data source.
            afd.close();
            player.setLooping(true);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp != null && tmpIsMusicOn) {
                        WecoachLog.e(TAG, "BGM onPrepared");
                        mp.start();
                    }
                }
            });
            player.prepareAsync();
            return player;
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

    //////////////////////////////////////////////////////////////////////////////////////////////////〓 bluetoothconnect
    public void startConnect() {
        if (mServiceMessage != null) {
            activitySendMSG(1, 1);
            activitySendMSG(9, 0);
            activitySendMSG(11, 0);
        }
        Log.i(TAG, "startScan");
        uiHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        activitystartScan();
                    }
                },
                200);
    }

    /**
     * Sends code 12, then code 2 with a reply address; nothing is sent while unbound.
     */
    public void stopConnect() {
        if (mServiceMessage != null) {
            activitySendMSG(12, 0);
            activitySendMSG(2, 1);
        }
    }

    public void set_MSG_DATA_UNREAD() {
        activitySendMSG(10, 0);
    }

    public void activityRepeatScan() {
        activitySendMSG(3, 0);
    }

    public void activitystartScan() {
        activitySendMSG(3, 0);
    }

    /**
     * Shows a notice and launches the system request to turn Bluetooth on.
     */
    public void openBlueTooth() {
        Toast.makeText(getApplicationContext(), "正在打开蓝牙,请稍候", Toast.LENGTH_SHORT).show();
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivity(enableBtIntent);
    }

    /**
     * Records the new state. Only BLUETOOTH_OFF triggers an action, the same enable request as
     * openBlueTooth; other states are only stored in mState.
     */
    public void stateChanged(State newState) {
        boolean wasDisconnected = mState == State.CONNECTED;
        mState = newState;
        switch (mState) {
            case BLUETOOTH_OFF:
                Toast.makeText(getApplicationContext(), "正在打开蓝牙,请稍候", Toast.LENGTH_SHORT).show();
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(enableBtIntent);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.FreeSportButtonMusic://〓 pause
                Date nowDate3 = new Date();
                long nowstamp3 = nowDate3.getTime();
                // 300 ms debounce: a tap at 1000 sets the stamp, so a tap at 1200 is ignored (1200
                // < 1300) and one at 1300 toggles.
                if (nowstamp3 >= musicStamp + 300) {
                    musicStamp = nowstamp3;
                    if (isMusicOn) {
                        isMusicOn = false;
                        if (mMediaPlayer != null) {
                            mMediaPlayer.pause();
                        }
                        setImageButton_drawable(FreeSportButtonMusic, "pause_button_musicoff");
                    } else {
                        isMusicOn = true;
                        if (mMediaPlayer != null) {
                            // start can throw IllegalStateException in some player states; the
                            // exception is caught so the flag and icon still switch to "on".
                            try {
                                mMediaPlayer.start();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                        setImageButton_drawable(FreeSportButtonMusic, "pause_button_musicon");
                    }
                }
                break;
            case R.id.FreeSportButtonDetail://〓 详情页
                // Sends code 10 to the service before opening the detail screen; onActivityResult
                // sends code 9 if that screen returns RESULT_OK.
                Message msg10 = Message.obtain(null, 10);
                if (msg10 != null && mServiceMessage != null) {
                    try {
                        mServiceMessage.send(msg10);
                    } catch (RemoteException e) {
                        Log.w(TAG, "Lost connection to service" + e.toString());
                        unbindService(mConnection);
                    }
                }

                Intent intent3 = new Intent(FreeSportActivity.this,
                        NewActionDetailsActivity.class);
                Bundle bundle3 = new Bundle();
                bundle3.putParcelable("action", this.getaAction());
                intent3.putExtras(bundle3);
                startActivityForResult(intent3, SPORTTODETAILREQUEST);
                break;
            case R.id.FreeSportButtonClose:
                showCloseDialog();
                break;
            case R.id.FreeSportButtonModel://〓 model
                Date nowDate1 = new Date();
                long nowstamp1 = nowDate1.getTime();
                // 1000 ms debounce, checked before the lock is taken so ignored taps never block.
                if (nowstamp1 >= greatModelStamp + 1000) {
                    greatModelStamp = nowstamp1;
                    // Holds the same lock that refreshPerfectLine uses, so the mode flag cannot
                    // change between its check and the send there. Java locks are reentrant, so
                    // the nested calls below do not deadlock.
                    synchronized (greatModelLock) {
                        if (!isGreatModel) {
                            getFragmentManager().beginTransaction().add(
                                    R.id.container, aGreatModelFragment
                            ).commit();
                            // isGreatModel is still false here, so this call sends nothing; the
                            // call after the flag is set sends the data.
                            refreshPerfectLine();
                            // Playback is stopped and the view hidden while the fragment covers
                            // the area; leaving this mode calls initVideo to load it again.
                            videoViewSport.stopPlayback();
                            System.gc();
                            videoViewSport.setVisibility(View.INVISIBLE);
                            isGreatModel = true;
                            String leftImagePath = "pause_button_greatmodel";

                            int leftImageIdentifier = this.getResources().getIdentifier(leftImagePath,
                                    "drawable", "com.eldevik.kcoach");
                            FreeSportButtonModel.setImageDrawable(getResources().getDrawable(leftImageIdentifier));
                            FreeSportButtonModel.invalidate();
                            FreeSportTextTitle.setTextColor(greatFragmentTextColor);
                            TextCountTime.setTextColor(greatFragmentTextColor);


                            // The flag is now true, so message 1306 with the current Algorithm
                            // values goes to uiHandler.
                            refreshPerfectLine();
                        } else {
                            FragmentTransaction trancation =
                                    getFragmentManager().beginTransaction();
                            trancation.remove(aGreatModelFragment);
                            trancation.commit();
                            videoViewSport.setVisibility(View.VISIBLE);
                            // Loads the video again, because stopPlayback released it when this
                            // mode was entered.
                            initVideo(aFreeSportActivityModel.getaAction());
                            isGreatModel = false;
                            String leftImagePath = "pause_button_freemodel";

                            int leftImageIdentifier = this.getResources().getIdentifier(leftImagePath,
                                    "drawable", "com.eldevik.kcoach");
                            FreeSportButtonModel.setImageDrawable(getResources().getDrawable(leftImageIdentifier));
                            FreeSportButtonModel.invalidate();
                            FreeSportTextTitle.setTextColor(normalFragmentTextColor);
                            TextCountTime.setTextColor(normalFragmentTextColor);

                            // isGreatModel is false again, so this call sends nothing.
                            refreshPerfectLine();
                        }
                    }
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SPORTTODETAILREQUEST && resultCode == RESULT_OK) {
            activitySendMSG(9, 0);
        }

    }

    /**
     * Cancel does nothing in its own listener. OK finishes the screen: if good + normal + bad is
     * above 0, it sends code 10 and opens the finish screen. With 0 + 0 + 0 it just finishes and
     * no result screen is shown.
     */
    private void showCloseDialog() {
        View.OnClickListener cancelListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        };
        View.OnClickListener okListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ((aFreeSportActivityModel.getGoodActionNum()
                        + aFreeSportActivityModel.getNormalActionNum()
                        + aFreeSportActivityModel.getBadActionNum()) > 0) {
                    activitySendMSG(10, 0);
                    toFinishActivity();
                } else {
                    FreeSportActivity.this.finish();
                }
            }
        };
        DialogUtil.getSingleTextViewDialog(this, "结束本动作锻炼",
                "是否退出当前动作的训练？", okListener, cancelListener).show();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////〓 destroy
    protected void onDestroy() {
        SharedPreferences aSharedPreferences = this.getSharedPreferences("WeCoachPref",
                Context.MODE_PRIVATE);
        Editor aEditor = aSharedPreferences.edit();
        aEditor.putBoolean("isMusicOn", isMusicOn);
        aEditor.commit();

        videoViewSport.stopPlayback();
        if (aCountTimeRunnable != null) {
            aCountTimeRunnable.stopThread();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        // Removes any pending timer post before quitting the looper, which also ends the
        // HandlerThread.
        hHandler.removeCallbacks(aCountTimeRunnable);
        hHandler.getLooper().quit();
        snd.release();

        if (aEldevikSpeaker != null) {
            aEldevikSpeaker.pause();
            aEldevikSpeaker.release();
        }

        stopConnect();

        // unbindService throws if the connection was already dropped, as activitySendMSG does
        // after a RemoteException, so the exception is caught here.
        try {
            unbindService(mConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setScreenNormallyOff();
        System.gc();
        super.onDestroy();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////运动状态监听
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isActive: 0 before the first resume, 1 in the foreground, 2 after a pause;
        // fiveMinuteNotWork branches on it.
        isActive = 2;
        videoViewSport.pause();
        // stopPlayback releases the video, so onResume must call initVideo again.
        videoViewSport.stopPlayback();
        if (aEldevikSpeaker != null) {
            aEldevikSpeaker.pause();
        }
        setScreenNormallyOff();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = 1;
        // In the fragment mode the video stays hidden and unloaded; only the normal mode reloads
        // it.
        if (!isGreatModel) {
            initVideo(aFreeSportActivityModel.getaAction());
        }
        setScreenNormallyOn();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // 刷新误差带参量的内容，在完美模式下发送给界面
    private void refreshPerfectLine() {
        // Reads all values from Algorithm's static getters outside the lock; only the mode check
        // and the send hold greatModelLock.
        int initcurvePPerfectLength = Algorithm.getCurvePPerfectLength();
        float[] initcurvePPerfect = Algorithm.getCurvePPerfect();
        float initexerFallTimeBuf = Algorithm.getExerFallTime();
        float initexerFallTimeRefMin = Algorithm.getExerFallTimeRefMin();
        float initexerFallTimeRefMax = Algorithm.getExerFallTimeRefMax();
        float initexerRaiseTimeBuf = Algorithm.getExerRaiseTime();
        float initexerRaiseTimeRefMin = Algorithm.getExerRaiseTimeRefMin();
        float initexerRaiseTimeRefMax = Algorithm.getExerRaiseTimeRefMax();
        float initpeakVBuf = Algorithm.getPeakV();
        float initpeakABuf = Algorithm.getPeakA();
        float initpeakARefMin = Algorithm.getPeakARefMin();
        float initpeakARefMax = Algorithm.getPeakARefMax();
        float initexerDurationBuf = Algorithm.getExerDurationBuf();
        int inithighEndDataRealiable = Algorithm.getHighEndDataRealiable();

        // The totals are 1.25 times the maximum reference: a maximum of 0.8 gives (0.8 / 4) * 5 =
        // 1.0.
        float initexerFallTimeRefTotal = (initexerFallTimeRefMax / 4) * 5;
        float initpeakARefTotal = (initpeakARefMax / 4) * 5;
        synchronized (greatModelLock) {
            if (isGreatModel) {
                if (aGreatModelFragment != null) {
                    Message aMessage = new Message();
                    // Message code 1306 with the bundle keys below is what the handler receives;
                    // each key name must match on the reading side.
                    aMessage.what = 1306;
                    Bundle aBundle = new Bundle();

                    aBundle.putInt("curvePPerfectLength", initcurvePPerfectLength);
                    aBundle.putFloatArray("curvePPerfect", initcurvePPerfect);
                    aBundle.putFloat("initexerFallTimeBuf", initexerFallTimeBuf);
                    aBundle.putFloat("initexerFallTimeRefMin", initexerFallTimeRefMin);
                    aBundle.putFloat("initexerFallTimeRefMax", initexerFallTimeRefMax);
                    aBundle.putFloat("initexerRaiseTimeBuf", initexerRaiseTimeBuf);
                    aBundle.putFloat("initexerRaiseTimeRefMin", initexerRaiseTimeRefMin);
                    aBundle.putFloat("initexerRaiseTimeRefMax", initexerRaiseTimeRefMax);
                    aBundle.putFloat("initpeakVBuf", initpeakVBuf);
                    aBundle.putFloat("initpeakABuf", initpeakABuf);
                    aBundle.putFloat("initpeakARefMin", initpeakARefMin);
                    aBundle.putFloat("initpeakARefMax", initpeakARefMax);
                    aBundle.putFloat("initexerDurationBuf", initexerDurationBuf);
                    aBundle.putInt("inithighEndDataRealiable", inithighEndDataRealiable);
                    aBundle.putFloat("initexerFallTimeRefTotal", initexerFallTimeRefTotal);
                    aBundle.putFloat("initpeakARefTotal", initpeakARefTotal);
                    aMessage.setData(aBundle);
                    uiHandler.sendMessage(aMessage);
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////初始化 videView
    private String videopath;

    /**
     * Builds the file name as actionId * 10 + gender; for example, action 12 with gender 1 gives
     * "121.mp4" under the OSS video directory. The view is first painted with the grey background
     * colour. The background is then made transparent after a delay: 1000 ms on the first call and
     * 300 ms afterwards.
     */
    private void initVideo(Action aAction) {
        int actionId = aAction.getActionId();
        videoViewSport.setVisibility(View.VISIBLE);
        EditUserinfo aEditUserinfo = Storage.getUserinfo();

        int gender = aEditUserinfo.getGender();
        String Name = "" + (((actionId) * 10) + gender) + ".mp4";
        videopath = OssUtil.STRENGTH_OSS_VIDEO_DIR + "/" + Name;
        videoViewSport.setVideoPath(videopath);
        videoViewSport.setBackgroundColor(videoBackgroundColor);
        WecoachLog.s(TAG, videopath);
        // Loops the video by hand: on completion it detaches the surface, resets the player,
        // reattaches the view's holder and sets the same path again.
        videoViewSport.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.setDisplay(null);
                mp.reset(); // 重置为初始状态
                mp.setDisplay(videoViewSport.getHolder());
                videoViewSport.setVideoPath(videopath);
                videoViewSport.start();
            }
        });
        videoViewSport.start();
        int delayMillSecond = 300;
        if (isFirstInitVideo) {
            isFirstInitVideo = false;
            delayMillSecond = 1000;
        }
        uiHandler.postDelayed(new Runnable() {
            @Override public void run() {
                videoViewSport.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            }
        }, delayMillSecond);
    }

    /////////////////////////////////////////////////////////成员函数类
    public void setData(int sportnum) {
        setFreeSportTextNowNum(sportnum);
        if (aFreeSportActivityModel.getaAction().getActionVersion() != 3
                && aFreeSportActivityModel.getaAction().getActionVersion() != 4) {
            playSound();
        }
        aFreeSportActivityModel.setsportnum(sportnum);
    }

    /**
     * The action info in preferences is updated only when at least one repetition was counted. The
     * model travels to FreeFinishActivity as a Parcelable, and this activity finishes so Back does
     * not return to it.
     */
    private void toFinishActivity() {
        SharedPreferences aSharedPreferences = this.getSharedPreferences("WeCoachPref",
                Context.MODE_PRIVATE);

        if (aFreeSportActivityModel.getsportnum() > 0) {
            aFreeSportActivityModel.updateActionInfo(aSharedPreferences);
        }
        Intent intent1 = new Intent(FreeSportActivity.this, FreeFinishActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("aFreeSportActivityModel", aFreeSportActivityModel);
        intent1.putExtras(bundle);
        startActivity(intent1);
        this.finish();
    }

    public void setFreeSportTextNowNum(int sportnum) {
        CurrentNumGoalNumView.setCurrentNum(String.valueOf(sportnum));
        CurrentNumGoalNumView.invalidate();
    }

    public void setFreeSportTextGoalNum(int GoalNum) {
    }

    /**
     * Returns an empty string when no ActionError has that id.
     */
    public String getErrorString(int aactionErrorId) {
        String result = "";
        ActionError aActionError = ActionError.selectByActionErrorId(aactionErrorId);
        if (aActionError != null) {
            result = aActionError.getActionErrorName();
        }
        return result;
    }

    /**
     * Speaks only when the coach setting is on and the text is non-empty.
     */
    public void wecoachSpeak(String aString) {
        if (isCoachOn && aString != null && aString.length() > 0) {
            aEldevikSpeaker.speak(aString);
        }
    }

    public static String getRandomGoodString() {
        String result = "";
        // nextInt(5) yields 0 to 4, and each value has a case, so the result is always one of the
        // five phrases.
        int i = random.nextInt(5);

        switch (i) {
            case 0:
                result = "做得不错";
                break;
            case 1:
                result = "做得漂亮";
                break;
            case 2:
                result = "很好";
                break;
            case 3:
                result = "继续保持";
                break;
            case 4:
                result = "很赞哦";
                break;
        }

        return result;
    }

    public void setFreeSportTextTitle() {
        FreeSportTextTitle.setText(aFreeSportActivityModel.getaAction().getActionName());
    }

    /**
     * Stores the count in the model only; no view is updated here, and the count is used when
     * closing.
     */
    public void setTextViewGoodAction(int goodAction) {
        aFreeSportActivityModel.setGoodActionNum(goodAction);
    }

    public void setTextViewNormalAction(int NormalAction) {
        aFreeSportActivityModel.setNormalActionNum(NormalAction);
    }

    public void setTextViewBadAction(int BadAction) {
        aFreeSportActivityModel.setBadActionNum(BadAction);
    }

    /**
     * Appends the error id to the model's error list.
     */
    public void setTextViewSuggestout(int suggestout, String Saywhat) {
        aFreeSportActivityModel.addaactionErrorArray(suggestout);
    }

    public GreatModelFragment getaGreatModelFragment() {
        return aGreatModelFragment;
    }

    public FreeSportActivityModel getaFreeSportActivityModel() {
        return aFreeSportActivityModel;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////被动函数 返回键屏蔽
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) opens the close dialog, so holding the key
        // does not stack dialogs. super.onKeyDown is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showCloseDialog();
        }
        return false;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////五分钟没反应
    public void fiveMinuteNotWork() {
        // Foreground: stops the connection and lets the screen lock. Background: only stops the
        // connection. isActive 0 does nothing.
        if (isActive == 1) {//正在前台运行
            stopConnect();
            setScreenNormallyOff();
        } else if (isActive == 2) {//处于后台运行
            stopConnect();
        }
    }

    public void setScreenNormallyOn() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//进入视频，屏幕不锁屏
    }

    public void setScreenNormallyOff() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void showBindDialog() {
        if (!isFinishing()) {
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////声明的变量
    private Intent mServiceIntent;

    /////////////////////////////////////////////////〓〓variable
    public boolean isGreatModel = false;
    private long greatModelStamp;
    /**
     * Text colour for normal mode, set back when the fragment is removed; the white below is used
     * while the fragment is shown.
     */
    private int normalFragmentTextColor = Color.argb(230, 41, 67, 109);
    private int greatFragmentTextColor = Color.rgb(255, 255, 255);

    private Object greatModelLock;

    /**
     * Covers the video view until initVideo's delayed post makes the background transparent.
     */
    private int videoBackgroundColor = Color.rgb(219, 224, 230);

    private boolean isFirstInitVideo = true;

    /**
     * Null whenever unbound; activitySendMSG and the detail button check it before every send.
     */
    private Messenger mServiceMessage = null;
    private State mState = State.UNKNOWN;
    public int isWecoachConnect = 0;


    private boolean isCoachOn = true;

    /**
     * Field initializers run before onCreate, so this handler is ready for the postDelayed calls
     * made there.
     */
    public final FreeSportActivityHandle uiHandler =
            new FreeSportActivityHandle(FreeSportActivity.this);
    /**
     * Attached as replyTo on outgoing messages so the service's replies reach uiHandler.
     */
    private final Messenger mMessenger = new Messenger(uiHandler);

    ////////////////////////////////////////////////////Connect
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.  We are communicating with the
            // service using a Messenger, so here we get a client-side
            // representation of that from the raw IBinder object.
            Log.i(TAG, "mConnection onServiceConnected");
            // Sends code 1 with a reply address, then 11, then 9, once the service Messenger is
            // set.
            mServiceMessage = new Messenger(service);

            activitySendMSG(1, 1);
            activitySendMSG(11, 0);
            activitySendMSG(9, 0);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
            Log.i(TAG, "mConnection onServiceDisconnected");
            // Clearing the Messenger turns later sends into no-ops until the service connects
            // again.
            mServiceMessage = null;
        }
    };

    //状态
    public int isActive = 0;

    @Override
    public void onBindSuccess(String deviceMac) {
        EditUserinfo userInfo = Storage.getUserinfo();
        userInfo.setBindMac(deviceMac);
        userInfo.setIsUserinfoUpload(0);//更新用户数据信息
        Storage.commit(userInfo);
        mServiceIntent = new Intent(this, BleService.class);
        bindService(mServiceIntent, mConnection, BIND_AUTO_CREATE);
        startConnect();
    }
}
