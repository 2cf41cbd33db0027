/*
 * Holds the session state behind the plan-sport screen and relays timer events to it. The
 * constructor starts a background HandlerThread and posts a CountSecondsRunnable on it, which
 * receives this model as its CountSecondsInterface; the time, warm-up, stretch and
 * fiveMinuteNotWork callbacks are forwarded to the activity through ActivityModelInterface. Speech
 * goes through wecoachSpeak, gated by the coach setting read from the "UserinfoPref" preferences
 * and by the sport state. Rep tallies and error codes are kept here and forwarded to the
 * PlanpackageModel, so setPlanpackageModel must run before any delegating call. refreshPerfectLine
 * packs Algorithm reference values into message 1306 for the UI handler.
 */
package com.eldevik.process7newsport.page00newplansport;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.eldevik.algorithm.Algorithm;
import com.eldevik.jsonData.PlanPackageMo;
import com.eldevik.kcoach.WecoachLog;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.ttsspeak.EldevikSpeaker;
import com.eldevik.wecoachData.Action;
import com.eldevik.wecoachData.EditStrengthSetting;

import java.util.ArrayList;
import java.util.Random;

public class NewPlansportActivityModel implements CountSecondsRunnable.CountSecondsInterface{

    private static final String TAG = NewPlansportActivityModel.class.getName();

    public NewStateModel aNewStateModel;
	public Handler hHandler;
	public EldevikSpeaker aEldevikSpeaker;
    public CountSecondsRunnable aCountSecondsRunnable;

    /**
     * 0 turns all speech off; any other value lets wecoachSpeak speak. It is read once in the
     * constructor, so later changes to the setting are not seen by this instance.
     */
    private int coach;//语音教练的配置信息，从SharePreference中提取
    private PlanpackageModel aPlanpackageModel;
    /**
     * Mirror the handler's cumulative tallies, which arrive already summed; each setter keeps a
     * copy for the getters and pushes the value into the plan package model.
     */
    private int goodAction;
    private int normalAction;
    private int badAction;

    public int timetoFinishRest;
    
    /**
     * Shared by all instances for getRandomGoodString.
     */
    private static Random random = new Random();
    

    public interface ActivityModelInterface{
        void removeViewModule(NewStateModel aNewStateModel);
        void restoreViewModule(NewStateModel aNewStateModel);
        void toFinishActivity();
        void setCurrentTime(int time);
        void toFirstAction();
        NewRestFragment getRestFragment();
        void fiveMinuteNotWork();
    }
	//Activity回调接口
	ActivityModelInterface mCallback;
    public NewPlansportActivityModel(Context context, ActivityModelInterface Callback, Handler uihandler) {
        this.mCallback = Callback;

        aEldevikSpeaker = new EldevikSpeaker(context);
        aNewStateModel = new NewStateModel();

        // 计时控制放在Model里面
        HandlerThread plansportSecondThread = new HandlerThread("plansportSecondThread");
        plansportSecondThread.start();
        hHandler = new Handler(plansportSecondThread.getLooper());
        aCountSecondsRunnable = new CountSecondsRunnable(this, this, uihandler);
        hHandler.post(aCountSecondsRunnable);

        // 关于 SharedPreferences 的读取
        SharedPreferences userinfoPreferences = MyApp.get().getSharedPreferences("UserinfoPref", Context.MODE_PRIVATE);
        EditStrengthSetting aEditStrengthSetting = new EditStrengthSetting( userinfoPreferences );
        coach = aEditStrengthSetting.getCoach();
	}

    // 根据给出PlanPackage初始化 PlanpackageModel
    public void setPlanpackageModel(PlanPackageMo planPackageMo, int actionOrder) {
        aPlanpackageModel = new PlanpackageModel(planPackageMo, actionOrder);
    }
    // 返回 PlanpackageModel
    public PlanpackageModel getaPlanpackageModel() { return aPlanpackageModel; }
    /**
     * Always logs the text but speaks only when coach is non-zero. pause() is called before the
     * state and text checks, so it runs even when sport state 3 or empty text means nothing new is
     * spoken.
     */
    public void wecoachSpeak(String aString){
        WecoachLog.e(TAG, aString);

        if(coach != 0){

            aEldevikSpeaker.pause();

            if(aNewStateModel.getSportState() != 3
                    && aString != null && aString.length()>0){
                aEldevikSpeaker.speak(aString);
            }
        }
    }

    /**
     * Releases the speaker created in the constructor.
     */
    protected void onDestroy() {
        if(aEldevikSpeaker != null){
            aEldevikSpeaker.release();
        }
    }

    public NewStateModel getaNewStateModel() {
        return aNewStateModel;
    }

    public void setaNewStateModel(NewStateModel aNewStateModel) {
        this.aNewStateModel = aNewStateModel;
    }
    
    //当CountSecondsRunnable中热身动作激活时，要更改UI显示与更改动作
    @Override
    public void onWarmActionChange(int warmOrder) {
    	//通过语音进行提示
    	if(warmOrder <= 4)
    	{
			// Orders up to 4 speak their instruction, 0 included. A nonzero order swaps the view
			// module and stores the order, and 5 also moves to the first action; restoreViewModule
			// always runs. So order 0 only speaks and restores, while 5 is silent, removes, sets
			// 5, jumps to the first action and restores.
			String warnString = WarnStretchUtil.getWarmInstruction(warmOrder);
			wecoachSpeak(warnString);
    	}
		
    	//更改热身界面，热身结束时转到第一个动作
    	if (warmOrder != 0) {
			mCallback.removeViewModule(aNewStateModel);
			aNewStateModel.setWarmOrder(warmOrder);
			if(warmOrder == 5)
				mCallback.toFirstAction();
		}
    	
		mCallback.restoreViewModule(aNewStateModel);
    }

    //当CountSecondsRunnable中拉伸动作激活时，要更改UI显示与更改动作
    @Override
    public void onStretchActionChange(int stretchOrder) {
    	//拉伸结束后结束Activity
    	if(stretchOrder <= 7)
    	{
    		// Orders up to 7 speak and swap the view; any larger order, e.g. 8, finishes the
    		// activity without speech.
    		String warnString = WarnStretchUtil.getStretchInstruction(stretchOrder);
			wecoachSpeak(warnString);
			
	    	mCallback.removeViewModule(aNewStateModel);
	    	aNewStateModel.setStretchOrder(stretchOrder);
			mCallback.restoreViewModule(aNewStateModel);
    	}else{
    		mCallback.toFinishActivity();
    	}
    }
	
    public void setHeartRateIntoOss(ArrayList<Float> heartRate){
		aPlanpackageModel.setHeartRateIntoOss(heartRate);
	}
    
    //CountSecondsRunnable计时更新时，更新UI显示
 	@Override
 	public void setCurrentTime(int time) {
 		mCallback.setCurrentTime(time);
 	}
 	

 	public Action getCurrentAction() {
 		return aPlanpackageModel.getCurrentAction();
 	}

    public int getRunnableCount() {
        return aCountSecondsRunnable.getcount();
    }
    public void setNextAction(){
        aPlanpackageModel.setToNextAction();
    }
    public void setRunnableEndUpTime(){
        aCountSecondsRunnable.setEndUpTime();
    }
    public void setGoodAction(int goodAction) { 
        this.goodAction = goodAction;
        this.aPlanpackageModel.setGoodAction(this.goodAction);
    }
    public void setNormalAction(int normalAction) {
        this.normalAction = normalAction;
        this.aPlanpackageModel.setNormalAction(this.normalAction);
    }
    public void setBadAction(int badAction) { 
        this.badAction = badAction;
        this.aPlanpackageModel.setBadAction(this.badAction);
    }

    public int getGoodAction() { return goodAction; }
    public int getNormalAction() { return normalAction; }
    public int getBadAction() { return badAction; }

    public void addaactionErrorArray(int suggestout){
        // The handler calls this only for bad-rep codes below 230.
        aPlanpackageModel.addaactionErrorArray(suggestout);
    }

    public int getTimetoFinishRest() {
        return timetoFinishRest;
    }

    public void setTimetoFinishRest(int timetoFinishRest) {
        this.timetoFinishRest = timetoFinishRest;
    }
    
    public void updateActionInfo(Context context){
    	aPlanpackageModel.updateActionInfo(context);
    }

    public void changeActionInfoWhenNext(boolean isNeedToNext) {
        aPlanpackageModel.changeActionInfoWhenNext(isNeedToNext);
    }
    
    public NewRestFragment getRestFragment(){
    	return mCallback.getRestFragment();
    }

    public void setPlanpackageModelCurrentNum(int sportnum) {
        aPlanpackageModel.setCurrentNum(sportnum);
    }
    
    public void refreshPerfectLine(Object greatModelLock, Handler uiHandler){
    	// Reference values are read from Algorithm outside the lock; only the great-model check
    	// and the send are guarded by greatModelLock.
    	int curvePPerfectLength = Algorithm.getCurvePPerfectLength();
    	float[] curvePPerfect = Algorithm.getCurvePPerfect();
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
    	// Each total is 1.25 times its max in float arithmetic, e.g. a max of 0.8 gives 0.8 / 4 *
    	// 5 = 1.0.
    	float initexerFallTimeRefTotal = initexerFallTimeRefMax / 4 * 5;
    	float initpeakARefTotal = initpeakARefMax / 4 * 5;
    	synchronized (greatModelLock) {
    		// Nothing is sent unless great-model mode is 1; the handler's case 1306 reads these
    		// keys by the same names.
    		if (aNewStateModel.getIsGreatModel() == 1) {
        		Message message = new Message();
        		
        		message.what = 1306;
        		
        		Bundle aBundle = new Bundle();
        		aBundle.putInt("curvePPerfectLength", curvePPerfectLength);
        		aBundle.putFloatArray("curvePPerfect", curvePPerfect);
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
        		
        		message.setData(aBundle);
        		uiHandler.sendMessage(message);
        	}
		}
    }


    @Override
    public void fiveMinuteNotWork() {
        mCallback.fiveMinuteNotWork();
    }

    //产生各种鼓励的字符串
    public static String getRandomGoodString(){
        String Rolldata = "";
        // nextInt(5) yields 0 to 4 with equal odds, so each call returns one of the five phrases.
        int randomint = random.nextInt(5);
        switch (randomint){
            case 0:
                Rolldata = "做得不错";
                break;
            case 1:
                Rolldata = "做得漂亮";
                break;
            case 2:
                Rolldata = "很好";
                break;
            case 3:
                Rolldata = "继续保持";
                break;
            case 4:
                Rolldata = "很赞哦";
                break;
            default:
                break;
        }
        return Rolldata;
    }
}
