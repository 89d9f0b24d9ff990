/*
 * Detects shakes from the accelerometer. start registers this object with the SensorManager and
 * stop unregisters it. Each sensor event whose total acceleration exceeds SHAKE_THRESHOLD times
 * gravity calls onShake on the listener set through setOnShakeListener. Each such event fires on
 * its own, so one long shake can call onShake several times.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：start后监听加速度传感器，加速度超过重力的两倍即算摇了一次，通知OnShakeListener；stop停止监听。
 */
public class ShakeListener implements SensorEventListener {
	/** 触发摇一摇的加速度（以重力为单位） */
	private static final float SHAKE_THRESHOLD = 2.0f;
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private boolean started = false;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The started flag blocks registering twice. If the device has no accelerometer or
		// registration fails, started stays false and start can be called again.
		if (sensor != null && !started)
			started = sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		// Unregisters this listener from all sensors and resets the flag, so a later start
		// registers again.
		sensorManager.unregisterListener(this);
		started = false;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings are scaled to multiples of gravity, and they still include gravity itself. A
		// phone at rest reads about (0, 0, 9.81), which gives a magnitude of about 1.0.
		float x = event.values[0] / SensorManager.GRAVITY_EARTH;
		float y = event.values[1] / SensorManager.GRAVITY_EARTH;
		float z = event.values[2] / SensorManager.GRAVITY_EARTH;
		// For example, (15, 10, 9.81) scales to about (1.53, 1.02, 1.0), and sqrt(2.34 + 1.04 +
		// 1.0) is about 2.09. That is above 2.0, so onShake fires.
		if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD
				&& onShakeListener != null)
			onShakeListener.onShake();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
