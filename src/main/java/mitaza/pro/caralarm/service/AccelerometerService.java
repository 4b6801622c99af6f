package mitaza.pro.caralarm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import mitaza.pro.caralarm.dialogs.WatchdogDialog;
import mitaza.pro.caralarm.util.Logger;
import mitaza.pro.caralarm.util.Preferences;
import mitaza.pro.caralarm.model.SensorValuesModel;
import mitaza.pro.caralarm.watchdogservice.WatchdogService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects accelerometer readings for about five seconds, saves their average as the resting
 * baseline, then starts WatchdogService and stops itself.
 */
public class AccelerometerService extends Service implements SensorEventListener {

	private boolean started = false;
	private SensorManager sensorManager;
	private Sensor sensor;
	private List<SensorValuesModel> sensorValues;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Logger.logInfo("onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Logger.logInfo("onDestroy");

		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		Logger.logInfo("onSensorChanged");

		// check sensor type
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			// assign directions
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			Logger.logInfo("onSensorChanged x:" + x + " y:" + y + " z:" + z);

			SensorValuesModel sensorModel = new SensorValuesModel(x, y, z);
			sensorValues.add(sensorModel);
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		Logger.logInfo("onAccuracyChanged:" + accuracy);
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.logInfo("onStartCommand Accelerometer");

		// A fresh list on each start, so a restarted service averages only readings from its own
		// collection window. Synchronized: readings arrive on the main thread while the timer
		// thread copies the list.
		sensorValues = Collections.synchronizedList(new ArrayList<SensorValuesModel>());

		// initialize your android devices sensor capabilities
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// start measurement
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);

		startCollectionTimer();

		// START_STICKY: if the system kills the service it is recreated, and the whole collection
		// runs again.
		return START_STICKY;
	}


	int elapsedSeconds = 0;

	// After five seconds of readings, stores their average as the baseline and starts the watchdog
	private void startCollectionTimer() {

		final long startTime = System.currentTimeMillis();
		final int[] seconds = {0};

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				while (seconds[0] < 5) {
					try {
						// Whole seconds since start. The cast applies to the millisecond
						// difference before dividing, so 4999 ms gives 4 and 5300 ms gives 5.
						seconds[0] = (int) (System.currentTimeMillis() - startTime) / 1000;
						// The loop exits once seconds reaches 5, and that pass stops the service. The
						// baseline is stored and the watchdog started only when at least one reading
						// has arrived.
						if (seconds[0] >= 5) {
							Logger.logInfo("seconds = " + seconds[0]);
							if (!sensorValues.isEmpty()) {


								SensorValuesModel averageReadings = WatchdogDialog.averageReadings(new ArrayList<>(sensorValues));

								Preferences.setNormalSensorValues(averageReadings);

								Context applicationContext = getApplicationContext();

								Intent intent = WatchdogService.createIntent(applicationContext);
								applicationContext.startService(intent);

							}
							stopSelf();
						}
						Thread.sleep(500);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		t.start();
	}


}
