/*
 * Tests the car-guarding flow on the phone under Robolectric, with a shadow accelerometer
 * registered in setup and the signed-in user's car c1 bound to this device. Each test feeds
 * readings through sense() and still(), moves the looper clock with idle() and idleFor(), and then
 * checks c1's stored status, values read back from the store, started services and activities, and
 * dialog texts. The tests rely on the helpers inherited from CarJobTestCase (signIn, seedCar,
 * status, read, set, screen, start, click, dialogText). Permission answers are played through
 * answerPermission(), which needs a request to be pending.
 */
package mitaza.pro.caralarm;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.quickblox.core.server.InMemoryServer;
import com.quickblox.users.model.QBUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import mitaza.pro.caralarm.activity.MainActivity;
import mitaza.pro.caralarm.dialogs.WatchdogDialog;
import mitaza.pro.caralarm.model.*;
import mitaza.pro.caralarm.service.AccelerometerService;
import mitaza.pro.caralarm.util.Preferences;
import mitaza.pro.caralarm.watchdogservice.WatchdogService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 4 of issue 6: the watchdog dialog, WatchdogService and AccelerometerService. */
public class WatchdogJobTest extends CarJobTestCase {

    /**
     * The sensor that every event from sense() claims to come from, so only listeners registered
     * for the accelerometer type see the readings.
     */
    private Sensor accelerometer;
    private String uid;

    @Before
    public void phoneInTheCar() {
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors()).addSensor(accelerometer);
        // GPS starts on; the gps-off test switches it off again before opening the screen.
        gps(true);
        MainActivity.displayMode = MainActivity.MainScreen.STANDARD;
        uid = signIn();
        // c1 starts inactive and belongs to this user on this device, so the watchdog button has a
        // car to arm.
        seedCar("c1", "Van", "inactive", uid, thisDevice());
    }

    @Test
    public void watchDogButtonAsksPermissionsCountsDownAndStartsTheService() {
        ActivityController<MainActivity> screen = screen(MainActivity.class, null);
        MainActivity main = screen.get();
        // On opening, the screen asks for location first and then for calls; denying both leaves
        // the car unarmed.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, answerPermission(main, false));
        assertEquals(Manifest.permission.CALL_PHONE, answerPermission(main, false));
        // A tap asks again, now in the order calls then location; only after both are granted does
        // c1 turn "active" and the countdown show 15.
        click(main, R.id.btn_watch_dog);
        assertEquals(Manifest.permission.CALL_PHONE, answerPermission(main, true));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, answerPermission(main, true));
        assertEquals("active", status("c1"));
        assertEquals("15", dialogText(R.id.tv_timer));

        // Ten of the fifteen countdown seconds pass, then two readings arrive, and six more
        // seconds end the countdown (16 s in all).
        idleFor(10000);
        sense(1, 2, 3);
        sense(3, 4, 5);
        idleFor(6000);
        // The baseline is the mean of the two readings: x = (1 + 3) / 2 = 2 and z = (3 + 5) / 2 =
        // 4.
        SensorValuesModel baseline = Preferences.getNormalSensorValues();
        assertEquals(2, baseline.getX(), 0.001);
        assertEquals(4, baseline.getZ(), 0.001);
        assertNotNull(nextStarted(WatchdogService.class));
        assertEquals(string(R.string.car_status_active), dialogText(R.id.tv_timer));

        // the phone lying in the car turns: the screen stays and keeps guarding
        Configuration landscape = new Configuration(main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        landscape.screenWidthDp = landscape.screenHeightDp;
        landscape.screenHeightDp = main.getResources().getConfiguration().screenWidthDp;
        screen.configurationChange(landscape);
        idle();
        // assertSame holds only if the activity takes the rotation itself instead of being
        // recreated by the controller; the dialog and the active status must survive it.
        assertSame(main, screen.get());
        assertTrue(WatchdogDialog.isActive());
        assertEquals("active", status("c1"));
    }

    @Test
    public void watchdogServiceRaisesOneAlarmPer30SecondsAndWritesTheLocation() throws Exception {
        // The service is started directly, skipping the screen's countdown, with the baseline (0,
        // 0, 9.8) that still() repeats.
        guardWithPhoneNumber();
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<WatchdogService> service = Robolectric.buildService(WatchdogService.class,
                WatchdogService.createIntent(app())).create().startCommand(0, 1);
        // Four readings equal to the baseline come before the one that is 0.6 off in x; this
        // deviation raises the alarm, the badge, a push event of type alarm and a call to the
        // user's number.
        still(4);
        sense(0.6f, 0, 9.8f);
        idle();
        assertEquals("alarm", status("c1"));
        assertEquals(Integer.valueOf(1), read("users/" + uid + "/badge", Integer.class));
        assertTrue(InMemoryServer.getRecordedEvents().get(0).getMessage().contains("\"type\":\"alarm\""));
        Intent call = nextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+100200", call.getDataString());

        // A second deviation straight after the first leaves the badge at 1.
        still(4);
        sense(0.6f, 0, 9.8f);
        idle();
        assertEquals(Integer.valueOf(1), read("users/" + uid + "/badge", Integer.class));
        // After 30 more seconds a deviation in y counts again, so the badge becomes 2.
        idleFor(30000);
        still(4);
        sense(0, 0.6f, 9.8f);
        idle();
        assertEquals(Integer.valueOf(2), read("users/" + uid + "/badge", Integer.class));

        // The simulated GPS fix is written to cars/c1/location while the service runs, and
        // destroying the service sets c1 back to "inactive".
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1);
        fix.setLongitude(11.5);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        assertEquals(48.1, read("cars/c1/location", LocationModel.class).getLatitude(), 0);
        service.destroy();
        idle();
        assertEquals("inactive", status("c1"));
    }

    @Test
    public void accelerometerServiceAveragesFiveSecondsThenStartsTheWatchdog() throws Exception {
        Robolectric.buildService(AccelerometerService.class).create().startCommand(0, 1);
        sense(1, 1, 1);
        sense(3, 5, 7);
        // its five seconds run on its own thread by the wall clock
        Intent started = null;
        // The service's five seconds run on its own thread by the wall clock, not on the paused
        // looper, so the test polls up to 80 × 100 ms = 8 s for the watchdog to start.
        for (int i = 0; i < 80 && started == null; i++) {
            Thread.sleep(100);
            started = nextStarted(WatchdogService.class);
        }
        assertNotNull(started);
        // The mean of y over 1 and 5 is 3.
        assertEquals(3, Preferences.getNormalSensorValues().getY(), 0.001);
    }

    @Test
    public void gpsOffAsksFirstAndCancellingTheCountdownDisarms() {
        gps(false);
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.btn_watch_dog);
        // With GPS off, a prompt about GPS comes before the countdown. Cancelling that prompt
        // still leaves the watchdog armed and c1 active.
        assertEquals(string(R.string.msg_gps_enabled), dialogText());
        clickDialog(R.id.btn_cancel);
        assertTrue(WatchdogDialog.isActive());
        assertEquals("active", status("c1"));

        // Cancelling the countdown itself after 5 s disarms the watchdog. The 12 s that follow
        // take the clock past the 15 s mark, and no service starts.
        idleFor(5000);
        clickDialog(R.id.btn_cancel);
        assertFalse(WatchdogDialog.isActive());
        assertEquals("inactive", status("c1"));
        assertEquals(string(R.string.msg_show_our_apps), dialogText());
        idleFor(12000);
        assertNull(nextStarted(WatchdogService.class));
    }

    @Test
    public void theScreenTornDownAfterSavingItsStateDuringTheCountdownDisarms() {
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        click(screen.get(), R.id.btn_watch_dog);
        assertEquals("active", status("c1"));
        // Saving state and then destroying the screen during the countdown must also disarm,
        // leaving c1 inactive.
        screen.pause().stop().saveInstanceState(new Bundle()).destroy();
        idle();
        assertEquals("inactive", status("c1"));
        assertFalse(WatchdogDialog.isActive());
    }

    @Test
    public void watchdogServiceRules() throws Exception {
        guardWithPhoneNumber();
        // Seeds 20 old alarms with keys 1500000000010ABCDE to 1500000000029ABCDE, together with a
        // counter of 20.
        for (int i = 10; i < 30; i++) {
            set("alarms/" + uid + "/last/" + (1500000000000L + i) + "ABCDE",
                    new AlarmModel("c0", "Old", "1", "phone", "alarm", uid));
        }
        set("alarms/" + uid + "/lastCounter", 20);
        Robolectric.buildService(WatchdogService.class).create().startCommand(0, 1);
        idle();
        // Neither a deviation with no still readings before it nor the 0.4 / −0.4 deviation after
        // eight still ones changes the status from "active".
        sense(0.6f, 0, 9.8f);
        still(8);
        sense(0.4f, -0.4f, 9.8f);
        idle();
        assertEquals("active", status("c1"));
        still(4);
        // A z of 10.3, which is 0.5 above the baseline, after four still readings raises the
        // alarm.
        sense(0, 0, 10.3f);
        idle();
        assertEquals("alarm", status("c1"));
        // Unlike the earlier service test, this one grants no call permission, and no call
        // activity is started.
        assertNull(nextStartedActivity());
        // The list stays at 20 entries with the counter at 20. The key ending 011 is gone and the
        // one ending 012 remains, so removal starts from the oldest timestamps.
        assertEquals(20, count("alarms/" + uid + "/last"));
        assertNull(read("alarms/" + uid + "/last/1500000000011ABCDE", AlarmModel.class));
        assertNotNull(read("alarms/" + uid + "/last/1500000000012ABCDE", AlarmModel.class));
        assertEquals(Integer.valueOf(20), read("alarms/" + uid + "/lastCounter", Integer.class));

        Preferences.setSelectedCar(null);
        ServiceController<WatchdogService> unguarded = Robolectric.buildService(WatchdogService.class).create();
        // Without a selected car the service stops itself during create, before any start command.
        assertTrue(shadowOf(unguarded.get()).isStoppedBySelf());
        unguarded.startCommand(0, 1).destroy();
    }

    /** This phone guards c1 with a baseline at rest, its user has a phone number and push account. */
    private void guardWithPhoneNumber() throws Exception {
        // c1 is selected as the guarded car, and the baseline equals still()'s reading, so only
        // sense() calls that differ from it can deviate.
        Preferences.setSelectedCar(storedCar("c1"));
        Preferences.setNormalSensorValues(new SensorValuesModel(0, 0, 9.8));
        set("users/" + uid, new UserModel("c1", "driver@example.com", "+100200", uid, "Driver"));
        QBUser user = new QBUser("driver@example.com", "password");
        user.setEmail("driver@example.com");
        // An in-memory QuickBlox session with this user signed in, so pushes are recorded in
        // getRecordedEvents().
        InMemoryServer.createSession();
        InMemoryServer.signUp(user);
        InMemoryServer.signInByEmail("driver@example.com", "password");
    }

    private static SensorManager sensors() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Delivers one event at once to every listener registered with the shadow SensorManager.
     */
    private void sense(float x, float y, float z) {
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, z}).build());
    }

    private void still(int readings) {
        for (int i = 0; i < readings; i++) {
            sense(0, 0, 9.8f);
        }
    }

    /** Plays the user answering the permission dialog on top; returns the permission it asked for. */
    private static String answerPermission(Activity activity, boolean allow) {
        // Reads the newest pending request; if none has been made, request is null and the lines
        // below throw.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (allow) {
            // On allow, the grant is made before the result is dispatched, so a permission check
            // in the callback already succeeds.
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        // The result carries a single grant value, so only a request for one permission is
        // answered correctly; the names are passed back unchanged.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // "@android:requestPermissions:" is the result key under which Activity routes permission
        // answers to onRequestPermissionsResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
        idle();
        return request.requestedPermissions[0];
    }
}
