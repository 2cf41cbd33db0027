/*
 * Runs a full-screen countdown before a planned workout. A background HandlerThread lowers a
 * counter once per tick and posts each value to a main-thread handler, which shows it. At 0 the
 * handler opens NewPlansportActivity with the same extras and finishes. Bluetooth is turned off in
 * onCreate and turned back on at the first tick. onDestroy stops the loop and quits the background
 * looper.
 */
package com.eldevik.process1sport.page01countdown;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldevik.jsonData.PlanPackageActionMo;
import com.eldevik.jsonData.PlanPackageMo;
import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.process7newsport.page00newplansport.NewPlansportActivity;
import com.eldevik.wecoachData.Action;

import java.lang.ref.WeakReference;
import java.util.List;

public class CountDownActivity extends GroundActivity {

    private Bundle startbundle;
    private TextView textCountdown;
    private Handler hHandler;
    private countdownRunnable acountdownRunnable;
    /*
     * 定义蓝牙适配器
     */
    private BluetoothAdapter mBluetoothAdapter;

    @SuppressLint("HandlerLeak")
    final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int i = msg.what;
            textCountdown.setText(String.valueOf(i));
            if (i == 0) {
                Intent intent = new Intent(getApplicationContext(),
                        NewPlansportActivity.class);
                // Forwarding the whole bundle gives the next screen the same package and action
                // order.
                intent.putExtras(startbundle);
                startActivity(intent);
                finish();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sport_countdown);

        /*
         * 前一个activity 传过来的数据
         * */
        startbundle = getIntent().getExtras();
        textCountdown = (TextView) findViewById(R.id.textCountdown);
        // The extras must hold "aPlanPackageActionOrder" and a Serializable "plan_package_mo", and
        // the order must be a valid index into that package's action list.
        int actionOrder = startbundle.getInt("aPlanPackageActionOrder");
        PlanPackageMo PlanPackage = (PlanPackageMo) startbundle.
                getSerializable("plan_package_mo");
        List<PlanPackageActionMo> aActionList = PlanPackage.PlanPackageAction;
        PlanPackageActionMo actionFirst = aActionList.get(actionOrder);
        Action.selectByActionId(actionFirst.shipAction);

        // A separate thread is used because run() blocks in sleep; posting it to the main looper
        // would freeze the UI.
        HandlerThread thread = new HandlerThread("CountdownHandlerThread");
        thread.start();
        hHandler = new Handler(thread.getLooper());
        acountdownRunnable = new countdownRunnable(this);
        hHandler.post(acountdownRunnable);

        //关闭蓝牙
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.disable();
        }
    }


    @Override
    protected void onDestroy() {
        if (acountdownRunnable != null) {
            acountdownRunnable.setIsRunning(false);
        }
        // removeCallbacks only drops a post that has not started; a loop already running ends
        // through the isRunning flag cleared just above.
        hHandler.removeCallbacks(acountdownRunnable);
        hHandler.getLooper().quit();
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
        }
        // Returning false reports every key, back included, as not handled by this method.
        return false;
    }

    /*
     * 倒数
     * */
    public class countdownRunnable implements Runnable {

        /**
         * A weak reference keeps the loop from holding the activity in memory.
         */
        private final WeakReference<CountDownActivity> mActivity;
        private int count;
        /**
         * volatile because onDestroy writes it on the main thread while run() reads it on the
         * worker thread.
         */
        private volatile boolean isRunning;

        public countdownRunnable(CountDownActivity aActivity) {
            mActivity = new WeakReference<>(aActivity);
            isRunning = true;
            // With 10 and a decrement after each 1.3 s sleep, the values 9 down to 0 are shown,
            // about 13 seconds in all.
            count = 10;
        }

        public void run() {
            while (isRunning) {
                CountDownActivity aCountdownActivity = mActivity.get();
                try {
                    Thread.sleep(1300);
                    count--;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.what = count;
                // A screen destroyed during the sleep gets no more ticks.
                if (isRunning) {
                    aCountdownActivity.uiHandler.sendMessage(message);
                }
                //重新打开蓝牙
                if (count == 9) {
                    if (mBluetoothAdapter != null) {
                        mBluetoothAdapter.enable();
                    }
                } else if (count == 0) {
                    // After the 0 message has been sent, clearing the flag ends the loop at its
                    // next check.
                    stopThread();
                }
            }
        }

        // 停止线程
        public void stopThread() {
            isRunning = false;
            if (Thread.currentThread() != null) {
                Thread.currentThread().interrupt();
            }
        }

        // 设置isRunning
        public void setIsRunning(boolean isRunning) {
            this.isRunning = isRunning;
        }
    }
}
