/*
 * Converts a length in dp to pixels by scaling it by the screen's densityDpi relative to the 160
 * dpi baseline.
 */
package com.brametra.videocpature;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * des:屏幕工具类
 */
public class DensityUtils {
    public static float dpToPx(float dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return dp * (displayMetrics.densityDpi / 160f);
    }
}
