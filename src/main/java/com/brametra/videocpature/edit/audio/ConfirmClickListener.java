package com.brametra.videocpature.edit.audio;

import android.app.Activity;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

    private AddAudioActivity activity;

    ConfirmClickListener(AddAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
