package com.brametra.videocpature.edit.audio;

import android.view.View;

/**
 * Pauses the video while it plays, plays it otherwise.
 */
class PlayClickListener implements View.OnClickListener {

    private AddAudioActivity activity;

    PlayClickListener(AddAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.videoView.isPlaying()) {
            activity.videoView.pause();
        } else {
            activity.videoView.start();
        }
    }
}
