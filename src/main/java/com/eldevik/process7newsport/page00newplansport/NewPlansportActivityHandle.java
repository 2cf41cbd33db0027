/*
 * Dispatches messages posted to the plan-sport screen's UI handler and applies them to an activity
 * held through a weak reference, so a collected activity is skipped. Bluetooth messages update the
 * connection flag, the icon and the spoken status. Message 8 carries a rep count in arg1, a
 * verdict code in arg2 and optional chart data, and drives the rep display, voice feedback and the
 * good/normal/bad tallies pushed into the activity's model. The tallies, streak and speech
 * timestamps live in this handler and persist across messages for the life of this instance. Timer
 * messages end rest or, at 120 pause seconds, disconnect and call setScreenNormallyOff, while
 * message 1306 seeds the chart with reference values.
 */
package com.eldevik.process7newsport.page00newplansport;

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

public class NewPlansportActivityHandle extends Handler {
    /**
     * Weak so a queued message does not keep a finished activity alive; each message re-reads it
     * and does nothing when it has been collected.
     */
    private final WeakReference<NewPlansportActivity> mActivity;

    /**
     * Recomputed on each rep change: with a plan of 10 it is true for counts 9 and 10, and it
     * suppresses verdict speech on those reps.
     */
    private boolean isLastSportnum = false;//该次锻炼是否是该动作的最后两个之一
    /**
     * Compared with the pause runnable's counter, which grows by one per loop pass of about a
     * second.
     */
    private final static int AFTERPAUSETIME = 120;
    /**
     * Holds the count exactly as received in arg1, before any clamping, so the comparison in
     * message 8 sees each new value once.
     */
    private int lastSportNum;//上一次运动个数
    /**
     * Set and cleared within a single message 8, so the scoring block runs only in the message
     * that saw the count change.
     */
    private boolean isAddExertime;//动作数改变时置为true，处理完成后复位
    /**
     * The three tallies are cumulative for this handler's life and never reset here; each new
     * value is pushed to the model through setGoodAction and the like.
     */
    private int goodAction;//做的好的动作数
    private int normalAction;//做的一般的动作数
    private int badAction;//做的差的动作数
    /**
     * Reset by any scored rep whose code is not 101 and after each spoken praise; if praise is
     * held back by the speech gap it keeps growing and the next good rep retries.
     */
    private int continuousGoodAction;//连续做的好的动作数
    /**
     * Whole seconds since the epoch, shared by every speech path in message 8 so verdicts and
     * praise are spaced against each other.
     */
    private int lastSpeakTime = 0;//上次语音播报时间
    /**
     * For action versions 3 and 4 it is updated on every message 8; for other versions only on a
     * scored rep, so there it holds the previous rep's code.
     */
    private int lastSuggestout;//上次的动作判定值

    public NewPlansportActivityHandle(NewPlansportActivity activity) {
        mActivity = new WeakReference<NewPlansportActivity>(activity);
        lastSportNum = 0;
        goodAction = 0;
        normalAction = 0;
        badAction = 0;
        continuousGoodAction = 0;
        lastSuggestout = 0;
    }

    @SuppressLint("DefaultLocale")
	@Override
    public void handleMessage(Message msg) {

        NewPlansportActivity activity = mActivity.get();
        if (activity != null){
            switch (msg.what){

                // arg1 must be a BleService.State ordinal; a value outside the enum's range throws
                // ArrayIndexOutOfBoundsException.
                case 4:
                	// 蓝牙状态变化
                    activity.blueToothController.stateChanged(BleService.State.values()[msg.arg1]);

                    break;

                case 13:

                    // 如果说话设置已设置，现在从未连接到连接状态
                    if(activity.isSpeakBleStatus() && activity.isWecoachConnect != 1)
                        activity.wecoachSpeak(activity.getString(R.string.ble_connected_speak));

                    // Set only after the check above, so a repeated connect message sees 1 and
                    // stays silent.
                    activity.isWecoachConnect = 1;

                    // The drawable is looked up by name in the package "com.eldevik.kcoach". A
                    // name that is not found yields id 0.
                    int connectedIconId = activity.getResources().getIdentifier("pause_button_bluetoothconnect", "drawable", "com.eldevik.kcoach");
                    activity.plansportButtonConnect.setImageDrawable(activity.getResources().getDrawable(connectedIconId));
                    break;

                case 14:

                    // Mirrors the connect case: speech only when the flag was not already 0, then
                    // the flag becomes 0.
                    if(activity.isSpeakBleStatus() && activity.isWecoachConnect != 0)
                        activity.wecoachSpeak(activity.getString(R.string.ble_disconnected_speak));
                    activity.isWecoachConnect = 0;

                    int notConnectedIconId = activity.getResources().getIdentifier("pause_button_bluetoothnotconnect", "drawable", "com.eldevik.kcoach");
                    activity.plansportButtonConnect.setImageDrawable(activity.getResources().getDrawable(notConnectedIconId));

                    break;

                // The flag is read when the message arrives; tryReconnect runs 200 ms later on the
                // UI handler without checking it again.
                case 1308:
                    if(activity.isWecoachConnect == 0){

                        activity.uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.blueToothController.tryReconnect();
                            }
                        }, 200);
                    }
                    break;

                case 8:

                    int sportnum = msg.arg1;
                    // The count as received, kept so that a repeat of a clamped count is no new rep.
                    int receivedSportnum = sportnum;

                    // Counting, scoring and chart updates run only while the sport state is 2; in
                    // any other state the message is dropped.
                    if(activity.aNewPlansportActivityModel.getaNewStateModel().getSportState() == 2) {

                        Action aAction = activity.getCurrentAction();

                        //动作数改变时更新界面和语音提示
                        if (lastSportNum != sportnum && sportnum != 0) {

                            // A count of 0 never counts as a rep even when it differs from the
                            // last one; flagging here makes the scoring block below run once for
                            // this rep.
                            isAddExertime = true;
                            activity.sendlastSportChangeTime(isAddExertime);
                            // 大机型模式下更新图表数据
                            if (aAction.getActionVersion() != 3
                                    && aAction.getActionVersion() != 4
                                    && activity.getaNewPlansportActivityModel().getaNewStateModel().getIsGreatModel() == 1
                                    && activity.aGreatModelFragment != null
                                    ) {

                                // Versions other than 3 and 4 refresh the chart once per rep with
                                // diff true; versions 3 and 4 refresh on every message further
                                // down with diff false.
                                GreatModelData aGreatModelData = msg.getData().getParcelable("aGreatModelData");
                                GreatModelDataTranslate(aGreatModelData, true);
                            }

                            // Planned reps for the current action group; the last-two, three-left
                            // and clamp checks below are all relative to it.
                            int plannum = activity.getaNewPlansportActivityModel().getaPlanpackageModel()
                                    .getCurrentActionGroup().planPackageActionGroupNum;
                            //判断是否做到该动作的最后两次
                            if (sportnum == plannum || sportnum == plannum - 1) {
                                isLastSportnum = true;
                            } else {
                                isLastSportnum = false;
                            }

                            //还剩三个时进行提醒
                            if (aAction.getActionVersion() != 3
                                    && aAction.getActionVersion() != 4
                                    && plannum > 3 && sportnum == plannum - 3) {
                                // Fires only when the count lands on plan minus 3 and the plan
                                // exceeds 3, e.g. plan 10 at rep 7; versions 3 and 4 never get it.
                                activity.wecoachSpeak("还剩三个，坚持一下");
                            }

                            // Clamps a jump past the plan from below: plan 10, last 9, received 11
                            // shows 10. Once lastSportNum is at or above the plan no clamp
                            // happens, so a later 12 stays above the plan and the display is left
                            // unchanged.
                            if (lastSportNum < plannum && sportnum > plannum) {
                                sportnum = plannum;
                            }

                            //动作数不超过计划数时更新显示
                            if (sportnum <= plannum) {
                                activity.setCurrentNum(sportnum);
                            }

                            //更新
                            lastSportNum = receivedSportnum;
                        }


                        // 大机型模式下每次收到数据都更新图表
                        if((aAction.getActionVersion() == 3
                                || aAction.getActionVersion() == 4)
                                && activity.getaNewPlansportActivityModel().getaNewStateModel().getIsGreatModel() == 1
                                && activity.aGreatModelFragment != null
                                ) {

                            GreatModelData aGreatModelData = msg.getData().getParcelable("aGreatModelData");
                            GreatModelDataTranslate(aGreatModelData, false);
                        }

                        //获取时间戳
                        int timeInt = (int)(new Date().getTime() / 1000);

                        //取动作值
                        int suggestout = msg.arg2;

                        //动作过程中的语音播报
                        if((aAction.getActionVersion() == 3
                                || aAction.getActionVersion() == 4)
                                && suggestout != 101 && suggestout != 0) {
                            // A new code speaks at once; a repeated code speaks only when more
                            // than 4 seconds have passed, i.e. at least 5 whole seconds. Nothing
                            // is spoken on the last two reps or when the code has no text, and
                            // lastSpeakTime moves only when speech happens.
                            if (lastSuggestout != suggestout || (timeInt > lastSpeakTime + 4)) {
                                String errorInfo = activity.getErrorString(suggestout);
                                if(errorInfo != null && !errorInfo.equals("") && !isLastSportnum){
                                    activity.wecoachSpeak(errorInfo);
                                    lastSpeakTime = timeInt;
                                }
                            }
                            lastSuggestout = suggestout;
                        }

                        //动作次数增加后进行动作判定统计
                        if(isAddExertime) {

                            WecoachLog.w("Suggestout", "suggestout:" + suggestout);
                            if (aAction.getActionVersion() == 3
                                    || aAction.getActionVersion() == 4) {

                                // Versions 3 and 4 count every rep as good whatever the code, and
                                // never touch the streak.
                                goodAction++;
                                activity.aNewPlansportActivityModel.setGoodAction(goodAction);
                            } else if (suggestout == 101) {

                                goodAction++;
                                activity.aNewPlansportActivityModel.setGoodAction(goodAction);
                                // Example: three 101 reps with the last speech 5 s ago speak a
                                // random praise and zero the streak; if the last speech was 2 s
                                // ago the streak stays at 3 and the fourth good rep tries again.
                                continuousGoodAction++;
                                //连续3个做的好的动作进行语音奖励
                                if (continuousGoodAction >= 3) {
                                    // More than 3 seconds means at least 4 whole seconds since any
                                    // earlier speech, verdict or praise.
                                    if (timeInt > lastSpeakTime + 3) {
                                        String errorinfo = NewPlansportActivityModel.getRandomGoodString();
                                        activity.wecoachSpeak(errorinfo);
                                        lastSpeakTime = timeInt;
                                        continuousGoodAction = 0;
                                    }
                                }

                            } else {

                                continuousGoodAction = 0;
                                if (suggestout == 0) {
                                    normalAction++;
                                    activity.aNewPlansportActivityModel.setNormalAction(normalAction);
                                } else {
                                    badAction++;
                                    activity.aNewPlansportActivityModel.setBadAction(badAction);
                                    // Codes below 230 are also recorded in the plan package's
                                    // error list; 230 and above only raise the bad tally.
                                    if (suggestout < 230)
                                        activity.aNewPlansportActivityModel.addaactionErrorArray(suggestout);

                                    //提示内容变化且距上次播报超过3秒时进行语音提示
                                    if (lastSuggestout != suggestout) {
                                        // A bad rep speaks only when its code differs from the
                                        // previous scored rep's code, at least 4 whole seconds
                                        // after the last speech, and not on the last two reps.
                                        if (timeInt > lastSpeakTime + 3) {
                                            String errorInfo = activity.getErrorString(suggestout);
                                            if (errorInfo != null && !errorInfo.equals("") && !isLastSportnum) {
                                                activity.wecoachSpeak(errorInfo);
                                                lastSpeakTime = timeInt;
                                            }
                                        }
                                    }

                                }
                            }

                            if (aAction.getActionVersion() != 3
                                    && aAction.getActionVersion() != 4) {
                                lastSuggestout = suggestout;
                            }
                            // Cleared so later messages repeating the same count skip scoring.
                            isAddExertime = false;
                        }
                    }
                    break;

                case CountSecondsRunnable.MSG_RESTEND:

                    // Reuses the activity's rest-button click handler when the rest countdown
                    // ends.
                    activity.onRestButtonClick();
                    break;

                case NewPlansportAfterPauseRunnable.MSG_AFTER_PAUSE_TIME:
                    int counttime=msg.arg1;
                    // Equality makes the disconnect run once, when the counter reaches 120, not on
                    // every later tick.
                    if(counttime==AFTERPAUSETIME){
                        activity.blueToothController.disconnect();
                        activity.setScreenNormallyOff();
                    }
                    break;
                case 1306:
                    
                    // Bundle built by refreshPerfectLine in the model; as in
                    // GreatModelDataTranslate, the raise-time bar is scaled with the fall-time
                    // total.
                    Bundle aBundle = msg.getData();
                    
                    activity.aGreatModelFragment.setView_0_0_5(aBundle.getInt("inithighEndDataRealiable"));
                    activity.aGreatModelFragment.setView_0_0_2(aBundle.getFloat("initpeakVBuf"));
                    activity.aGreatModelFragment.setView_0_0_4(aBundle.getFloat("initexerDurationBuf"));
                    activity.aGreatModelFragment.setView_1_1(aBundle.getFloat("initexerFallTimeBuf"), 
                    		aBundle.getFloat("initexerFallTimeRefTotal"), aBundle.getFloat("initexerFallTimeRefMin"), aBundle.getFloat("initexerFallTimeRefMax"));
                    activity.aGreatModelFragment.setView_1_3(aBundle.getFloat("initexerRaiseTimeBuf"), 
                    		aBundle.getFloat("initexerFallTimeRefTotal"), aBundle.getFloat("initexerRaiseTimeRefMin"), aBundle.getFloat("initexerRaiseTimeRefMax"));
                    activity.aGreatModelFragment.setView_1_5(aBundle.getFloat("initpeakABuf"), 
                    		aBundle.getFloat("initpeakARefTotal"), aBundle.getFloat("initpeakARefMin"), aBundle.getFloat("initpeakARefMax"));
                    
                    int curvePPerfectLength = aBundle.getInt("curvePPerfectLength");
                    float curvePPerfect[] = aBundle.getFloatArray("curvePPerfect");
                    // Only the first curvePPerfectLength values of the array become the reference
                    // curve.
                    ArrayList<Float> initstandardArray = new ArrayList<Float>();
                    for(int i=0;i<curvePPerfectLength;i++){
                        initstandardArray.add(curvePPerfect[i]);
                    }
                    activity.aGreatModelFragment.setView_0_1(initstandardArray);	
                    // Both live curves are reset to empty lists alongside the new reference.
                    activity.aGreatModelFragment.setView_0_1_1(new ArrayList<Float>(), false);
                    activity.aGreatModelFragment.setView_0_2_1(new ArrayList<Float>(), false);
                   
                    break;
                default:
                    break;
            }

        }
        // Runs for every message, including when the activity has been collected.
        super.handleMessage(msg);
    }
    // 大机型数据转译
    private void GreatModelDataTranslate(GreatModelData aGreatModelData, boolean diff) {
    	// Called only from message 8 after the fragment was found non-null, so the activity is
    	// still referenced here.
    	NewPlansportActivity activity = mActivity.get();
        // The fall-time total scales both the fall-time and the raise-time bars; the peakA total
        // scales the peakA bar.
        float borderLinePLength = aGreatModelData.getExerFallTimeRefTotal();
        float exerRealPLength = aGreatModelData.getPeakARefTotal();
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
        
        activity.aGreatModelFragment.setView_0_0_5(highEndDataRealiable);
        activity.aGreatModelFragment.setView_0_0_2(peakVBuf);
        activity.aGreatModelFragment.setView_0_0_4(exerDurationBuf);
        activity.aGreatModelFragment.setView_1_1(exerFallTimeBuf, borderLinePLength, exerFallTimeRefMin, exerFallTimeRefMax);
        activity.aGreatModelFragment.setView_1_3(exerRaiseTimeBuf, borderLinePLength, exerRaiseTimeRefMin, exerRaiseTimeRefMax);
        activity.aGreatModelFragment.setView_1_5(peakABuf, exerRealPLength, peakARefMin, peakARefMax);
        // diff is passed straight through: true from the per-rep path, false from the
        // every-message path of versions 3 and 4.
        activity.aGreatModelFragment.setView_0_1_1(curveP, diff);
        activity.aGreatModelFragment.setView_0_2_1(curveAH, diff);
	}
}
