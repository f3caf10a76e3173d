package com.brametra.videocpature.edit.audio;

import android.media.MediaPlayer;

/**
 * Keeps the prepared player for the switches.
 */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    private AddAudioActivity activity;

    VideoPreparedListener(AddAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        activity.mediaPlayer = mp;
        activity.isPrepared = true;
    }
}
