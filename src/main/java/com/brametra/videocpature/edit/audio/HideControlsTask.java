package com.brametra.videocpature.edit.audio;

import android.view.View;

class HideControlsTask implements Runnable {

    private AddAudioActivity activity;

    HideControlsTask(AddAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.controlsView.setVisibility(View.INVISIBLE);
    }
}
