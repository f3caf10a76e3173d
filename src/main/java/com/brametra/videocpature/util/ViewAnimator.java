package com.brametra.videocpature.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides the top bar in from and out to the top edge, and the bottom bar from and to the bottom
 * edge, each by its own height. Visibility is left to the caller.
 */
public class ViewAnimator {

    public static void animateTopIn(View view) {
        slide(view, -1f, 0f);
    }

    public static void animateTopOut(View view) {
        slide(view, 0f, -1f);
    }

    public static void animateBottomIn(View view) {
        slide(view, 1f, 0f);
    }

    public static void animateBottomOut(View view) {
        slide(view, 0f, 1f);
    }

    private static void slide(View view, float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(300);
        view.startAnimation(animation);
    }
}
