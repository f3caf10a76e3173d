package com.brametra.videocpature.edit.audio;

import android.widget.CompoundButton;

/**
 * Loops the prepared video while the box is checked.
 */
class LoopCheckListener implements CompoundButton.OnCheckedChangeListener {

    private AddAudioActivity activity;

    LoopCheckListener(AddAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (activity.isPrepared) {
            activity.mediaPlayer.setLooping(isChecked);
        }
    }
}
