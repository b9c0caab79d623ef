/*
 * Watches the accelerometer and reports a shake once movement first becomes fast and then settles.
 * The constructor registers the listener at once. Each reading that arrives at least 70 ms after
 * the last accepted one is compared with the stored previous values; a high speed sets
 * shakeDetected, and a later low speed clears it and calls the listener. The Vibrator fetched at
 * registration is used only by vibrate.
 */
package com.wellelor.input_sogou.utlis;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

public class ShakeDetector implements SensorEventListener {
    /**
     * Readings closer together than this are dropped, and lastUpdateTime is not advanced for them.
     */
    public static final int MIN_INTERVAL_MS = 70;
    public static final int SHAKE_THRESHOLD = 3000;
    public static final int STOP_THRESHOLD = 30;
    public boolean shakeDetected = false;
    public float lastX, lastY, lastZ;
    public long lastUpdateTime;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public Context context;
    public Vibrator vibrator;

    public ShakeDetector(Context context) {
        this.context = context;
        registerSensors();
    }

    /**
     * 判断是否两个轴或以上达到晃动条件
     */

    public final boolean isShakeOnTwoAxes(Float x, Float y, Float z) {
        // True when at least two of the three values exceed 10; for example (12, 11, 0) is true
        // and (12, 5, 3) is false.
        if ((x > 10 && y > 10) || (x > 10 && z > 10) || (y > 10 && z > 10))
            return true;
        return false;
    }

    public OnShakeListener listener;

    public interface OnShakeListener {
        void onShake();
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    public void registerSensors() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // Without an accelerometer nothing is registered and onSensorChanged is never called.
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregisterSensors() {
        // Relies on registerSensors having set sensorManager, which the constructor does.
        sensorManager.unregisterListener(this);
    }

    // 振动设备
    public void vibrate() {
        vibrator.vibrate(500);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long curTime = System.currentTimeMillis();
        long diffTime = curTime - lastUpdateTime;
        if (diffTime < MIN_INTERVAL_MS) {
            return;
        } else {
            lastUpdateTime = curTime;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;
            lastX = x;
            lastY = y;
            lastZ = z;
            // Speed is the change in acceleration divided by the elapsed milliseconds and scaled
            // by 10000. A change of magnitude 3 over 100 ms gives 3/100*10000 = 300, so reaching
            // 3000 needs a change of 30 in 100 ms, and falling to 30 needs less than 0.3.
            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / diffTime * 10000;
            // 达到速度阀值，发出提示
            if (speed >= SHAKE_THRESHOLD) {
                shakeDetected = true;
            }
            // Firing waits until the motion stops. If no listener is set, the flag is still
            // cleared, so that shake is never reported later.
            if (speed <= STOP_THRESHOLD && shakeDetected) {
                shakeDetected = false;
                if (listener != null) {
                    listener.onShake();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
