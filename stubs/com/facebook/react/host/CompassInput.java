/* Host stand-in (React Native's host side, for the start): the device input `!compass <deg>`, a
 * reading of the phone's rotation vector sensor lying flat with its top towards the given
 * heading (degrees clockwise from north), sent to the app's sensor listeners. */
package com.facebook.react.host;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import org.robolectric.shadows.SensorEventBuilder;

final class CompassInput {
    private CompassInput() {
    }

    static void compass(Host host, String args) {
        double heading = Math.toRadians(Double.parseDouble(args.trim()));
        SensorManager sensors = host.app().getSystemService(SensorManager.class);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor == null) {
            throw new Host.BadLine("the device has no rotation vector sensor");
        }
        // a turn of -heading about the z axis (up out of the screen) as a unit quaternion's x, y, z, w
        float[] values = {0f, 0f, (float) Math.sin(-heading / 2), (float) Math.cos(-heading / 2)};
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }
}
