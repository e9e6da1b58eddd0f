/*
 * Shows and hides a view with a 250 ms animation. The two reveal methods need API 21 and report
 * through the caller's Animator listener. The compat methods fade the alpha through the view's own
 * animator and set visibility themselves.
 */
package com.TelraLin.util;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * The search box's open and close animations: a circular reveal from the bar's right end on API 21
 * and higher, a fade on older ones.
 */
public class AnimationHelper {

    private static final int DURATION = 250;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void animateOpen(View view, Animator.AnimatorListener listener) {
        // Centred at the middle of the right edge; the radius hypot(width, height) reaches every
        // corner: for 400 by 100 it is about 412, while the farthest corner is about 403 away.
        Animator reveal = ViewAnimationUtils.createCircularReveal(view, view.getWidth(), view.getHeight() / 2,
                0, (float) Math.hypot(view.getWidth(), view.getHeight()));
        // Made visible before the start, so the growing circle has content to show.
        view.setVisibility(View.VISIBLE);
        reveal.setDuration(DURATION);
        reveal.addListener(listener);
        reveal.start();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void animateClose(View view, Animator.AnimatorListener listener) {
        // Shrinks to radius 0 but never changes visibility; the listener's end callback is where
        // the caller hides the view.
        Animator hide = ViewAnimationUtils.createCircularReveal(view, view.getWidth(), view.getHeight() / 2,
                (float) Math.hypot(view.getWidth(), view.getHeight()), 0);
        hide.setDuration(DURATION);
        hide.addListener(listener);
        hide.start();
    }

    public static void animateOpenCompat(final View view) {
        // Starts from alpha 0, so the fade also runs when the view was already visible.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        // Clears any listener that an earlier animation left on the view's shared animator.
        view.animate().alpha(1f).setDuration(DURATION).setListener(null);
    }

    public static void animateCloseCompat(final View view) {
        view.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Hidden only when the fade ends, so afterwards the view takes no touches and no
                // space.
                view.setVisibility(View.GONE);
            }
        });
    }
}
