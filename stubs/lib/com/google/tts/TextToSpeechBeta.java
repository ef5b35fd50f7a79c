// Stand-in for the TTS extended library (no registry here serves it): hands every call on to
// android.speech.tts.TextToSpeech.
package com.google.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class TextToSpeechBeta {

    public interface OnInitListener {
        void onInit(int status, int version);
    }

    private final TextToSpeech textToSpeech;

    public TextToSpeechBeta(Context context, final OnInitListener listener) {
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The version is always passed on as 1 here, and the status unchanged.
                listener.onInit(status, 1);
            }
        });
    }

    public int setEngineByPackageName(String enginePackageName) {
        return textToSpeech.setEngineByPackageName(enginePackageName);
    }

    public int setLanguage(Locale locale) {
        return textToSpeech.setLanguage(locale);
    }

    public int setPitch(float pitch) {
        return textToSpeech.setPitch(pitch);
    }

    public int setSpeechRate(float speechRate) {
        return textToSpeech.setSpeechRate(speechRate);
    }

    public void shutdown() {
        textToSpeech.shutdown();
    }
}
