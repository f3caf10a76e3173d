/*
 * Builds AddAudioActivity with a video_path extra and drives the preview. VideoView is a shadow
 * here, so the test calls the prepared listener itself with a plain MediaPlayer. The checkboxes
 * then act on that player. The play button, touches on the screen and the confirm button act on
 * the activity's own views and result.
 */
package com.brametra.videocpature.edit.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.talmetro.screenrecord.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The preview plays video_path; switches, play, touch-hidden controls and confirm. */
@RunWith(RobolectricTestRunner.class)
public class AddAudioActivityTest {

    @Test
    public void previewControlsDriveThePlayer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAudioActivity.class)
                .putExtra("video_path", "/sdcard/screenrecorder/a.mp4");
        AddAudioActivity activity = Robolectric.buildActivity(AddAudioActivity.class, intent).setup().get();
        // The path from the extra must reach the VideoView unchanged.
        assertEquals("/sdcard/screenrecorder/a.mp4", shadowOf(activity.videoView).getVideoPath());

        // VideoView is a pure shadow here: the host's prepare is called by hand
        MediaPlayer player = new MediaPlayer();
        // Once prepared, this player is the one the loop and remove-background switches change.
        shadowOf(activity.videoView).getOnPreparedListener().onPrepared(player);
        ((CheckBox) activity.findViewById(R.id.loopCheckbox).findViewById(R.id.checkbox)).setChecked(true);
        // Checking the loop switch makes the player loop.
        assertTrue(player.isLooping());
        ((CheckBox) activity.findViewById(R.id.removeBgCheckbox).findViewById(R.id.checkbox)).setChecked(true);
        // Removing the background sets the player's left volume to 0.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);

        View play = activity.findViewById(R.id.playButton);
        // Each click of the play button toggles between playing and paused.
        play.performClick();
        assertTrue(activity.videoView.isPlaying());
        play.performClick();
        assertFalse(activity.videoView.isPlaying());

        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // Each touch toggles the controls: the first hides them and the second shows them again.
        activity.onTouchEvent(down);
        assertEquals(View.INVISIBLE, activity.controlsView.getVisibility());
        activity.onTouchEvent(down);
        assertEquals(View.VISIBLE, activity.controlsView.getVisibility());
        // Shown controls hide again by themselves within three seconds of main-looper clock.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, activity.controlsView.getVisibility());

        activity.findViewById(R.id.confirmButton).performClick();
        // Confirming sets RESULT_OK and finishes the activity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
