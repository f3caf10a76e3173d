package com.brametra.videocpature.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

/**
 * Play/pause button and name of the chosen audio. The player lives from the activity's start to
 * its stop; playback paused by the activity's pause goes on at its resume.
 */
public class AudioPlayerPanel extends LinearLayout {

    private Button playButton;
    private TextView nameView;
    private MediaPlayer player;
    private String audioPath;
    private boolean prepared = false;
    private boolean resumePlaying = false;

    public AudioPlayerPanel(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        playButton = new Button(context);
        playButton.setText("播放");
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });
        addView(playButton);
        nameView = new TextView(context);
        addView(nameView);
    }

    /**
     * Loads the audio and starts playing it.
     */
    public void setAudio(String path, String name) {
        audioPath = path;
        nameView.setText(name);
        load();
        play();
    }

    private void load() {
        player.reset();
        prepared = false;
        playButton.setText("播放");
        try {
            player.setDataSource(audioPath);
            player.prepare();
            prepared = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void play() {
        if (prepared) {
            player.start();
            playButton.setText("暂停");
        }
    }

    private void pause() {
        player.pause();
        playButton.setText("播放");
    }

    public void onActivityStart() {
        player = new MediaPlayer();
        if (audioPath != null) {
            load();
        }
    }

    public void onActivityResume() {
        if (resumePlaying) {
            play();
        }
    }

    public void onActivityPause() {
        resumePlaying = player.isPlaying();
        if (resumePlaying) {
            pause();
        }
    }

    public void onActivityStop() {
        player.release();
        player = null;
    }
}
