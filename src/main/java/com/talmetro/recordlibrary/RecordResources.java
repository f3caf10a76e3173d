package com.talmetro.recordlibrary;

import com.talmetro.screenrecord.R;

/**
 * The record library's index of the app resources that its services show.
 */
public class RecordResources {

    public static class DrawableResources {
        public static final int ic_launcher = R.drawable.ic_launcher;
    }

    public static class StringResources {
        public static final int action_about = R.string.action_about;
        public static final int n_title = R.string.n_title;
        public static final int n_btn = R.string.n_btn;
        public static final int start_tips = R.string.start_tips;
        public static final int ss_title = R.string.ss_title;
        public static final int ss_btn = R.string.ss_btn;
        public static final int save_screen_tip = R.string.save_screen_tip;
    }
}
