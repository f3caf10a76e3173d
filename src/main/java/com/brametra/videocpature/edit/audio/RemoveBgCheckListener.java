package com.brametra.videocpature.edit.audio;

import android.widget.CompoundButton;

/**
 * Mutes the prepared video's own sound while the box is checked.
 */
class RemoveBgCheckListener implements CompoundButton.OnCheckedChangeListener {

    private AddAudioActivity activity;

    RemoveBgCheckListener(AddAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (activity.isPrepared) {
            float volume = isChecked ? 0f : 1f;
            activity.mediaPlayer.setVolume(volume, volume);
        }
    }
}
