/*
 * Turns raw accelerometer events into shake callbacks. start registers the detector with the
 * SensorManager, and each onSensorChanged appends a timestamped flag to a sliding window and tests
 * that window. stop unregisters the detector and empties the window. The sensorManager and
 * accelerometer fields are both set or both null, which is how start and stop tell whether it is
 * listening.
 */
package com.jaldeza.apps.yaarri.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayDeque;

/**
 * Listens to the accelerometer and calls {@link Listener#hearShake()} when the phone is shaken: within
 * the last half second at least three quarters of the readings (and at least four, spread over a
 * quarter second or more) are above {@link #ACCELERATION_THRESHOLD}. Gravity alone (9.8 m/s²) is
 * below the threshold, so a phone lying still or carried normally does not count.
 */
public class ShakeDetector implements SensorEventListener {

    public interface Listener {
        void hearShake();
    }

    /**
     * Acceleration in m/s², gravity included, above which a reading counts as shaking (about 1.3 g).
     */
    static final float ACCELERATION_THRESHOLD = 13f;
    private static final long WINDOW_NS = 500000000L;
    private static final long MIN_SPAN_NS = 250000000L;
    private static final int MIN_SAMPLES = 4;

    private final Listener listener;
    /**
     * Each entry is {event timestamp in nanoseconds, 1 if above the threshold else 0}, kept oldest
     * first.
     */
    private final ArrayDeque<long[]> samples = new ArrayDeque<long[]>();
    private SensorManager sensorManager;
    private Sensor accelerometer;

    public ShakeDetector(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts listening. Returns false if the device has no accelerometer.
     */
    public boolean start(SensorManager sensorManager) {
        // When it is already listening, a second start neither asks for the sensor nor registers
        // again.
        if (accelerometer != null) {
            return true;
        }
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            this.sensorManager = sensorManager;
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        return accelerometer != null;
    }

    public void stop() {
        if (accelerometer != null) {
            sensorManager.unregisterListener(this, accelerometer);
            sensorManager = null;
            accelerometer = null;
            samples.clear();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Comparing squared magnitudes avoids a square root. 13 squared is 169, while a phone at
        // rest reads about 9.8 on one axis, which squares to about 96, so the reading stays false.
        boolean accelerating = x * x + y * y + z * z > ACCELERATION_THRESHOLD * ACCELERATION_THRESHOLD;
        long now = event.timestamp;

        samples.addLast(new long[]{now, accelerating ? 1 : 0});
        // The newest entry is always kept, so peekFirst below is never null, even after a gap
        // longer than the window.
        while (samples.size() > 1 && now - samples.peekFirst()[0] > WINDOW_NS) {
            samples.removeFirst();
        }

        int shaking = 0;
        for (long[] sample : samples) {
            shaking += sample[1];
        }
        long span = now - samples.peekFirst()[0];
        // With six samples, five shaking gives 20 >= 18 and fires, while four shaking gives 16 <
        // 18 and does not.
        if (samples.size() >= MIN_SAMPLES && span >= MIN_SPAN_NS && shaking * 4 >= samples.size() * 3) {
            // Start over, so one shake is reported once.
            samples.clear();
            listener.hearShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
