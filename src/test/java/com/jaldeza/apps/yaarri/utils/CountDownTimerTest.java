/*
 * Checks the app's CountDownTimer on Robolectric's paused main looper. Each tick records the whole
 * seconds left, and onFinish counts its calls. Time passes only through idleFor, so tick times are
 * exact.
 */
package com.jaldeza.apps.yaarri.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerTest {

    private final List<Long> seconds = new ArrayList<Long>();
    private int finished;

    private CountDownTimer timer(long millis) {
        return new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                seconds.add(millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                finished++;
            }
        };
    }

    @Test
    public void ticksEverySecondThenFinishesOnce() {
        // A 3000 ms timer with 1000 ms steps ticks with 3, 2 and 1 seconds left, then finishes
        // once. The extra idle time shows that nothing more follows.
        timer(3000).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList(3L, 2L, 1L), seconds);
        assertEquals(1, finished);
    }

    @Test
    public void cancelStopsTicksAndFinish() {
        CountDownTimer timer = timer(30000).start();
        // After 1500 ms only the ticks at 0 ms (30 s left) and 1000 ms (29 s left) have run. After
        // cancel, the next 60 s bring neither a tick nor a finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        timer.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(Arrays.asList(30L, 29L), seconds);
        assertEquals(0, finished);
    }
}
