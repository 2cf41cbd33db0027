/*
 * Checks that EldevikSpeaker holds text given before its engine is ready and speaks it once init
 * succeeds, speaks later text at once, and stops the engine on pause.
 */
package com.eldevik.ttsspeak;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.eldevik.syncmodel.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class EldevikSpeakerTest {

    @Test
    public void textGivenBeforeTheEngineIsReadyIsSpokenOnceItIs() {
        EldevikSpeaker speaker = new EldevikSpeaker(MyApp.get());
        speaker.speak("做得不错");
        // The speaker's engine is taken as the last TextToSpeech created, the one its constructor
        // made.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(null, shadowOf(tts).getLastSpokenText());
        // Calling the init listener with SUCCESS plays the engine's startup, which must flush the
        // held text.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("做得不错", shadowOf(tts).getLastSpokenText());
        speaker.speak("还剩3个");
        assertEquals("还剩3个", shadowOf(tts).getLastSpokenText());
        speaker.pause();
        assertEquals(true, shadowOf(tts).isStopped());
    }
}
