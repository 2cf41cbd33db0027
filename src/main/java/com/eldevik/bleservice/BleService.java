/*
 * Runs a bound service that finds the sensor over Bluetooth LE, configures it and streams analysed
 * repetitions to client messengers. A scan result with the expected name and an RSSI of at least
 * -90 stops scanning and opens a GATT connection. Discovery then calls subscribe, which schedules
 * three configuration writes and the notification enable through a static queue advanced by the
 * write callbacks. Each later data notification is decoded by Algorithm under its lock and sent as
 * message 8. State changes reach every client as message 4, and static flags set elsewhere gate
 * reading and reconnection.
 */
package com.eldevik.bleservice;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.eldevik.algorithm.Algorithm;
import com.eldevik.kcoach.WecoachLog;
import com.eldevik.library.ble.BleScanner;
import com.eldevik.library.ble.SimpleScanCallback;
import com.eldevik.library.ble.constant.BleScanState;
import com.eldevik.process1sport.page02plansport.greatview.GreatModelData;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressLint("NewApi")
public class BleService extends Service implements SimpleScanCallback {
    public static final String TAG = BleService.class.getName();
    public static final String DEVICE_NAME = "WeCoach";
    public static final String KEY_MAC_ADDRESSES = "KEY_MAC_ADDRESSES";
    private static final UUID UUID_WECOACH_SERVICE = UUID.fromString("E54EAA50-371B-476C-99A3-74D267E3EDBE");
    private static final UUID UUID_READ_DATA = UUID.fromString("E54EAA51-371B-476C-99A3-74D267E3EDBE");
    private static final UUID UUID_CONPRO_CONF = UUID.fromString("E54EAA55-371B-476C-99A3-74D267E3EDBE");
    private static final UUID UUID_WORKMODEL_CONF = UUID.fromString("E54EAA52-371B-476C-99A3-74D267E3EDBE");
    private static final UUID UUID_RANGE_CONF = UUID.fromString("E54EAA53-371B-476C-99A3-74D267E3EDBE");
    /**
     * Standard Client Characteristic Configuration descriptor, written to switch notifications on.
     */
    private static final UUID UUID_CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final static byte[] CONPROMODEL = { (byte) 0x88};//连接保持模式
    private final static byte[] CONFMODEL = { 0x03};//工作模式
    private final static byte[] RANGEMODEL = { (byte)0xF5};//量程

    /**
     * Pending characteristic and descriptor writes, static so every instance shares one order;
     * items wait here while a GATT write is outstanding.
     */
    private static final Queue<Object> sWriteQueue = new ConcurrentLinkedQueue<Object>();
    /**
     * True from issuing a write until its callback arrives; write and nextWrite start nothing new
     * while it is set.
     */
    private static boolean sIsWriting = false;
    /**
     * Must be true, together with more than eight counted notifications, before data reaches
     * Algorithm.
     */
    private static boolean isDataRead = false;
    private static boolean isHeartRateRead = false;
    /**
     * When false, a connection is neither marked connected nor explored, no 1308 message follows a
     * disconnect, and serviceRepeatScan does nothing.
     */
    private static boolean isNeedConnect = true;
    /**
     * Counts data notifications since the last disconnect, whether or not they were processed.
     */
    private static int initCount=0;
    private BleScanner mBleScanner;
    private BluetoothGattCharacteristic openHeartrateConf;

    public enum State {
        UNKNOWN, IDLE, SCANNING, BLUETOOTH_OFF, CONNECTING,  CONNECTED, DISCONNECTING
    };

    /**
     * Starts as UNKNOWN; change it through setState so that clients are told.
     */
    public State mState = State.UNKNOWN;

    public BluetoothAdapter mBluetooth = null;
    public BluetoothGatt mGatt = null;
    public BluetoothDevice lastBluetoothDevice = null;

    public final List<Messenger> mClients = new LinkedList<Messenger>();

    /**
     * API level 19 or lower makes serviceConnect open the GATT connection on a new thread.
     */
    private final int currentapiVersion = Build.VERSION.SDK_INT;

    /**
     * 蓝牙连接状态回调处理
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            WecoachLog.i(TAG, "onConnectionStateChange: newState=" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // 发现服务前，需要状态为已连接
                if(isNeedConnect==true) {
                    setState(State.CONNECTED);
                    WecoachLog.i(TAG,"gatt.discoverServices()");
                    gatt.discoverServices();
                }
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                setState(State.CONNECTING);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                setState(State.DISCONNECTING);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Every client gets the state message, then message 14; resetting initCount makes
                // the next connection skip its first nine notifications again.
                setState(State.IDLE);
                Message msg = Message.obtain(null, 14);
                sendMessage(msg);
                clearInitCount();
                if(isNeedConnect==true) {
                    Message msg1 = Message.obtain(null, 1308);
                    sendMessage(msg1);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            WecoachLog.i(TAG, "onServicesDiscovered: " + status);
            // Any other status leaves the device unconfigured, with no retry from here.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                subscribe(gatt);
            }
        }

        @Override
        public synchronized void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            WecoachLog.i(TAG, "onCharacteristicWrite: " + status);
            // The callback status is not examined; any completion frees the channel for the next
            // queued write.
            sIsWriting = false;
            nextWrite();
        }

        @Override
        public synchronized void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            WecoachLog.i(TAG, "onDescriptorWrite: " + status);
            // A finished descriptor write, such as the notification enable, likewise lets the
            // queue move on.
            sIsWriting = false;

            nextWrite();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic.getUuid().equals(UUID_READ_DATA)) {
                // initCount counts from 0 and is incremented after this test, so notifications
                // counted 0 to 8 are skipped and the one after them is the first decoded.
                if(isDataRead == true && initCount >8)
                {
                    // Holding the algorithm lock keeps the frame, the count, the feedback code and
                    // every metric read below from one native state, with no action change between
                    // them.
                    synchronized (Algorithm.getAlgLock()) {
                        Algorithm.translate(characteristic);
                        int exerTimes = Algorithm.getExerTimes();
                        int suggestout = Algorithm.getSuggestOutput();

                        // arg1 carries the exercise count and arg2 the feedback code that
                        // getSuggestOutput has just read and cleared.
                        Message msg = Message.obtain(null, 8);
                        msg.arg1 = exerTimes;
                        msg.arg2 = suggestout;
                        Bundle aBundle = new Bundle();


                        float exerFallTimeBuf;
                        float exerFallTimeRefMin;
                        float exerFallTimeRefMax;
                        float exerRaiseTimeBuf;
                        float exerRaiseTimeRefMin;
                        float exerRaiseTimeRefMax;
                        float peakVBuf;
                        float peakABuf;
                        float peakARefMin;
                        float peakARefMax;
                        float exerDurationBuf;
                        int highEndDataRealiable;
                        int curvePLength;
                        int curvePPerfectLength;
                        int curveAHLength;
                        float[] curveP;
                        float[] curvePPerfect;
                        float[] curveAH;

                        // Each getter reads native state left by the translate call above; the
                        // curve getters pass the API-level flag.
                        exerFallTimeBuf = Algorithm.getExerFallTime();
                        exerFallTimeRefMin  = Algorithm.getExerFallTimeRefMin();
                        exerFallTimeRefMax = Algorithm.getExerFallTimeRefMax();
                        exerRaiseTimeBuf = Algorithm.getExerRaiseTime();
                        exerRaiseTimeRefMin = Algorithm.getExerRaiseTimeRefMin();
                        exerRaiseTimeRefMax = Algorithm.getExerRaiseTimeRefMax();
                        peakVBuf = Algorithm.getPeakV();
                        peakABuf = Algorithm.getPeakA();
                        peakARefMin = Algorithm.getPeakARefMin();
                        peakARefMax = Algorithm.getPeakARefMax();
                        exerDurationBuf = Algorithm.getExerDurationBuf();
                        highEndDataRealiable = Algorithm.getHighEndDataRealiable();
                        curvePLength = Algorithm.getCCurvePLength();
                        curvePPerfectLength = Algorithm.getCCurvePPerfectLength();
                        curveAHLength = Algorithm.getCCurveAHLength();
                        curveP = Algorithm.getCurveP();
                        curvePPerfect = Algorithm.getCurvePPerfect();
                        curveAH = Algorithm.getCurveAH();

                        GreatModelData aGreatModelData = new GreatModelData(exerFallTimeBuf,
                                exerFallTimeRefMin,
                                exerFallTimeRefMax,
                                exerRaiseTimeBuf,
                                exerRaiseTimeRefMin,
                                exerRaiseTimeRefMax,
                                peakVBuf,
                                peakABuf,
                                peakARefMin,
                                peakARefMax,
                                exerDurationBuf,
                                highEndDataRealiable,
                                curvePLength,
                                curvePPerfectLength,
                                curveAHLength,
                                curveP,
                                curvePPerfect,
                                curveAH
                        );
                        // The metrics travel as a Parcelable under the key aGreatModelData, which
                        // receivers must read with the same key.
                        aBundle.putParcelable("aGreatModelData", aGreatModelData);
                        msg.setData(aBundle);
                        // Only the most recently registered client receives the exercise result;
                        // with no client registered it is dropped.
                        if (!mClients.isEmpty()) {
                            Messenger messenger = mClients.get(mClients.size() - 1);
                            if (!sendMessage(messenger, msg)) {
                                mClients.remove(messenger);
                            }
                        }

                        Algorithm.clearCsuggestOutput();
                    }
                }
                initCount++;
            }
        }
    };

    /**
     * Handles client messages and the delayed scan and configuration tasks; onBind hands out a
     * Messenger wrapping it.
     */
    private final BleServiceHandle mHandler = new BleServiceHandle(this);
    private final Messenger mMessenger = new Messenger(mHandler);

    /**
     * Number of subscribe runs that found the CCC descriptor; it lengthens the configuration delay
     * and is never reset here.
     */
    private int connectNum = 0;

    @Override
    public void onBleScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        synchronized (mState) {
            // Results that arrive after the state has left SCANNING, including ones already queued
            // when a device was picked, only stop the scanner again.
            if (mState != State.SCANNING) {
                /** 已调用了stop*/
                if (null != mBleScanner) {
                    mBleScanner.stopBleScan();
                }
                return;
            }
            WecoachLog.i(TAG, "onLeScan 发现设备: " + device + " " + rssi);
            /**
             * 通过过滤
             */
            if (null != device && null != device.getName() && device.getName().equals(DEVICE_NAME) && rssi >= -90) {
                // CONNECTING is set before stopping the scan so that any further result falls into
                // the branch above.
                setState(State.CONNECTING);
                /** stop*/
                if (null != mBleScanner) {
                    mBleScanner.stopBleScan();
                }
                /** 连接设备 */
                WecoachLog.i(TAG, "connect " +device.getAddress());
                serviceConnect(device);
            }
        }
    }

    @Override
    public void onBleScanFailed(BleScanState scanState) {
        int errorCode = scanState.getCode();
        // Only negative codes lead to a rescan; other failures leave scanning stopped.
        if (errorCode < 0) {

            // 重新扫描
            serviceRepeatScan();
        }
    }

    public static void setIsDataRead(boolean value) {
        isDataRead = value;
    }
    public static void setIsHeartRateRead(boolean value) {
        isHeartRateRead = value;
    }
    public static void setIsNeedConnect(boolean value){isNeedConnect = value;}
    public static void clearInitCount(){initCount = 0;}



    @Override
    public IBinder onBind(Intent intent) {
        // Clients talk to the service through this binder, and replies go back to the Messengers
        // kept in mClients.
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // Pending rescans and configuration writes are dropped, and a running scan is stopped.
        mHandler.removeCallbacksAndMessages(null);
        serviceStopScan();
        // Disconnect is requested only when connected, but close always runs so the GATT client is
        // released and mGatt cleared.
        if (mState == State.CONNECTED && mGatt != null) {
            mGatt.disconnect();
        }
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
        WecoachLog.i(TAG,"onDestroy");
        super.onDestroy();
    }

    /**
     * 重新扫描
     */
    public void serviceRepeatScan() {
        WecoachLog.i(TAG, "serviceRepeatScan 蓝牙状态:" + mState+" isNeedConnect:"+isNeedConnect);
        // Does nothing while connected or when reconnection is switched off; otherwise the current
        // scan stops and a fresh one starts 3000 ms later on the handler.
        if ( mState != State.CONNECTED && isNeedConnect==true) {
            serviceStopScan();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    serviceStartScan();
                }
            }, 3000);
        }
    }

    public void serviceStopScan() {
        WecoachLog.i(TAG, "serviceStopScan mState:" + mState);
        // Acts only in SCANNING, so calling it in any other state leaves the state untouched.
        if (null != mBleScanner && mState == State.SCANNING) {
            mBleScanner.stopBleScan();
            setState(State.IDLE);
        }
    }

    private void serviceStartScan() {
        // SCANNING is set first so onBleScan accepts results; with no adapter or Bluetooth off,
        // clients see SCANNING followed by BLUETOOTH_OFF.
        setState(State.SCANNING);
        if (mBluetooth == null) {
            BluetoothManager bluetoothMgr = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            mBluetooth = bluetoothMgr.getAdapter();
        }

        /** 蓝牙可用*/
        if (mBluetooth != null && mBluetooth.isEnabled()) {
            if (null == mBleScanner) {
                mBleScanner = new BleScanner(this, this);
            }
            // 开始扫描
            mBleScanner.startBleScan(30000);
        }
        /** 蓝牙不可用*/
        else {
            setState(State.BLUETOOTH_OFF);
        }
    }

    /**
     * 尝试重新连接
     */
    public void serviceTryReconnect() {
        // Reuses the existing GATT client if there is one, else reconnects to the last device that
        // produced one; with neither nothing happens.
        if (mGatt != null) {
            WecoachLog.i(TAG, "serviceTryReconnect mGatt!=null重新连接");
            mGatt.connect();
        } else {
            WecoachLog.i(TAG, "serviceTryReconnect mGatt==null重新连接");
            if (lastBluetoothDevice != null) {
                WecoachLog.i(TAG, "serviceTryReconnect lastBluetoothDevice != null重新连接");
                serviceConnect(lastBluetoothDevice);
            }
        }
    }


    public static String bytesToHexString(byte[] src) {
        String stringBuilder = "";
        // Null or empty input yields null rather than an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns a negative byte into 0 to 255, so -1 becomes 255 and then
            // ff; a one-digit result such as a for 10 gets a leading 0, and {0x0A, (byte) 0xFF}
            // gives 0aff.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder +=0;
            }
            stringBuilder +=hv;
        }
        return stringBuilder.toString();
    }


    private void serviceConnect(final BluetoothDevice device) {
        if (device == null) {
            return;
        }
        // Any earlier GATT client is closed first so that only one is open and its callbacks stop.
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
        if (mGattCallback == null) {
            WecoachLog.i(TAG, "mGattCallback初始化失败");
        } else {
            WecoachLog.i(TAG, "mGattCallback初始化成功 " + mGattCallback.toString());
        }
        // On API level 19 or lower the connection is opened on a separate thread, so mGatt and
        // lastBluetoothDevice are set after this method returns.
        if (currentapiVersion <= 19)
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // autoConnect is false, so this is a direct connection attempt; connect is
                    // still called afterwards.
                    mGatt = device.connectGatt(BleService.this,false, mGattCallback);
                    if (mGatt == null) {
                        WecoachLog.i(TAG,"mGatt初始化失败");
                    }else{
                        WecoachLog.i(TAG,"mGatt初始化成功 "+mGatt.toString());
                    }
                    if (mGatt != null){
                        lastBluetoothDevice = device;
                        mGatt.connect();
                    }
                }
            }).start();
        }
        else
        {
            mGatt = device.connectGatt(this,false, mGattCallback);
            if (mGatt == null) {
                WecoachLog.i(TAG,"mGatt初始化失败");
            }else{
                WecoachLog.i(TAG,"mGatt初始化成功 "+mGatt.toString());
            }
            if (mGatt != null){
                // lastBluetoothDevice is recorded only when connectGatt returns a client, which
                // serviceTryReconnect relies on.
                lastBluetoothDevice = device;
                mGatt.connect();
            }
        }
    }

    public void setState(State newState) {
        // Clients are notified only of a real change, so setting the same state twice sends
        // nothing.
        if (mState != newState) {
            mState = newState;
            Message msg = getStateMessage();
            if (msg != null) {
                sendMessage(msg);
            }
        }
    }

    private Message getStateMessage() {
        Message msg = Message.obtain(null, 4);
        // arg1 is the ordinal in declaration order, so CONNECTED is 5 and BLUETOOTH_OFF is 3;
        // reordering the enum changes what clients receive.
        if (msg != null) msg.arg1 = mState.ordinal();
        return msg;
    }

    public void sendMessage(Message msg) {

        // 发送消息给Activity
        for (int i = mClients.size() - 1; i >= 0; i--) {
            Messenger messenger = mClients.get(i);
            // Each client gets its own copy, since a message can be queued only once.
            if (!sendMessage(messenger, Message.obtain(msg))) {
                mClients.remove(messenger);
            }
        }
    }

    /**
     * Returns false only on RemoteException, which the callers treat as a client that is gone and
     * remove.
     */
    private boolean sendMessage(Messenger messenger, Message msg) {
        try {
            messenger.send(msg);
            return true;
        } catch (RemoteException e) {
            WecoachLog.w(TAG, "Lost connection to client" + e);
        }
        return false;
    }

    private void subscribe(final BluetoothGatt gatt) {
        WecoachLog.i(TAG, "subscribe");
        // Nothing is configured unless the service, the data and connection-keep characteristics
        // and the data characteristic's CCC descriptor all exist.
        BluetoothGattService wecoachService = gatt.getService(UUID_WECOACH_SERVICE);
        if (wecoachService != null) {
            final BluetoothGattCharacteristic readData = wecoachService.getCharacteristic(UUID_READ_DATA);

            final BluetoothGattCharacteristic conproConf = wecoachService.getCharacteristic(UUID_CONPRO_CONF);
            final BluetoothGattCharacteristic workmodelConf = wecoachService.getCharacteristic(UUID_WORKMODEL_CONF);
            final BluetoothGattCharacteristic rangeConf = wecoachService.getCharacteristic(UUID_RANGE_CONF);
            if (readData != null && conproConf!=null ) {
                final BluetoothGattDescriptor config = readData.getDescriptor(UUID_CCC);
                if (config != null) {
                    // Discards writes left over from an earlier connection so the new sequence
                    // starts with an idle channel.
                    sWriteQueue.clear();
                    sIsWriting = false;

                    // The first delay is 500 ms, growing 100 ms per earlier subscribe and capped
                    // at 1000, so the second run waits 600 ms and the sixth and later 1000 ms.
                    int delaymissecond = 500 + connectNum*100;
                    if(delaymissecond > 1000)
                    {
                        delaymissecond = 1000;
                    }
                    connectNum++;
                    WecoachLog.w(TAG,"向指定硬件写入配置数据");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WecoachLog.e(TAG, "subscribe 连接保持");
                            conproConf.setValue(CONPROMODEL);
                            // Goes through write, so if a write is still outstanding this one
                            // waits in the queue; message 13 is sent to clients once it is issued
                            // or queued.
                            write(conproConf);
                            Message msg = Message.obtain(null, 13);
                            sendMessage(msg);
                        }
                    }, delaymissecond);
                    // The next three steps follow at 100 ms intervals, and the queue keeps FIFO
                    // order, so the configuration order stays fixed even when callbacks are slow.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WecoachLog.e(TAG, "subscribe 工作模式");
                            workmodelConf.setValue(CONFMODEL);
                            write(workmodelConf);
                        }
                    }, delaymissecond + 100);

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WecoachLog.e(TAG, "subscribe 量程");
                            rangeConf.setValue(RANGEMODEL);
                            write(rangeConf);
                        }
                    }, delaymissecond + 200 );
                        // 开启 READ_DATA 的通知

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WecoachLog.e(TAG, "数据读取");
                            // Enables notifications locally, then writes ENABLE_NOTIFICATION_VALUE
                            // to the CCC descriptor so that the device starts sending data.
                            gatt.setCharacteristicNotification(readData, true);
                            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            write(config);
                        }
                    }, delaymissecond + 300);

                }
            }
        }
    }

    private synchronized void write(Object o) {
        // Writes at once only when nothing is queued and nothing is in flight, so a new item can
        // never overtake older ones.
        if (sWriteQueue.isEmpty() && !sIsWriting) {
            doWrite(o);
        } else {
            sWriteQueue.add(o);
        }
    }

    private synchronized void nextWrite() {
        // Called from the write callbacks and from doWrite; it polls the oldest item only when the
        // channel is free.
        if (!sWriteQueue.isEmpty() && !sIsWriting) {
            doWrite(sWriteQueue.poll());
        }
    }

    private synchronized void doWrite(Object o) {
        // The flag is set before the request so a fast callback cannot start a second write; an
        // object with no GATT client or of another type is skipped and the next item tried.
        if (mGatt != null && o instanceof BluetoothGattCharacteristic) {
            sIsWriting = true;
            mGatt.writeCharacteristic((BluetoothGattCharacteristic) o);
        } else if (mGatt != null && o instanceof BluetoothGattDescriptor) {
            sIsWriting = true;
            mGatt.writeDescriptor((BluetoothGattDescriptor) o);
        } else {
            nextWrite();
        }
    }
}
