/*
 * Watches a parked car for movement and raises an alarm. onCreate needs a selected car; it marks
 * that car "active" and builds a location client. onStartCommand loads the baseline readings that
 * AccelerometerService stored, registers the accelerometer and connects the client. Every fifth
 * reading is compared with the baseline, and a change above 0.4 on any axis sends a badge push,
 * calls the user's phone and sets the car to "alarm", followed by a 30-second lockout. While
 * connected, each location fix is written to the car's record. onDestroy sets the car back to
 * "inactive" and releases the listeners.
 */
package mitaza.pro.caralarm.watchdogservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;

import mitaza.pro.caralarm.util.AlarmHelper;
import mitaza.pro.caralarm.util.CallHelper;
import mitaza.pro.caralarm.util.Logger;
import mitaza.pro.caralarm.util.Preferences;
import mitaza.pro.caralarm.util.PushNotifications;
import mitaza.pro.caralarm.dialogs.ProfileFragment;
import mitaza.pro.caralarm.model.CarModel;
import mitaza.pro.caralarm.model.LocationModel;
import mitaza.pro.caralarm.model.SensorValuesModel;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class WatchdogService extends Service implements SensorEventListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener{

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private SensorValuesModel baselineValues;

    private DatabaseReference databaseReference;
    /**
     * The flag is static, so it is shared by every instance of the service. It is true during the
     * 30-second lockout and is cleared by onStartCommand, by onDestroy and by the delayed
     * runnable.
     */
    public static boolean alarmActive = false;

    protected GoogleApiClient googleApiClient;
    protected LocationRequest locationRequest;
    /**
     * Handler() binds to the Looper of the thread that creates the service, which is the main
     * thread, so the lockout reset runs there.
     */
    final Handler handler = new Handler();

    /**
     * A null context gives null and not an intent, so callers must check the result.
     */
    public static Intent createIntent(Context context) {
        if (context == null) {
            return null;
        }

        return new Intent(context, WatchdogService.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.logInfo("onCreate");

        databaseReference = FirebaseDatabase.getInstance().getReference();

        // Without a selected car, the service stops before the client is built. googleApiClient
        // then stays null, and onStartCommand and onDestroy test for that.
        CarModel selectedCar = Preferences.getSelectedCar();
        if (selectedCar == null) {
            ProfileFragment.dismissWatchdogDialog();
            stopSelf();
            return;
        }

        AlarmHelper.updateCarStatus(selectedCar, "active");

        buildGoogleApiClient();
    }

    @Override
    public void onDestroy() {

        // The selected car is read again here, so if it has been cleared since onCreate, no status
        // change is made.
        CarModel selectedCar = Preferences.getSelectedCar();
        if (selectedCar != null) {
            AlarmHelper.updateCarStatus(selectedCar, "inactive");
        }

        super.onDestroy();

        alarmActive = false;

        Logger.logInfo("onDestroy");

        // Without a selected car onCreate built no client and nothing was started.
        if (googleApiClient == null) {
            return;
        }
        // Updates were requested only once connected; removing them needs a connected client.
        if (googleApiClient.isConnected()) {
            stopLocationUpdates();
        }
        googleApiClient.disconnect();

        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // check sensor type
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            // assign directions
            float[] values = event.values.clone();

            checkMovement(values);
        }
    }

    /**
     * Counts readings between checks, so only every fifth reading is compared with the baseline.
     */
    int sampleCount = 0;

    private void checkMovement(float[] values) {

        sampleCount++;
        // Readings 1 to 4 return early; the fifth goes on and sets the count back to 0.
        if(sampleCount != 5) {
            return;

        }
        sampleCount=0;

        float x = values[0];
        float y = values[1];
        float z = values[2];

        DecimalFormat df = new DecimalFormat("#.##");
        // Rounding affects only the log; for example, 9.801 is logged as "9.81".
        df.setRoundingMode(RoundingMode.CEILING);

        Logger.logInfo("onSensorChanged x = " + df.format(x) + " y = " + df.format(y) + " z = " + df.format
                (z));

        // Example: with a baseline x of 0.10, a reading of 0.55 gives a delta of 0.45, which is
        // above 0.4 and raises the alarm; a reading of 0.45 gives 0.35 and raises nothing.
        float deltaX = (float) Math.abs(x - baselineValues.getX());
        float deltaY = (float) Math.abs(y - baselineValues.getY());
        float deltaZ = (float) Math.abs(z - baselineValues.getZ());

        // A change on any single axis is enough to trigger the alarm.
        if (deltaX > 0.4f || deltaY > 0.4f || deltaZ > 0.4f) {
            Logger.logInfo("ALARM");
            triggerAlarm();
        }
    }

    private void pushLocation(Location location) {

        LocationModel locationModel = new LocationModel(location.getLatitude(), location.getLongitude());

        // This one-shot read of the root only logs success or cancellation; the location write
        // below does not wait for it.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Logger.logInfo("onDataChange");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.logInfo("onCancelled " + databaseError.toString());
            }
        });

        CarModel selectedCar = Preferences.getSelectedCar();
        if (selectedCar == null) {
            ProfileFragment.dismissWatchdogDialog();
            stopSelf();
            return;
        }

        // Each fix overwrites the previous one, so only the latest location is kept.
        databaseReference.child("cars").child(selectedCar.getCarId()).child("location").setValue(locationModel);
    }

    private void triggerAlarm() {
        Logger.logInfo("Send alarm");

        // During the lockout, further movement only logs "Send alarm". The badge push and the
        // phone call happen before the selected-car check.
        if (!alarmActive) {
            sendBadgeUpdate();
            callUserPhone();

            CarModel selectedCar = Preferences.getSelectedCar();

            if (selectedCar == null) {
                ProfileFragment.dismissWatchdogDialog();
                stopSelf();
                return;
            }


            AlarmHelper.updateCarStatus(selectedCar, "alarm");

            alarmActive = true;

            // allow the next alarm after 30 seconds
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    alarmActive = false;

                }
            }, 30000L);
        }

    }

    private void sendBadgeUpdate() {
        PushNotifications.sendBadgeUpdate();
    }

    private void callUserPhone() {
        Context context = getApplicationContext();

        CallHelper.callUserPhone(context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logInfo("onStartCommand");

        // The static flag could still be set by an earlier instance, so it is cleared on every
        // start command.
        alarmActive = false;

        // onCreate found no selected car and is stopping the service: nothing to start.
        if (googleApiClient == null) {
            return START_NOT_STICKY;
        }

        if (!googleApiClient.isConnected() || !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }

        // The baseline is the average that AccelerometerService stores just before it starts this
        // service, and it is read again on each start command.
        baselineValues = Preferences.getNormalSensorValues();
        // initialize your android devices sensor capabilities
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // start measurement
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        // START_STICKY lets the system recreate the service after it is killed; the intent is not
        // read here.
        return START_STICKY;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Logger.logInfo("onAccuracyChanged:" + accuracy);
    }

    /**
     * Only builds the client and the location request; the connection starts in onStartCommand.
     */
    protected synchronized void buildGoogleApiClient() {

        Logger.logInfo("buildGoogleApiClient");

        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        createLocationRequest();

    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.logInfo("onConnectionSuspended");
        // Reconnecting brings a fresh onConnected callback, which requests location updates again.
        googleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger.logInfo("onLocationChanged lat:" + location.getLatitude() + ", lng:" + location.getLongitude());

        pushLocation(location);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.logInfo("onConnected");
        // Updates are requested only after a connection, since the fused location API needs a
        // connected client.
        startLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.logInfo("onConnectionFailed = " + connectionResult.getErrorCode());
    }

    protected void createLocationRequest() {
        Logger.logInfo("createLocationRequest");
        locationRequest = new LocationRequest();
        // Fixes are wanted every 10 seconds, and fixes arriving as often as every 5 seconds are
        // accepted.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void startLocationUpdates() {

        Logger.logInfo("startLocationUpdates");

        // Either location permission is enough; with neither, no updates are requested and no
        // location is ever written.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    protected void stopLocationUpdates() {

        Logger.logInfo("stopLocationUpdates");

        // Reached from onDestroy only when the client is connected.
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }

}
