package com.eldevik.ttsspeak;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The voice coach: speaks Chinese text through the platform's text-to-speech. Text given before
 * the engine is ready is spoken once it is.
 */
public class EldevikSpeaker implements TextToSpeech.OnInitListener {

    private final TextToSpeech tts;
    private final List<String> waiting = new ArrayList<String>();
    private boolean ready;

    public EldevikSpeaker(Context context) {
        tts = new TextToSpeech(context.getApplicationContext(), this);
    }

    @Override
    public synchronized void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            return;
        }
        tts.setLanguage(Locale.CHINA);
        ready = true;
        for (String text : waiting) {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
        }
        waiting.clear();
    }

    public synchronized void speak(String text) {
        if (ready) {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
        } else {
            waiting.add(text);
        }
    }

    /** Stops what is being said. */
    public synchronized void pause() {
        waiting.clear();
        if (ready) {
            tts.stop();
        }
    }

    public void release() {
        tts.shutdown();
    }
}
