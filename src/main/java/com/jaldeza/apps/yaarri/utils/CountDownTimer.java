/*
 * Drives the countdown with one self-reposting Handler message. start() posts it immediately, and
 * each handling computes the time left from the stored deadline, then either calls onFinish or
 * calls onTick and reposts. All timing uses elapsedRealtime, so changes to the wall clock never
 * shift the countdown.
 */
package com.jaldeza.apps.yaarri.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * A countdown with the API of android.os.CountDownTimer: onTick every interval until the time is
 * up, then onFinish. Callbacks run on the thread that created the timer (it needs a Looper).
 */
public abstract class CountDownTimer {

    private static final int MSG = 1;

    /**
     * Fixed at construction, so start() can reuse them for a restart.
     */
    private final long mMillisInFuture;
    private final long mCountdownInterval;
    /**
     * An absolute deadline on the elapsedRealtime clock. Each tick derives the time left from it
     * instead of counting intervals, so delays do not accumulate.
     */
    private long mStopTimeInFuture;
    private boolean mCancelled = false;

    /**
     * Bound to the creating thread's Looper, or to the main Looper when that thread has none.
     */
    private final Handler mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                // Drops a message posted after cancel. This happens when onTick itself calls
                // cancel before the repost below.
                if (mCancelled) {
                    return;
                }
                long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                    return;
                }
                long tickStart = SystemClock.elapsedRealtime();
                onTick(millisLeft);
                long tickDuration = SystemClock.elapsedRealtime() - tickStart;
                long delay;
                if (millisLeft < mCountdownInterval) {
                    // The last tick: wait only for what is left, minus the time onTick took.
                    delay = millisLeft - tickDuration;
                } else {
                    // For example, with an interval of 1000 and an onTick that took 2500, the
                    // delay starts at -1500, becomes -500 and then 500.
                    delay = mCountdownInterval - tickDuration;
                    // A tick that took longer than the interval skips to the next interval.
                    while (delay < 0) {
                        delay += mCountdownInterval;
                    }
                }
                // The max keeps the last-tick delay from going negative when onTick ran longer
                // than the time left.
                sendMessageDelayed(obtainMessage(MSG), Math.max(delay, 0));
            }
        }
    };

    /**
     * @param millisInFuture    time until onFinish, in ms
     * @param countDownInterval time between onTick calls, in ms
     */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * Stops the countdown; neither onTick nor onFinish is called afterwards.
     */
    public final synchronized void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    /**
     * Starts (or restarts) the countdown.
     */
    public final synchronized CountDownTimer start() {
        mCancelled = false;
        // Clearing pending messages first stops a restart from running two chains of ticks at
        // once.
        mHandler.removeMessages(MSG);
        // A zero or negative duration finishes at once, inside start, without any tick.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    /**
     * Called every countdown interval with the time left, in ms.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Called once when the time is up.
     */
    public abstract void onFinish();
}
