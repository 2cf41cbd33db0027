/*
 * Runs on the message loop and turns messages from the free-sport session into screen updates,
 * counts and spoken feedback. Message 8 carries a repetition number in arg1 and a correction code
 * in arg2. A new nonzero number updates the activity, refreshes the performance charts and is
 * graded once as good, normal or bad, while correction codes may be spoken. The per-second tick
 * redraws the mm:ss clock and warns the activity after 300 seconds without a new number; other
 * codes switch the connection icon, schedule a rescan or seed the charts from a bundle. The last
 * number, last code and last speech time are kept in fields across messages, and the activity is
 * held only weakly.
 */
package com.eldevik.process1sport.page06freesport;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.eldevik.bleservice.BleService;
import com.eldevik.kcoach.R;
import com.eldevik.kcoach.WecoachLog;
import com.eldevik.process1sport.page02plansport.greatview.GreatModelData;
import com.eldevik.wecoachData.Action;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

public class FreeSportActivityHandle extends Handler {
    private static final String TAG = FreeSportActivityHandle.class.getName();
    /**
     * Weak, so messages still queued after the activity is gone do nothing; handleMessage checks
     * for null before using it.
     */
    private final WeakReference<FreeSportActivity> mActivity;
    private int lastSportNum;//上一个状态sportnum
    private int lastScanStamp;
    /**
     * Epoch seconds of the last repetition-number change, used by the idle check; 0 means the
     * check has not started, and the next tick fills it in.
     */
    private int lastSportStamp;
    /**
     * Session totals shown on screen; this class only increments them.
     */
    private int GoodAction;
    private int NormalAction;
    private int BadAction;
    /**
     * Perfect repetitions in a row; reset by any non-perfect grade or after praise is spoken.
     */
    private int ContinuousGoodAction;
    private int lastSuggestout;//上一个错误
    /**
     * Set when a new number arrives and consumed by the next one-second tick, which restarts the
     * idle window.
     */
    private boolean isSportchange;
    private static final int NOSPORTCHANGETIME = 300;//五分钟运动号不变的计时（秒）
    /**
     * Epoch seconds of the last spoken feedback; starting at 0 lets the first message speak at
     * once.
     */
    private int lastSpeakTime=0;
    /**
     * Spoken corrections are suppressed while this is true; this class itself only sets it to
     * false.
     */
    private boolean isLastSportnum = false;
    /**
     * Marks that the current message brought a new number, so the grading block runs once for that
     * number and then clears it.
     */
    private boolean isAddExertime;//更新锻炼次数
    public FreeSportActivityHandle(FreeSportActivity activity) {
        mActivity = new WeakReference<>(activity);
        // Starting at 0 makes the first nonzero number count as new.
        lastSportNum = 0;

        GoodAction=0;
        NormalAction=0;
        BadAction=0;
        ContinuousGoodAction=0;
        lastSuggestout=0;
        int stamp = (int) (new Date().getTime()/1000);
        lastScanStamp = stamp;
        lastSportStamp = 0;
    }


    //设置上一个运动号为0
    public void setLastSportNumZero() {
        // After this, the next nonzero number is treated as new even if it equals the previous
        // one, so it is graded again.
        lastSportNum = 0;
    }

    //更新ui
    @SuppressLint("DefaultLocale")
    @Override
    public void handleMessage(Message msg) {

        // Messages arriving after the activity is collected are skipped, but super.handleMessage
        // still runs at the end.
        FreeSportActivity theActivity = mActivity.get();
        if (theActivity != null) {
            switch (msg.what) {
                case 8:
                    Action aAction = theActivity.getaAction();
                    // arg1 is the repetition number and arg2 the correction code; both are read
                    // from every message 8.
                    int sportnum = msg.arg1;

                    WecoachLog.w(TAG, sportnum + "");
                    //出现新的运动号
                    if ((lastSportNum != sportnum) && (sportnum != 0)) {
                        // Reached only for a nonzero number that differs from the last one. A 0 or
                        // a repeated number skips this block and the grading, but still reaches
                        // the chart and live-correction steps below.
                        isAddExertime = true;
                        isSportchange = true;
                        // For action versions other than 3 and 4, the charts are refreshed only on
                        // a new number, with isChange true. The message must then carry a
                        // GreatModelData under "aGreatModelData".
                        if ((aAction.getActionVersion() != 3) && (aAction.getActionVersion() != 4)&&(theActivity.isGreatModel&&theActivity.getaGreatModelFragment() != null)) {
                            GreatModelData aGreatModelData = msg.getData().getParcelable("aGreatModelData");
                            GreatModelDataTranslate(aGreatModelData,true);
                        }
                        isLastSportnum = false;
                        //更新新的数据
                        theActivity.setData(sportnum);
                        lastSportNum = sportnum;
                    }
                    // Read again after setData, so the version checks below use the activity's
                    // action as it stands after that call.
                    aAction = theActivity.getaAction();
                    // For versions 3 and 4, the charts are fed from every message, not just from
                    // new numbers, with isChange false.
                    if (((aAction.getActionVersion() == 3) || (aAction.getActionVersion() == 4))&&(theActivity.isGreatModel&&theActivity.aGreatModelFragment != null)) {
                        GreatModelData aGreatModelData = msg.getData().getParcelable("aGreatModelData");
                        GreatModelDataTranslate(aGreatModelData,false);
                    }
                    int timeInt = (int) (new Date().getTime() / 1000);
                    //事实纠错信息
                    int suggestout = msg.arg2;
                    // Versions 3 and 4 speak corrections live, and codes 101 and 0 stay silent. A
                    // code is spoken when it differs from the last one or when more than 4 s have
                    // passed: a code spoken at t=10 and repeated at t=14 stays silent, but at t=15
                    // it is spoken again.
                    if (((aAction.getActionVersion() == 3) || (aAction.getActionVersion() == 4))&&(suggestout != 101)&& (suggestout != 0)) {
                        if (((lastSuggestout!=suggestout)||(timeInt > (lastSpeakTime + 4)))) {//第一次出现或者两次纠错间隔超过4s才说出
                            String errorInfo = theActivity.getErrorString(suggestout);
                            if ((errorInfo != null) && (!errorInfo.equals("")))
                            {
                                if (!isLastSportnum){
                                    theActivity.wecoachSpeak(errorInfo);
                                    lastSpeakTime = timeInt;
                                }
                            }
                        }
                        // Updated even when nothing was spoken, so a repeat within 4 s stays
                        // silent.
                        lastSuggestout = suggestout;
                    }
                    //处理时候加运动个数
                    //错误新增几个处理
                    if (isAddExertime) {
                        WecoachLog.w("Suggestout","suggestout:"+suggestout);
                        // Other versions grade the repetition by its code: 101 is perfect, 0 is
                        // normal and anything else is an error.
                        if((aAction.getActionVersion() != 3)&&(aAction.getActionVersion() != 4))
                        {
                            if (suggestout == 101) {
                                GoodAction++;
                                theActivity.setTextViewGoodAction(GoodAction);
                                ContinuousGoodAction++;
                                // Praise needs exactly three in a row and more than 3 s since the
                                // last speech. If the time gate fails on the third, the streak
                                // passes 3 and no praise follows until a non-perfect grade resets
                                // it.
                                if ((ContinuousGoodAction == 3) && (timeInt > (lastSpeakTime + 3))) {//连续完美动作达到3个且两次间隔超过3s
                                    String errorinfo = theActivity.getRandomGoodString();
                                    theActivity.wecoachSpeak(errorinfo);
                                    lastSpeakTime = timeInt;
                                    ContinuousGoodAction = 0;
                                }
                            } else {
                                ContinuousGoodAction = 0;
                                if (suggestout == 0) {
                                    NormalAction++;
                                    theActivity.setTextViewNormalAction(NormalAction);
                                } else {
                                    BadAction++;
                                    theActivity.setTextViewBadAction(BadAction);
                                    // Only codes below 230 go into the model's error list, but
                                    // every non-zero, non-101 code counts as bad.
                                    if (suggestout < 230){
                                        theActivity.getaFreeSportActivityModel().addaactionErrorArray(suggestout);
                                    }
                                    // Here a code equal to the previous graded code is not spoken,
                                    // and the gap must exceed 3 s: after speech at t=20, a new
                                    // code is spoken at t=24 but not at t=23.
                                    if ((lastSuggestout != suggestout) && timeInt > (lastSpeakTime + 3)) {//第一次出现且两次纠错间隔超过3s才说出
                                        String errorInfo = theActivity.getErrorString(suggestout);
                                        if ((errorInfo != null) && (!errorInfo.equals(""))){
                                            if (!isLastSportnum){
                                                theActivity.wecoachSpeak(errorInfo);
                                                lastSpeakTime = timeInt;
                                            }
                                        }
                                    }
                                }
                            }
                            lastSuggestout = suggestout;
                        }else {
                            // Versions 3 and 4 count every new number as good; their corrections
                            // are handled by the live path above.
                            GoodAction++;
                            theActivity.setTextViewGoodAction(GoodAction);
                        }
                        isAddExertime = false;
                    }
                    break;
                case FreeSportSecondRunnable.MSG_SECOND:

                    // arg1 is elapsed seconds shown as mm:ss, e.g. 125 gives 02:05; minutes are
                    // not capped, so 6000 gives 100:00.
                    int count = msg.arg1;
                    int Minute = count / 60;
                    int Second = count % 60;
                    theActivity.TextCountTime.setText(String.format("%02d:%02d", Minute, Second));
                    int nowstamp = (int) (new Date().getTime()/1000);

                    // A number change since the last tick restarts the idle window. Otherwise,
                    // once NOSPORTCHANGETIME seconds pass, the activity is warned and the window
                    // restarts, so the warning repeats every 300 s without a new number.
                    if(isSportchange)
                    {
                        lastSportStamp=nowstamp;
                        isSportchange=false;
                    }
                    else
                    {
                        if(lastSportStamp==0)
                        {
                            lastSportStamp=nowstamp;
                        }
                        if (nowstamp >= lastSportStamp+NOSPORTCHANGETIME) {
                            theActivity.fiveMinuteNotWork();
                            lastSportStamp = nowstamp;
                        }
                    }
                    break;

                //连接的状态发生改变
                case 4:
                    // arg1 is the ordinal of a BleService.State, so senders must use the same enum
                    // order.
                    theActivity.stateChanged(BleService.State.values()[msg.arg1]);
                    break;
                case 13:
                    // Speaks only on a change into the connected state; repeated connect messages
                    // just reset the icon.
                    if (theActivity.isWecoachConnect != 1) {
                        theActivity.wecoachSpeak(theActivity.getString(R.string.ble_connected_speak));

                    }
                    theActivity.isWecoachConnect = 1;
                    // The icon is looked up by resource name in the app package at run time.
                    int connectedIconId = theActivity.getResources().getIdentifier("pause_button_bluetoothconnect", "drawable", "com.eldevik.kcoach");
                    theActivity.FreeSportButtonConnect.setImageDrawable(theActivity.getResources().getDrawable(connectedIconId));
                    break;
                case 14:
                    // Mirrors the connect case, speaking only on the change to 0.
                    if (theActivity.isWecoachConnect != 0) {
                        theActivity.wecoachSpeak(theActivity.getString(R.string.ble_disconnected_speak));
                    }
                    theActivity.isWecoachConnect = 0;
                    int notConnectedIconId = theActivity.getResources().getIdentifier("pause_button_bluetoothnotconnect", "drawable", "com.eldevik.kcoach");
                    theActivity.FreeSportButtonConnect.setImageDrawable(theActivity.getResources().getDrawable(notConnectedIconId));
                    break;
                case 1308:
                    int stamp = (int)(new Date().getTime()/1000);
                    WecoachLog.i(TAG, "断线重新连接wecoach");
                    lastScanStamp = stamp;
                    //重连方法
                    if (theActivity.isWecoachConnect == 0) {
                        theActivity.uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                theActivity.activityRepeatScan();
                            }
                        }, 200);

                    }
                    break;
                case 1306:
                    //从bundle得到数据
                    Bundle aBundle = msg.getData();
                    // Seeds the chart views with the bundle's initial values, using the same
                    // setters that GreatModelDataTranslate uses for live data.
                    theActivity.aGreatModelFragment.setView_0_0_5(aBundle.getInt("inithighEndDataRealiable"));
                    theActivity.aGreatModelFragment.setView_0_0_2(aBundle.getFloat("initpeakVBuf"));
                    theActivity.aGreatModelFragment.setView_0_0_4(aBundle.getFloat("initexerDurationBuf"));
                    theActivity.aGreatModelFragment.setView_1_1(aBundle.getFloat("initexerFallTimeBuf"),aBundle.getFloat("initexerFallTimeRefTotal"),aBundle.getFloat("initexerFallTimeRefMin"),aBundle.getFloat("initexerFallTimeRefMax"));
                    theActivity.aGreatModelFragment.setView_1_3(aBundle.getFloat("initexerRaiseTimeBuf"),aBundle.getFloat("initexerFallTimeRefTotal"),aBundle.getFloat("initexerRaiseTimeRefMin"),aBundle.getFloat("initexerRaiseTimeRefMax"));
                    theActivity.aGreatModelFragment.setView_1_5(aBundle.getFloat("initpeakABuf"),aBundle.getFloat("initpeakARefTotal"),aBundle.getFloat("initpeakARefMin"),aBundle.getFloat("initpeakARefMax"));
                    // Copies only the first curvePPerfectLength values, so that length must not
                    // exceed the array's length. The two live curves are then cleared with empty
                    // lists.
                    int curvePPerfectLength = aBundle.getInt("curvePPerfectLength");
                    float[] curvePPerfect = aBundle.getFloatArray("curvePPerfect");
                    ArrayList<Float> initstandardArray = new ArrayList<>();
                    for (int i = 0; i < curvePPerfectLength; i++)
                    {
                        initstandardArray.add(curvePPerfect[i]);
                    }
                    theActivity.aGreatModelFragment.setView_0_1(initstandardArray);
                    theActivity.aGreatModelFragment.setView_0_1_1(new ArrayList<Float>(),false);
                    theActivity.aGreatModelFragment.setView_0_2_1(new ArrayList<Float>(),false);
                    break;
                default:
                    break;
            }
        }
        // Runs for every message, including ones the switch ignored.
        super.handleMessage(msg);
    }

    /**
     * Pushes one GreatModelData into the fragment's views, and isChange goes only to the two curve
     * setters. It reads mActivity without a null check, so it relies on handleMessage having found
     * the activity alive, and aGreatModelData must not be null.
     */
    private void GreatModelDataTranslate(GreatModelData aGreatModelData, boolean isChange) {
        FreeSportActivity theActivity = mActivity.get();
        float exerFallTimeRefTotal = aGreatModelData.getExerFallTimeRefTotal();
        float peakARefTotal = aGreatModelData.getPeakARefTotal();

        float exerFallTimeBuf = aGreatModelData.getExerFallTimeBuf();
        float exerFallTimeRefMin = aGreatModelData.getExerFallTimeRefMin();
        float exerFallTimeRefMax = aGreatModelData.getExerFallTimeRefMax();

        float exerRaiseTimeBuf = aGreatModelData.getExerRaiseTimeBuf();
        float exerRaiseTimeRefMin = aGreatModelData.getExerRaiseTimeRefMin();
        float exerRaiseTimeRefMax = aGreatModelData.getExerRaiseTimeRefMax();

        float peakVBuf = aGreatModelData.getPeakVBuf();

        float peakABuf = aGreatModelData.getPeakABuf();
        float peakARefMin = aGreatModelData.getPeakARefMin();
        float peakARefMax = aGreatModelData.getPeakARefMax();

        float exerDurationBuf = aGreatModelData.getExerDurationBuf();

        int highEndDataRealiable = aGreatModelData.getHighEndDataRealiable();
        ArrayList<Float> curveP = aGreatModelData.getCurveP();
        ArrayList<Float> curveAH = aGreatModelData.getCurveAH();
        theActivity.aGreatModelFragment.setView_0_0_5(highEndDataRealiable);
        theActivity.aGreatModelFragment.setView_0_0_2(peakVBuf);
        theActivity.aGreatModelFragment.setView_0_0_4(exerDurationBuf);
        theActivity.aGreatModelFragment.setView_1_1(exerFallTimeBuf, exerFallTimeRefTotal, exerFallTimeRefMin, exerFallTimeRefMax);
        theActivity.aGreatModelFragment.setView_1_3(exerRaiseTimeBuf, exerFallTimeRefTotal, exerRaiseTimeRefMin, exerRaiseTimeRefMax);

        theActivity.aGreatModelFragment.setView_1_5(peakABuf, peakARefTotal, peakARefMin, peakARefMax);
        theActivity.aGreatModelFragment.setView_0_1_1(curveP, isChange);
        theActivity.aGreatModelFragment.setView_0_2_1(curveAH, isChange);

    }
}
