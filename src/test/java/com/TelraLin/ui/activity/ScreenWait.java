package com.TelraLin.ui.activity;

import android.os.Looper;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until the stand-in's replies have brought the screen to a state. */
final class ScreenWait {

    private ScreenWait() {
    }

    static void until(Callable<Boolean> done) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 2000; i++) {
            main.idle();
            if (done.call()) {
                return;
            }
            if (ShadowChoreographer.isPaused()) {
                // One frame: its traversal lifts the sync barrier a layout request put on the queue,
                // which holds back every reply posted after it until the frame runs.
                main.idleFor(ShadowChoreographer.getFrameDelay());
            }
            Thread.sleep(10);
        }
        assertTrue("the screen did not get there", done.call());
    }

    /**
     * Frames run only when until() moves the clock on by one frame: the spinner's endless
     * indeterminate animation would otherwise ask for a new frame at every frame and keep the main
     * looper busy for ever. Call it in @Before (Robolectric unpauses frames after each test).
     */
    static void stillFrames() {
        ShadowChoreographer.setPaused(true);
    }
}
