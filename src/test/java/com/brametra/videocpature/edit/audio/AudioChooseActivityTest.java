/*
 * Inserts two audio rows into the media provider and makes one of them fail to load. It then picks
 * the other row from the activity's list and follows the bottom bar through playing, the
 * activity's pause and resume, and selection. Selecting returns the audio's path and title as
 * extras in the result intent. The failing row, clicked after that, must leave the panel showing
 * that nothing plays.
 */
package com.brametra.videocpature.edit.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Pick an audio from the device's list, preview it in the bottom bar, select it. */
@RunWith(RobolectricTestRunner.class)
public class AudioChooseActivityTest {

    @Test
    public void pickedAudioPlaysAndIsReturned() {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues audio = new ContentValues();
        audio.put(MediaStore.Audio.Media.TITLE, "歌曲");
        audio.put(MediaStore.Audio.Media.DISPLAY_NAME, "song.mp3");
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio);
        // The same ContentValues is reused; only the title and display name change for the second
        // row.
        audio.put(MediaStore.Audio.Media.TITLE, "丢失");
        audio.put(MediaStore.Audio.Media.DISPLAY_NAME, "gone.mp3");
        // Reads back the DATA path the provider gave the second row, so the exception can be tied
        // to that exact path.
        Cursor gone = app.getContentResolver().query(app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio),
                new String[] {MediaStore.Audio.Media.DATA}, null, null, null);
        gone.moveToFirst();
        // Loading that path makes the media player throw an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone.getString(0)), new IOException("file is gone"));
        // Every other source reports a 5000 ms duration, so the picked song can load and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));

        ActivityController<AudioChooseActivity> controller = Robolectric.buildActivity(
                AudioChooseActivity.class, new Intent(app, AudioChooseActivity.class)).setup();
        AudioChooseActivity activity = controller.get();
        // The bottom bar stays hidden until an audio is picked.
        assertEquals(View.INVISIBLE, activity.bottomLayout.getVisibility());

        // Fragment 0's root view is the audio ListView.
        ListView list = (ListView) activity.getSupportFragmentManager().getFragments().get(0).getView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Idles the main looper so the player's preparation and start have run before the panel is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.bottomLayout.getVisibility());
        Button playPause = (Button) activity.audioPanel.getChildAt(0);
        // While playing, the button shows this text; paused, it shows the text checked below.
        assertEquals("暂停", playPause.getText().toString());

        // the panel follows the activity: paused with it, playing again at its resume
        controller.pause();
        assertEquals("播放", playPause.getText().toString());
        controller.resume();
        assertEquals("暂停", playPause.getText().toString());

        ((ViewGroup) activity.bottomLayout.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The returned path is the one the provider stored for song.mp3, under a Music folder.
        assertTrue(result.getStringExtra("audio_path").matches(".*/Music/song.*\\.mp3"));
        assertEquals("歌曲", result.getStringExtra("audio_name"));
        assertTrue(activity.isFinishing());

        // an audio whose file is gone does not load: the panel shows that nothing plays
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("播放", playPause.getText().toString());
    }
}
