package com.TelraLin.ui.activity;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until the stand-in's replies have brought the screen to a state. */
final class ScreenWait {

    private ScreenWait() {
    }

    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("the screen did not get there", done.call());
    }

    /**
     * Frames wait until a test draws: the spinner's endless indeterminate animation would otherwise
     * ask for a new frame at every frame and keep the main looper busy for ever.
     */
    static void stillFrames() {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }
}
