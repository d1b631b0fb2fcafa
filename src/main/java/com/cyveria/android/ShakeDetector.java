package com.cyveria.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * This class is used to inspect if user has shaked the device, it
 * is used to launch testing section.
 * 
 */
final class ShakeDetector implements SensorEventListener {

	/**
	 * Contains [SensorManager] instance of the device.
	 */
	private static SensorManager sensorManager;
	
	/**
	 * Contains [Context] value of the currently opened activity.
	 */
	private static Context context;
	
	/**
	 * Contains flag for [ShakeDetector]'s registered state.
	 */
	private static boolean registered = false;
	
	/**
	 * Contains XYZ accelerometer values of the last sample taken
	 * from the device.
	 */
	private static float lastX = -1.0f, lastY = -1.0f, lastZ = -1.0f;
	
	/**
	 * Contains time instances of last sample, trigger and shake.
	 */
	private static long lastSampleTime, lastTriggerTime, lastShakeTime;
	
	/**
	 * Contains current shake count instance.
	 */
	private static int shakeCount = 0;
	
	/**
	 * Contains [ShakeDetector] singleton instance.
	 */
	private static ShakeDetector instance = new ShakeDetector();

	/**
	 * Method to register [ShakeDetector]'s receiver to start receiving
	 * sensor notifications from the device.
	 * 
	 * @param context [Context] instance of the currently opened activity.
	 */
	protected static void register(Context context) {
		// Each call overwrites the stored context and manager. Exceptions are swallowed, so a
		// failed call leaves registered as it was.
		try {
			ShakeDetector.context = context;
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			if(sensorManager != null) {
				// If registration fails, for example when the device has no accelerometer, the
				// listener is removed again and registered is not set.
				if(!sensorManager.registerListener(
						instance, 
						sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
						SensorManager.SENSOR_DELAY_GAME) && sensorManager != null)
					sensorManager.unregisterListener(instance);
				else
					registered = true;
			}
		} catch (Exception ignore) {}
	}
	
	/**
	 * Returns the current state of [ShakeDetector] receiver.
	 * 
	 * @return Returns true if registered, else false.
	 */
	public static boolean isRegistered() {
		return registered;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {}
	
	/**
	 * Raised on sensor value changes; counts the shakes of the device.
	 * 
	 * @param event [SensorEvent] control event instance.
	 */
	@Override
	public final void onSensorChanged(SensorEvent event) {
		try {
			if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				long currentTime = System.currentTimeMillis();
				// A gap over 500 ms since the last strong movement restarts the count, so the
				// movements must come in quick succession.
				if((currentTime - lastTriggerTime) > 500)
					shakeCount = 0;

				// Samples are taken at most every 100 ms. Faster events are ignored and leave the
				// last values untouched.
				if((currentTime - lastSampleTime) > 100) {
					long diffTime = (currentTime - lastSampleTime);
					// Compares the sum of the three axes with the previous sum. Example: a change
					// of 10 over 120 ms gives 10 / 120 * 10000 ≈ 833, above 800. The first sample
					// has lastSampleTime 0, so diffTime is huge and speed is near 0.
					float speed = Math.abs(event.values[0] + event.values[1] + event.values[2] - lastX - lastY - lastZ) / diffTime * 10000;
					if (speed > 800) { // Change this value to change the shake level to detect
						// A shake fires at the fifth strong movement, and at most once per 1000
						// ms.
						if (++shakeCount >= 5 && (currentTime - lastShakeTime) > 1000) { // Change this value to change the shake count to detect
							lastShakeTime = currentTime;
							shakeCount = 0;
							if(SdkUtils.debugMode)
								CampaignLauncher.registerDebug();
							else {
								// Outside debug mode one shake ends detection. register must be
								// called again to detect another.
								try {
									if(sensorManager != null) {
										sensorManager.unregisterListener(instance);
										sensorManager = null;
										registered = false;
									}
								} catch (Exception ignore) {}
							}
						}
						lastTriggerTime = currentTime;
					}
					lastSampleTime = currentTime;
					lastX = event.values[0];
					lastY = event.values[1];
					lastZ = event.values[2];
				}
			}
		} catch (Exception ignore) {}
	}
}
