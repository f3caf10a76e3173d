package com.brametra.videocpature.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Enters and leaves full screen by setting the window's full-screen flag, which hides the status
 * bar.
 */
public class ScreenModeHelper {

    public static void enterFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void exitFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
