package com.brametra.videocpature.edit.audio;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    private AddAudioActivity activity;

    BackClickListener(AddAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
