package com.eldevik.stubs;

/*
 * Stand-in for the WeCoach motion sensor, a device that can't be had here, on Robolectric's
 * Bluetooth shadows. It turns the adapter on and advertises as "WeCoach"; a connection finds
 * service E54EAA50 with AA51 (notify, with its CCC descriptor) and AA52, AA53, AA55 (writable),
 * and each write is answered a moment later, as a device does. Once notifications are on it
 * streams 12-byte motion frames at 50 Hz: rest, or the repetitions it is asked to make (the
 * vertical acceleration in bytes 10-11 as one half sine a repetition, its peak telling how well it
 * was done), or seconds of holding still for the timed actions.
 */

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class WeCoachSensor {

    static final UUID SERVICE = UUID.fromString("E54EAA50-371B-476C-99A3-74D267E3EDBE");
    static final UUID DATA = UUID.fromString("E54EAA51-371B-476C-99A3-74D267E3EDBE");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String[] CONFIG = {"E54EAA52-371B-476C-99A3-74D267E3EDBE",
            "E54EAA53-371B-476C-99A3-74D267E3EDBE", "E54EAA55-371B-476C-99A3-74D267E3EDBE"};
    private static final int FRAME_MILLIS = 20;
    private static final int FRAMES_PER_REPETITION = 30;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final Queue<byte[]> frames = new ArrayDeque<>();
    /** Every value written to the sensor, in order. */
    public final List<byte[]> written = new ArrayList<>();
    /** The frames sent so far. */
    public int framesSent;
    /** The most writes that were under way at one time. */
    public int mostWritesAtOnce;
    private int writesUnderway;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic data;
    private boolean streaming;
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            sendFrame();
        }
    };

    /** Switches Bluetooth on and puts the sensor in range. */
    public static WeCoachSensor install(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        WeCoachSensor sensor = new WeCoachSensor(ShadowBluetoothDevice.newInstance("C4:BE:84:00:00:01"));
        sensor.advertise(adapter);
        return sensor;
    }

    /** Advertises every 100 ms to whichever scanner the adapter has, as a device in range does. */
    private void advertise(final BluetoothAdapter adapter) {
        if (adapter.getBluetoothLeScanner() != null) {
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                    new ScanResult(device, ScanRecord.parseFromBytes(new byte[0]), -60, 0));
        }
        handler.postDelayed(() -> advertise(adapter), 100);
    }

    private WeCoachSensor(BluetoothDevice device) {
        this.device = device;
        shadowOf(device).setName("WeCoach");
        shadowOf(device).setGattConnectionInterceptor(this::onConnection);
    }

    private void onConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        data.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        for (String uuid : CONFIG) {
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(data);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
                answerLater(c.getValue(), () -> app.onCharacteristicWrite(g, c, status));
            }

            @Override
            public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
                final boolean start = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                answerLater(d.getValue(), () -> {
                    app.onDescriptorWrite(g, d, status);
                    if (start && !streaming) {
                        streaming = true;
                        handler.postDelayed(frameTask, FRAME_MILLIS);
                    }
                });
            }
        });
    }

    private void answerLater(byte[] value, Runnable answer) {
        written.add(value.clone());
        mostWritesAtOnce = Math.max(mostWritesAtOnce, ++writesUnderway);
        handler.postDelayed(() -> {
            writesUnderway--;
            answer.run();
        }, 10);
    }

    private void sendFrame() {
        if (!streaming) {
            return;
        }
        byte[] frame = frames.poll();
        data.setValue(frame != null ? frame : new byte[12]);
        app.onCharacteristicChanged(gatt, data);
        framesSent++;
        handler.postDelayed(frameTask, FRAME_MILLIS);
    }

    private static byte[] frame(float g) {
        byte[] frame = new byte[12];
        int value = Math.round(g * 1000);
        frame[10] = (byte) value;
        frame[11] = (byte) (value >> 8);
        return frame;
    }

    /** Makes repetitions whose peak is that many g: 1.0 is done well, 0.7 so-so, 0.4 badly. */
    public void makeRepetitions(int times, float peak) {
        for (int r = 0; r < times; r++) {
            for (int i = 1; i <= FRAMES_PER_REPETITION; i++) {
                frames.add(frame(peak * (float) Math.sin(Math.PI * i / (FRAMES_PER_REPETITION + 1))));
            }
            for (int i = 0; i < 5; i++) {
                frames.add(frame(0));
            }
        }
    }

    /** Holds still for a timed action. */
    public void hold(int seconds) {
        for (int i = 0; i < seconds * 1000 / FRAME_MILLIS; i++) {
            frames.add(frame(0.8f));
        }
    }

    /** Goes out of range: the link drops. */
    public void dropOut() {
        streaming = false;
        frames.clear();
        app.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_DISCONNECTED);
    }

    public boolean framesLeft() {
        return !frames.isEmpty();
    }
}
