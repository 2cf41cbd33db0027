/*
 * Counts down the rest between two sets, shows the time left as mm:ss, speaks cues near the end
 * and tells the host activity when time is up. A HandlerThread runs countdownRunnable, which
 * lowers the shared count and totalresttime once a second, or every 50 ms while sped up. It sends
 * each count to RestFragmentHandle on the main thread, which updates the views, speaks cues at 8,
 * 6, 4 and 2, and at zero goes through onClick to onRestButtonClick. The setters are read when
 * onCreateView builds the views, so they must be called before it.
 */
package com.eldevik.process7newsport.page00newplansport;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eldevik.kcoach.R;
import com.eldevik.kcoach.WecoachLog;
import com.eldevik.wecoachData.Action;

import java.lang.ref.WeakReference;

/**
 * 新休息的fragment，其实这个才是一个组与组之间的休息过程
 */
public class NewRestFragment extends Fragment implements View.OnClickListener{

    /**
     * Seconds left in the current run. The countdown thread writes it and the main thread reads it
     * in onClick and getcount.
     */
    private int count;
    private RestFragmentHandle uiHandler;
    private countdownRunnable acountdownRunnable;
    private Handler hHandler;
    private Button buttonBackToPlanSport;
    private TextView textCountDown;
    private TextView textTigs;
    private TextView textNextActionGroup;

    /**
     * When true, the handler speaks actionGroupStr at count 8.
     */
    private boolean actionChange = false;

    /**
     * While true each tick sleeps 50 ms instead of 1000 ms; the runnable clears it at count 8 so
     * the cues play at normal pace.
     */
    private boolean speedup = false;
    /**
     * Lowered together with count on every tick, so a new countdownRunnable starts from the time
     * left, not from the full rest.
     */
    private int totalresttime = 60;

    private Action nextAction; //下一个组的动作
    private String actionGroupStr;
    private String tigStr; //提示信息
    private String actionGroupNum;
    private String diGroupNum;
    private String groupNum;

    private boolean isTigViewVisiable = false;

    // 声明一个回调
    OnRestOnClick mCallback;
    // Container Activity must implement this interface
    public interface OnRestOnClick {
        public void onRestButtonClick();
    }



    /**
     * The host must implement OnRestOnClick and also be a NewPlansportActivity, which the handler
     * speaks through; otherwise a ClassCastException is thrown.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnRestOnClick) activity;
            // Built on the main thread, so its messages are handled where the views may be
            // touched.
            uiHandler = new RestFragmentHandle((NewPlansportActivity)activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        speedup = false;
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_rest, container, false);
        textCountDown = (TextView) rootView.findViewById(R.id.TextCountDown);
        // With the default 60 seconds this shows 01:00; 90 would show 01:30.
        int min   = totalresttime / 60;
        int sec = totalresttime % 60;
        String TimeString = String.format("%02d:%02d", min, sec);
        textCountDown.setText(TimeString);
        buttonBackToPlanSport = (Button) rootView.findViewById(R.id.ButtonBackToPlanSport);
        buttonBackToPlanSport.setOnClickListener(this);

        textTigs = (TextView) rootView.findViewById(R.id.TextTigs);
        textTigs.setText(tigStr);

        textNextActionGroup = (TextView) rootView.findViewById(R.id.TextNextActionGroup);
        textNextActionGroup.setText("下一组：" + actionGroupStr);

        // Each view creation starts a new looper thread; it runs until onDestroy quits its looper,
        // so pauseThread and restartThread can reuse it.
        HandlerThread thread = new HandlerThread("CountdownHandlerThread");
        thread.start();
        hHandler = new Handler((thread).getLooper()); //为thread构建了一个handle， 下面的runnable可以用它的handle来执行run里面的东西
        acountdownRunnable = new countdownRunnable(NewRestFragment.this);
        hHandler.post(acountdownRunnable);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ButtonBackToPlanSport:

                // Above 8 a press fast-forwards: at 50 ms a tick, going from 60 down to 8 takes 52
                // ticks, about 2.6 seconds. From 1 to 8 a press only hides the button.
                if (count > 8) {
                    //加速
                    speedup = true;
                } else {
                    // Only exactly zero reaches the callback; a negative count does not.
                    if (count == 0) {
                        //通知NewPlansportActivity你Rest页面完事了
                        mCallback.onRestButtonClick();
                    }
                }
                // Hidden after any press, so the user can fast-forward at most once per view.
                buttonBackToPlanSport.setVisibility(View.INVISIBLE);
                break;
            default:
                break;

        }
    }

    /**
     * Ends the loop, interrupts any sleep and quits the looper, so the background thread ends with
     * the fragment.
     */
    @Override
    public void onDestroy() {
        WecoachLog.e("RestFragment", "RestFragment OnDestory");
        if (acountdownRunnable != null) {
            acountdownRunnable.stopThread();
        }
        if (acountdownRunnable != null) {
            hHandler.removeCallbacks(acountdownRunnable);
            hHandler.getLooper().quit();
        }
        super.onDestroy();
    }
    /**
     * Only clears the flag, with no interrupt, so the loop finishes its current sleep, ticks once
     * more and sends one last message. removeCallbacks drops only a post that has not started yet.
     */
    public void Destroy(){
        WecoachLog.e("RestFragment", "RestFragment Destory");
        if (acountdownRunnable != null) {
            acountdownRunnable.pauseThread();
        }

        if (acountdownRunnable != null) {
            hHandler.removeCallbacks(acountdownRunnable);
        }
    }
    /**
     * Interrupts the sleep so the loop sends the unchanged count once more and exits, but keeps
     * the looper alive for restartThread.
     */
    public void pauseThread(){
        if (acountdownRunnable != null) {
            acountdownRunnable.stopThread();
            hHandler.removeCallbacks(acountdownRunnable);
        }
    }

    /**
     * Posts a fresh runnable whose constructor takes count from the remaining totalresttime; does
     * nothing if onCreateView never made a countdown.
     */
    public void restartThread(){
        if (acountdownRunnable != null) {

            acountdownRunnable = new countdownRunnable(NewRestFragment.this);
            hHandler.post(acountdownRunnable);
        }
    }
    /**
     * Each branch checks the count on its own, so one message can hit several; 0, for example,
     * updates the text and then ends the rest.
     */
    class RestFragmentHandle extends Handler {

        private final WeakReference<NewPlansportActivity> mActivity;

        public RestFragmentHandle(NewPlansportActivity activity) {
            mActivity = new WeakReference<NewPlansportActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NewPlansportActivity activity = mActivity.get();
            int count = msg.what;
            // The button stays hidden for the last 8 seconds, when fast-forward is no longer
            // possible.
            if (count <=8)
            {
                buttonBackToPlanSport.setVisibility(View.INVISIBLE);
            }
            if(count==8)
            {
                if(actionChange) {
                    //刚从动作页面进入rest页面需要语音播报下一个动作组
                    activity.wecoachSpeak(actionGroupStr);
                }
            }
            if(count==6)
            {
                activity.wecoachSpeak(diGroupNum);
            }
            if(count==4)
            {
                activity.wecoachSpeak(groupNum);
            }

            if(count==2)
            {
                activity.wecoachSpeak("准备，开始");
            }
            // A negative count leaves the display unchanged.
            if(count >= 0)
            {

                //更新时间数字
                int min = count / 60;
                int sec = count % 60;
                String timeRestnum = String.format("%02d:%02d", min, sec);

                textCountDown.setText(timeRestnum);


            }
            // Ends the rest the same way a press would; with count 0, onClick calls the host's
            // callback.
            if (count <= 0)
            {

                onClick(buttonBackToPlanSport);
            }

            super.handleMessage(msg);
        }
    }


    public class countdownRunnable implements Runnable {

        private boolean isRunning;
        private final WeakReference<NewRestFragment> mActivity;



        public countdownRunnable(NewRestFragment aActivity) {
            mActivity = new WeakReference<NewRestFragment>(aActivity);
            isRunning = true;
            // This reset is why a new runnable picks up from the time left.
            count = totalresttime;
        }

        public void run() {

            while(isRunning)
            {
                NewRestFragment aRestFragment = mActivity.get();
                try {

                    if(!speedup)
                        Thread.sleep(1000);
                    else
                        Thread.sleep(50);

                    count--;//  定时更新
                    totalresttime--;
                    // Sped-up ticks go back to one second here, so the spoken cues are not rushed.
                    if(count==8)
                    {
                        speedup = false;
                    }
                } catch (InterruptedException e) {
                    // An interrupt from stopThread lands here before the decrement, so that tick
                    // sends the unchanged count.
                    e.printStackTrace();
                }

                Message message = new Message();
                message.what = count;
                aRestFragment.uiHandler.sendMessage(message);

                // Stopping at zero or below makes the zero message the last one sent.
                if(count<=0)
                {
                    this.stopThread();
                }
            }

        }

        /**
         * The interrupt wakes a sleep in progress, so the loop sees the cleared flag without
         * waiting out the tick.
         */
        public void stopThread() {
            isRunning = false;
            // Interrupts the countdown's own looper thread, whichever thread calls this.
            hHandler.getLooper().getThread().interrupt();
        }
        public void pauseThread() {
            isRunning = false;
        }
        /**
         * Sets the flag but does not repost; a loop that has already exited stays ended.
         */
        public void restartThread(){
            isRunning = true;
        }

    }

    public void setNextAction(Action nextAction) {
        this.nextAction = nextAction;
    }

    public void setActionGroupStr(String str) {
        this.actionGroupStr = str;
    }

    public void setTigStr(String str) {
        this.tigStr = str;
    }

    /**
     * Read by onCreateView for the first display and by each new countdownRunnable as its starting
     * count.
     */
    public void setTotalResttime(int time) {
        this.totalresttime = time;
    }

    public void setActionGroupNum(String aActionGroupNum) {
        this.actionGroupNum = aActionGroupNum;
    }
    public void setDiGroupNum(String aDiGroupNum) {
        this.diGroupNum = aDiGroupNum;
    }
    public void setGroupNum(String aGroupNum) {
        this.groupNum = aGroupNum;
    }
    public void setActionChange(boolean aActionChange){
        actionChange = aActionChange;
    }
    public boolean getActionChange(){
        return actionChange;
    }
    public String getActionGroupStr()
    {
        return actionGroupStr;
    }
    public String getActionGroupNum()
    {
        return actionGroupNum;
    }
    public String getDiGroupNum()
    {
        return diGroupNum;
    }
    public String getGroupNum()
    {
        return groupNum;
    }
    public int getcount(){
        return count;
    }

    public boolean getSpeedUp(){return speedup;}
    /**
     * Setting this true while count is above 8 fast-forwards just as a button press does.
     */
    public void setSpeedUp(boolean aspeedup){
        speedup = aspeedup;

    }

    public boolean getIsTigViewVisiable()
    {
        return isTigViewVisiable;
    }
    public void setIsTigViewVisiable(boolean aisTigViewVisiable)
    {
        this.isTigViewVisiable = aisTigViewVisiable;
    }

}
