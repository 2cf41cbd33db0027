package com.eldevik.stubs;

/*
 * Stand-in for what the phone itself does for the app under Robolectric: it is on Wi-Fi, plays
 * any sound or clip, the system binds the app's BleService for the screens that ask for it, the
 * WeCoach sensor is in range, and the text-to-speech engine reports that it is ready.
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;

import com.eldevik.bleservice.BleService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;

public class Phone {

    /** The running service, held as the system holds it. */
    private static BleService bleService;

    /** Joins Wi-Fi, plays media, starts BleService for binding and puts the sensor in range. */
    public static WeCoachSensor start(Application app) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WeCoachSensor sensor = WeCoachSensor.install(app);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        bleService = Robolectric.buildService(BleService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                bleService.onBind(new Intent(app, BleService.class)));
        return sensor;
    }

    /** The speech engine of the newest speaker becomes ready. */
    public static TextToSpeech speechReady() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }
}
