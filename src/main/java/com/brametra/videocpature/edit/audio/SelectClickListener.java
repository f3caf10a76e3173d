package com.brametra.videocpature.edit.audio;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Returns the picked audio's "audio_path" and "audio_name" as the result and closes the screen.
 */
class SelectClickListener implements View.OnClickListener {

    private AudioChooseActivity activity;

    SelectClickListener(AudioChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putExtra("audio_path", activity.selectedAudioPath);
        data.putExtra("audio_name", activity.selectedAudioName);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
