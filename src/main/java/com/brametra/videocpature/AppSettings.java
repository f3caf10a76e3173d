/*
 * Reads the app's recording options from the default shared preferences. Each getter looks up its
 * key through a string resource and turns the stored value into what the recorder uses. A single
 * instance is created on the first getInstance call and holds the context passed then; later calls
 * return it and ignore their argument. When that context is null, each getter falls back to a
 * fixed value instead of reading preferences.
 */
package com.brametra.videocpature;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;

import com.talmetro.screenrecord.R;

public class AppSettings {

    private static AppSettings instance;

    private Context context;

    private AppSettings(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation: the outer test skips the lock once the instance is set, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings(context);
                }
            }
        }
        return instance;
    }

    public boolean isRecordAudio() {
        // With no context this returns true, while the stored default is false.
        return context != null ? PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getResources().getString(R.string.record_audio_key), false) : true;
    }

    public int getVideoWidth() {
        String value = "";
        if (context != null) {
            value = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getResources().getString(R.string.video_dimension_key), "");
        }
        if (!TextUtils.isEmpty(value)) {
            // The value is stored as "W x H", as SettingsFragment writes it. For example, "540 x
            // 960" splits on 'x' into "540 " and " 960", and the trimmed first part gives 540; 0
            // means nothing is stored.
            String[] pairs = value.split("x");
            if (pairs != null && pairs.length > 0) {
                return Integer.valueOf(pairs[0].trim());
            }
        }
        return 0;
    }

    public int getVideoHeight() {
        String value = "";
        if (context != null) {
            value = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getResources().getString(R.string.video_dimension_key), "");
        }
        if (!TextUtils.isEmpty(value)) {
            String[] pairs = value.split("x");
            if (pairs != null && pairs.length > 0) {
                // The second part of the same split gives the height, e.g. 960 for "540 x 960".
                return Integer.valueOf(pairs[1].trim());
            }
        }
        return 0;
    }

    public boolean isRecordMode() {
        return context != null ? PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getResources().getString(R.string.record_mode_key), false) : false;
    }

    public boolean isVibrate() {
        return context != null ? PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getResources().getString(R.string.vibrate_key), false) : false;
    }

    public int getVideoBitrate() {
        // 6,000,000 is the fallback for no context, no stored value or an unknown label, and also
        // the rate for the medium-high label. SettingsFragment relies on that value to preset its
        // choice.
        int rate = 6 * 1000000;
        if (context != null) {
            String value = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getResources().getString(R.string.video_quality_key), "");
            if (!TextUtils.isEmpty(value)) {
                if (value.equals(context.getResources().getString(R.string.quality_high))) {
                    rate = 3000000;
                } else if (value.equals(context.getResources().getString(R.string.quality_medium))) {
                    rate = 1500000;
                } else if (value.equals(context.getResources().getString(R.string.quality_low))) {
                    rate = 600000;
                } else if (value.equals(context.getResources().getString(R.string.quality_medium_high))) {
                    rate = 6 * 1000000;
                } else if (value.equals(context.getResources().getString(R.string.quality_super_high))) {
                    rate = 12*1000000;
                }
            }
        }
        return rate;
    }

    public boolean isInnerPlayer() {
        // Unlike the other flags, this one defaults to true, both when stored and without a
        // context.
        return context != null ? PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getResources().getString(R.string.inner_player_key), true) : true;
    }
}
