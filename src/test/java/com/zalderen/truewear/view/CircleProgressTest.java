/*
 * Checks that CircleProgress and CircleProgressRed end at the value set last when a new value
 * replaces an animation that is still running.
 */
package com.zalderen.truewear.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CircleProgressTest {

    @Test
    public void aNewValueReplacesTheRunningAnimation() {
        CircleProgress ring = new CircleProgress(RuntimeEnvironment.getApplication(), null);
        ring.setValue(80);          // over the default 1000 ms
        ring.setAnimTime(100);
        ring.setValue(20);
        // 1200 ms outlasts the first animation's 1000 ms, so any leftover run of it has finished,
        // and the value must still be 20.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(20, ring.getValue(), 0.01);

        // The same sequence is run on the red variant.
        CircleProgressRed red = new CircleProgressRed(RuntimeEnvironment.getApplication(), null);
        red.setValue(80);
        red.setAnimTime(100);
        red.setValue(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(20, red.getValue(), 0.01);
    }
}
