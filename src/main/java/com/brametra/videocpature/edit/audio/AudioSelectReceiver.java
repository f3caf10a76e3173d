package com.brametra.videocpature.edit.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Keeps the picked audio, hands it to the panel and shows the bottom bar.
 */
class AudioSelectReceiver extends BroadcastReceiver {

    private AudioChooseActivity activity;

    AudioSelectReceiver(AudioChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.selectedAudioPath = intent.getStringExtra("audio_path");
        activity.selectedAudioName = intent.getStringExtra("audio_name");
        activity.audioPanel.setAudio(activity.selectedAudioPath, activity.selectedAudioName);
        activity.bottomLayout.setVisibility(View.VISIBLE);
    }
}
