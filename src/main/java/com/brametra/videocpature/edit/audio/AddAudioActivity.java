/*
 * Shows a full-screen activity that plays the video whose path comes in the "video_path" intent
 * extra, with two option rows and play, back and confirm buttons. onCreate builds the views and
 * hands each listener this activity. Playback is managed across the lifecycle. onStart points the
 * VideoView at the path, onPause saves the position and pauses, onResume seeks back, and onStop
 * stops playback. A touch anywhere toggles the controls panel and schedules a task to hide it.
 */
package com.brametra.videocpature.edit.audio;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brametra.videocpature.R;
import com.brametra.videocpature.view.ESCheckboxView;
import com.umeng.analytics.MobclickAgent;

public class AddAudioActivity extends AppCompatActivity
{
    VideoView videoView;
    private ESCheckboxView loopCheckbox;
    private ESCheckboxView removeBgCheckbox;
    private ImageView playButton;
    private String videoPath;
    MediaPlayer mediaPlayer;
    View controlsView;

    /**
     * -1 means no position has been saved yet. onPause stores the playback position in
     * milliseconds, and onResume seeks back only when the value is not -1.
     */
    int savedPosition = -1;
    boolean wasPlaying = false;

    boolean isPrepared = false;

    /**
     * Sets the title and hint of each option view, then attaches listeners that receive this
     * activity. Empty strings would leave the layout's own text, because setTitle and setHint skip
     * empty input.
     */
    private void initCheckboxes() {

        loopCheckbox = (ESCheckboxView)findViewById(R.id.loopCheckbox);
        loopCheckbox.setTitle("循环播放");
        loopCheckbox.setHint("关闭后音乐仅播放一次");

        removeBgCheckbox = (ESCheckboxView) findViewById(R.id.removeBgCheckbox);
        removeBgCheckbox.setTitle("去除原有背景音乐");
        removeBgCheckbox.setHint("关闭后将保留原有背景音乐");

        loopCheckbox.setCheckChangeListener(new LoopCheckListener(this));
        removeBgCheckbox.setCheckChangeListener(new RemoveBgCheckListener(this));
    }

    private void initButtons() {

        findViewById(R.id.action_back).setOnClickListener(new BackClickListener(this));

        playButton = (ImageView) findViewById(R.id.playButton);
        // The play icon is tinted with colorPrimary through tintDrawable.
        Drawable drawable = tintDrawable(getResources().getDrawable(R.drawable.audio_play), ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        playButton.setImageDrawable(drawable);
        playButton.setOnClickListener(new PlayClickListener(this));
    }


    /**
     * DrawableCompat.wrap returns a wrapper so the tint list also applies on older API levels.
     * Callers must use the returned drawable, not the one passed in.
     */
    public Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // requestWindowFeature has to run before setContentView, because Android throws if a
        // feature is requested after content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_audio);

        videoView = (VideoView)findViewById(R.id.videoview);

        initCheckboxes();
        initButtons();

        // A missing or empty extra leaves videoPath null.
        String path = getIntent().getStringExtra("video_path");

        if(!TextUtils.isEmpty(path))
        {
            videoPath = path;

        }

        controlsView = findViewById(R.id.controlsView);

        initVideoPlayer();

        findViewById(R.id.confirmButton).setOnClickListener(new ConfirmClickListener(this));
    }


    private void initVideoPlayer() {
        videoView.setKeepScreenOn(true);
        videoView.setVideoPath(videoPath);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // prepare
        videoView.setOnPreparedListener(new VideoPreparedListener(this));

    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // The current position is read in milliseconds before the pause, so onResume can return to
        // the same frame.
        savedPosition = videoView.getCurrentPosition();
        if (videoView != null && videoView.canPause()){
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if(savedPosition != -1 && videoView != null)
        {
            // This restores the position saved in onPause, for example 12500 ms, once the activity
            // is visible again.
            videoView.seekTo(savedPosition);
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        if (videoView != null) {
            // initVideoPlayer runs again here so that, after stopPlayback in onStop, the source is
            // set anew when the activity returns. On first launch it runs right after the call in
            // onCreate.
            initVideoPlayer();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if(videoView != null)
            videoView.stopPlayback();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only a press toggles visibility, so moves and releases are ignored. Each press posts
        // another HideControlsTask 3000 ms later, and earlier ones are never removed.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean visible = controlsView.getVisibility() == View.VISIBLE;

            controlsView.setVisibility(visible ?
                    View.INVISIBLE : View.VISIBLE);
            controlsView.postDelayed(new HideControlsTask(this), 3000);
        }

        return super.onTouchEvent(event);
    }


}
