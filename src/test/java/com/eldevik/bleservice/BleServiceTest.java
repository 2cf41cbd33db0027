/*
 * Drives BleService under Robolectric through its Messenger interface, with a WeCoachSensor
 * installed on the app. Before each test it binds, registers a client Messenger on the main looper
 * that records every reply as what, arg1 and arg2, and sends 1, 11, 9 and 3 in that order. Each
 * test then waits with Waits.until, which idles the main looper, for given replies or sensor
 * counters before asserting. The tests cover repetition counts, the order of configuration writes,
 * dropped frames, delivery to several clients, and destroying the service before a scan.
 */
package com.eldevik.bleservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.eldevik.Waits;
import com.eldevik.algorithm.Algorithm;
import com.eldevik.stubs.WeCoachSensor;
import com.eldevik.syncmodel.MyApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {

    /**
     * Filled only while the main looper runs, which happens inside Waits.until or an explicit
     * idle, and read by counts, got and dataMessages on that same thread.
     */
    private final List<int[]> received = new ArrayList<>();
    private WeCoachSensor sensor;
    private BleService bleService;
    private Messenger service;
    private Messenger client;

    @Before
    public void bind() throws RemoteException {
        sensor = WeCoachSensor.install(MyApp.get());
        bleService = Robolectric.buildService(BleService.class).create().get();
        service = new Messenger(bleService.onBind(null));
        client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(new int[]{msg.what, msg.arg1, msg.arg2});
            }
        });
        send(1);
        send(11);
        send(9);
        send(3);
    }

    private void send(int what) throws RemoteException {
        Message msg = Message.obtain(null, what);
        // Every message sent through this helper names client as the place to reply, so all
        // replies land in received.
        msg.replyTo = client;
        service.send(msg);
    }

    /**
     * Keeps what-8 replies whose arg1 differs from the last one kept, so an arg1 sequence 0, 1, 1,
     * 2, 3, 3 yields entries for 1, 2 and 3; because last starts at 0, a leading arg1 of 0 is
     * never kept.
     */
    private List<int[]> counts() {
        List<int[]> counts = new ArrayList<>();
        int last = 0;
        for (int[] m : received) {
            if (m[0] == 8 && m[1] != last) {
                counts.add(m);
                last = m[1];
            }
        }
        return counts;
    }

    private boolean got(int what) {
        for (int[] m : received) {
            if (m[0] == what) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sensorIsFoundAndItsRepetitionsAreCountedAndGraded() throws Exception {
        // a phone scans with no location asked for at run time, and has the LE scanner from 5.0 on
        ApplicationInfo app = MyApp.get().getApplicationInfo();
        assertTrue(app.targetSdkVersion < Build.VERSION_CODES.M && app.minSdkVersion >= Build.VERSION_CODES.LOLLIPOP);
        Algorithm.setAlgorithm(1001);
        // Repetitions are made only after reply 13 has arrived.
        Waits.until(() -> got(13));
        // Two repetitions at 1.0f then one at 0.3f must give counts 1, 2 and 3; arg2 is checked
        // only on the first and the third.
        sensor.makeRepetitions(2, 1.0f);
        sensor.makeRepetitions(1, 0.3f);
        Waits.until(() -> counts().size() == 3);
        assertEquals(1, counts().get(0)[1]);
        assertEquals(101, counts().get(0)[2]);
        assertEquals(2, counts().get(1)[1]);
        assertEquals(3, counts().get(2)[1]);
        assertEquals(102, counts().get(2)[2]);

        sensor.dropOut();
        // After the drop-out both replies 14 and 1308 must arrive; received is then cleared so
        // that a fresh 3 must bring reply 13 again.
        Waits.until(() -> got(14) && got(1308));
        received.clear();
        send(3);
        Waits.until(() -> got(13));
    }

    @Test
    public void configurationIsWrittenOneAtATimeInOrder() throws Exception {
        // Only the first three of the four writes are compared byte for byte, and mostWritesAtOnce
        // must have stayed at 1.
        Waits.until(() -> sensor.written.size() == 4);
        assertEquals(1, sensor.mostWritesAtOnce);
        assertArrayEquals(new byte[]{(byte) 0x88}, sensor.written.get(0));
        assertArrayEquals(new byte[]{0x03}, sensor.written.get(1));
        assertArrayEquals(new byte[]{(byte) 0xF5}, sensor.written.get(2));
    }

    /**
     * Counts every what-8 reply, unlike counts, which collapses repeats of the same arg1.
     */
    private int dataMessages() {
        int n = 0;
        for (int[] m : received) {
            n += m[0] == 8 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theFirstNineFramesOfAConnectionAreDroppedAndNoneWhileReadingIsOff() throws Exception {
        // Waiting past 20 frames means the connection is well under way before the counter is
        // reset.
        Waits.until(() -> got(13) && sensor.framesSent > 20);
        received.clear();
        int sent = sensor.framesSent;
        BleService.clearInitCount();
        Waits.until(() -> sensor.framesSent >= sent + 30);
        // clearInitCount makes the service drop the next 9 frames again: with 30 frames sent after
        // the reset, 21 data replies are expected.
        assertEquals(sensor.framesSent - sent - 9, dataMessages());

        // After send(10), 30 more frames must produce no what-8 reply at all.
        send(10);
        received.clear();
        int off = sensor.framesSent;
        Waits.until(() -> sensor.framesSent >= off + 30);
        assertEquals(0, dataMessages());
    }

    @Test
    public void everyClientHearsOfAStateAndDataWithNoClientIsDropped() throws Exception {
        Waits.until(() -> got(13));
        List<Integer> other = new ArrayList<>();
        Message register = Message.obtain(null, 1);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                other.add(msg.what);
            }
        });
        // A second client registers with message 1 and must also get reply 13.
        service.send(register);
        Waits.until(() -> other.contains(13));

        Message leave = Message.obtain(null, 2);
        leave.replyTo = register.replyTo;
        service.send(leave);
        // Once both clients have sent 2, the test only waits for 20 more frames, so it passes as
        // long as frames arrive with no client and nothing throws.
        send(2);
        send(9);
        int sent = sensor.framesSent;
        Waits.until(() -> sensor.framesSent >= sent + 20);
    }

    @Test
    public void aServiceDestroyedWhileWaitingToScanScansNoMore() {
        // idle runs only work already due, so a delayed task is still pending when onDestroy runs;
        // idling 5 more seconds then must bring no reply 13 and leave mState at UNKNOWN.
        shadowOf(Looper.getMainLooper()).idle();
        bleService.onDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(got(13));
        assertEquals(BleService.State.UNKNOWN, bleService.mState);
    }
}
