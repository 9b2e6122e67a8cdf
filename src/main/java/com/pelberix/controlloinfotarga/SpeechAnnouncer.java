/*
 * Speaks an announcement through Android TextToSpeech, building a new engine for each call. speak
 * shuts down the previous engine and creates another. When that engine reports successful
 * initialization and the default locale is available, it speaks with QUEUE_FLUSH. On API 21 and
 * later it uses the four-argument call; below that it uses the HashMap form. stop only halts the
 * current engine.
 */
package com.pelberix.controlloinfotarga;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

public class SpeechAnnouncer {
    private Context context;
    private TextToSpeech tts;

    public SpeechAnnouncer(Context context) {
        this.context = context;
    }

    /**
     * Pre-API 21 form: the utterance id goes in a parameter map, with the same fixed id every
     * time.
     */
    private void speakLegacy(String text) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void speakModern(String text) {
        // The id is this announcer's hash code, so every utterance from one instance shares it.
        String utteranceId=this.hashCode() + "";
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    public void stop() {
        if (tts!=null) {
            tts.stop();
        }
    }

    /**
     * A new engine is created on every call, and the previous one is shut down. The text is
     * spoken only after it initializes, only if no later call has replaced it, and only if the
     * default locale is available.
     */
    public void speak(final String text) {
        if (tts != null) {
            tts.shutdown();
        }
        // The one-element array lets the listener see the engine it belongs to. Comparing that
        // engine with tts drops callbacks from engines a later speak call has already replaced.
        final TextToSpeech[] engine = new TextToSpeech[1];
        tts = engine[0] = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (engine[0] != tts) {
                    return;
                }
                if (status == TextToSpeech.SUCCESS) {
                    // The default locale is only checked here, not set on the engine.
                    int result = tts.isLanguageAvailable(Locale.getDefault());
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        //Language not supported
                        Log.e("error", "Linguaggio non supportato");
                    } else {
                        //Language supported
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            speakModern(text);
                        } else {
                            speakLegacy(text);
                        }
                    }
                } else {
                    Log.e("error", "Inizializzazione Fallita!");
                }
            }
        });
    }
}
