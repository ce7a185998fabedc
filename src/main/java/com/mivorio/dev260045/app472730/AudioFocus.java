package com.mivorio.dev260045.app472730;

import android.content.Context;
import android.media.AudioManager;

/**
 * AudioService's audio focus: requests it for a stream, and marks the service as no longer
 * focused when another app takes it (the focus-loss values are negative).
 */
final class AudioFocus implements AudioManager.OnAudioFocusChangeListener {
    private final AudioService service;
    private final AudioManager audioManager;

    AudioFocus(AudioService service) {
        this.service = service;
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    boolean requestFocus(int streamType) {
        return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange < 0) {
            service.focusState = FocusState.NoFocus;
        }
    }
}
