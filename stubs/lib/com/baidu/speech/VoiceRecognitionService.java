// Stand-in for Baidu Speech SDK's VoiceRecognitionService: a recognition service with no speech engine; each session ends with "no match".
package com.baidu.speech;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

public class VoiceRecognitionService extends RecognitionService {

    @Override
    protected void onStartListening(Intent recognizerIntent, Callback listener) {
        try {
            listener.readyForSpeech(new Bundle());
            listener.error(SpeechRecognizer.ERROR_NO_MATCH);
        } catch (RemoteException e) {
            // The client went away; nothing to tell.
        }
    }

    @Override
    protected void onStopListening(Callback listener) {
    }

    @Override
    protected void onCancel(Callback listener) {
    }
}
