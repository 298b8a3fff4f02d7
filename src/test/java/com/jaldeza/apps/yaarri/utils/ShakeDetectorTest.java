/*
 * Drives ShakeDetector with synthetic accelerometer events through Robolectric's SensorManager
 * shadow. setUp registers an accelerometer, and readings pushes z-axis values with advancing
 * timestamps. The test checks that the listener fires only once readings exceed
 * ACCELERATION_THRESHOLD, and that stop unregisters the detector.
 */
package com.jaldeza.apps.yaarri.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private int shakes;
    /**
     * Sensor timestamp in nanoseconds, kept across readings calls so events stay in increasing
     * order.
     */
    private long time;

    @Before
    public void setUp() {
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
    }

    /** Sends readings 20 ms apart for the given time, each with this acceleration along z. */
    private void readings(float z, int millis) {
        // Sends millis / 20 events, e.g. 2000 ms gives 100 events; a remainder under 20 ms sends
        // nothing.
        for (int i = 0; i < millis / 20; i++) {
            // 20 ms written in nanoseconds.
            time += 20000000L;
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(time).setValues(new float[]{0f, 0f, z}).build());
        }
    }

    @Test
    public void onlyAShakeAboveTheThresholdIsHeard() {
        ShakeDetector detector = new ShakeDetector(new ShakeDetector.Listener() {
            @Override
            public void hearShake() {
                shakes++;
            }
        });
        detector.start(sensorManager);

        // Two seconds at resting gravity, then one second just under the threshold, must not count
        // as a shake.
        readings(SensorManager.GRAVITY_EARTH, 2000);
        readings(ShakeDetector.ACCELERATION_THRESHOLD - 0.5f, 1000);
        assertEquals(0, shakes);

        // Half a second above the threshold (25 events) must give exactly one shake, not one per
        // event.
        readings(ShakeDetector.ACCELERATION_THRESHOLD + 5f, 500);
        assertEquals(1, shakes);

        detector.stop();
        // After stop the detector must no longer be a registered listener.
        assertFalse(shadowOf(sensorManager).hasListener(detector));
    }
}
