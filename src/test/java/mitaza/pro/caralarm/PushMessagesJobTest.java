/*
 * Starts the app's Firebase messaging service the way Android starts it with a push message, then
 * checks what follows. For an alarm, that is an alert screen when the app is in front, or a
 * notification when it is not. For active or inactive on this phone's car, it is the watchdog and
 * the car's stored status. Each test begins signed in, with c1 on this device and c2, in alarm, on
 * another phone. One test covers the token service's stored token and topic subscription.
 */
package mitaza.pro.caralarm;

import android.app.*;
import android.content.*;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import mitaza.pro.caralarm.activity.*;
import mitaza.pro.caralarm.app.CarAlarmApplication;
import mitaza.pro.caralarm.dialogs.WatchdogDialog;
import mitaza.pro.caralarm.fcm.CarAlarmFirebaseInstanceIdService;
import mitaza.pro.caralarm.fcm.CarAlarmFirebaseMessagingService;
import mitaza.pro.caralarm.model.CarModel;
import mitaza.pro.caralarm.util.Preferences;
import mitaza.pro.caralarm.watchdogservice.WatchdogService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 5 of issue 6: push messages, the alarm alert and notification, the token refresh. */
public class PushMessagesJobTest extends CarJobTestCase {

    private String uid;

    @Before
    public void twoCars() {
        // displayMode is static, and the background alarm test checks that it is still STANDARD
        // after the alert opens.
        MainActivity.displayMode = MainActivity.MainScreen.STANDARD;
        uid = signIn();
        seedCar("c1", "Van", "inactive", uid, thisDevice());
        seedCar("c2", "Bike", "alarm", uid, "other-phone");
    }

    /** Plays Android delivering a push message. */
    static void push(String... keysAndValues) {
        // Each call builds a new service, so every message goes through create and one start
        // command; idle then runs what the service posted.
        Robolectric.buildService(CarAlarmFirebaseMessagingService.class, message(keysAndValues)).create().startCommand(0, 1);
        idle();
    }

    /** A push message as Android starts the service with it: every extra but "from" is a data entry. */
    static Intent message(String... keysAndValues) {
        // The action and the from extra make the intent read as a Firebase delivery from the
        // quickblox topic. Keys and values come in pairs, so an odd count throws an
        // ArrayIndexOutOfBoundsException on the last key.
        Intent message = new Intent(app(), CarAlarmFirebaseMessagingService.class)
                .setAction("com.google.firebase.MESSAGING_EVENT").putExtra("from", "/topics/quickblox");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return message;
    }

    @Test
    public void alarmForAnotherCarInFrontOpensTheAlertAndShowCar() {
        // With the app active, an alarm for another phone's car starts WatchdogDialogActivity with
        // the message. OK there opens CarViewActivity for c2 and finishes the alert.
        CarAlarmApplication.activate();
        push("type", "alarm", "message", "Alarm received on car: Bike", "car_id", "c2");
        Intent alert = nextStarted(WatchdogDialogActivity.class);
        WatchdogDialogActivity screen = start(WatchdogDialogActivity.class, alert);
        assertEquals("Alarm received on car: Bike", dialogText());
        clickDialog(R.id.btn_ok);
        Intent carScreen = nextStarted(CarViewActivity.class);
        assertEquals("c2", ((CarModel) carScreen.getParcelableExtra("car_model")).getCarId());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void alarmsInTheBackgroundPostNotificationsThatEachOpenTheirOwnAlert() {
        // In the background, each alarm posts a notification and raises the notification count, so
        // two pushes make it 2.
        CarAlarmApplication.deactivate();
        seedCar("c3", "Bus", "alarm", uid, "third-phone");
        push("type", "alarm", "message", "Alarm received on car: Bike", "car_id", "c2");
        push("type", "alarm", "message", "Alarm received on car: Bus", "car_id", "c3");
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        // Keeps the notification for Bike, whose tap is followed below.
        for (Notification posted : shadowOf(notifications).getAllNotifications()) {
            if ("Alarm received on car: Bike".equals(shadowOf(posted).getContentText())) {
                notification = posted;
            }
        }
        assertEquals(2, Preferences.getNotificationsCount());

        // The tap goes through LoginActivity, then MainActivity. MainActivity starts the alert
        // with the message and car id of that notification and leaves displayMode at STANDARD.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tapped.getComponent().getClassName());
        start(LoginActivity.class, tapped);
        start(MainActivity.class, nextStarted(MainActivity.class));
        Intent alert = nextStarted(WatchdogDialogActivity.class);
        assertEquals("Alarm received on car: Bike", alert.getStringExtra("alert_msg"));
        assertEquals("c2", alert.getStringExtra("car_id"));
        assertEquals(MainActivity.MainScreen.STANDARD, MainActivity.displayMode);
    }

    @Test
    public void activeAndInactiveDriveThisPhonesWatchdog() {
        gps(true);
        // active for this phone's car starts MainActivity; running it opens the watchdog dialog
        // and stores c1 as active.
        push("type", "active", "message", "Changing status", "car_id", "c1");
        start(MainActivity.class, nextStarted(MainActivity.class));
        assertTrue(WatchdogDialog.isActive());
        assertEquals("active", status("c1"));

        // inactive for the same car closes the dialog and stores the status.
        push("type", "inactive", "message", "Changing status", "car_id", "c1");
        assertFalse(WatchdogDialog.isActive());
        assertEquals("inactive", status("c1"));

        // with the watchdog running, "inactive" stops it
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // Listing WatchdogService among the activity manager's running services makes it count as
        // running, so the inactive push, which has no message, stops it.
        running.service = new ComponentName(app(), WatchdogService.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        push("type", "inactive", "car_id", "c1");
        assertEquals(WatchdogService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void twoMessagesToTheRunningServiceAreEachHandledOnce() {
        CarAlarmApplication.deactivate();
        seedCar("c3", "Bus", "alarm", uid, "third-phone");
        // A single service gets both start commands before idle. The sorted texts show each alarm
        // posted exactly once, Bike then Bus.
        CarAlarmFirebaseMessagingService service = Robolectric.buildService(CarAlarmFirebaseMessagingService.class).create().get();
        service.onStartCommand(message("type", "alarm", "message", "Alarm received on car: Bike", "car_id", "c2"), 0, 1);
        service.onStartCommand(message("type", "alarm", "message", "Alarm received on car: Bus", "car_id", "c3"), 0, 2);
        idle();
        List<String> shown = new ArrayList<>();
        for (Notification posted : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            shown.add(shadowOf(posted).getContentText().toString());
        }
        Collections.sort(shown);
        assertEquals(Arrays.asList("Alarm received on car: Bike", "Alarm received on car: Bus"), shown);
    }

    @Test
    public void messagesForAnotherCarOrWithoutATypeLeaveThisPhonesCar() {
        set("cars/c1/status", "active");
        push("type", "inactive", "message", "Changing status", "car_id", "c2");
        assertEquals("active", status("c1"));
        push("message", "Changing status", "car_id", "c1");
        assertEquals("active", status("c1"));
    }

    @Test
    public void tokenRefreshStoresTheTokenAndSubscribesTheTopic() {
        // Creating and starting the instance id service runs its token refresh. The token is saved
        // to Preferences and the quickblox topic is subscribed.
        Robolectric.buildService(CarAlarmFirebaseInstanceIdService.class).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Preferences.getFcmToken());
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains("quickblox"));
    }

    @Test
    public void alarmRules() {
        CarAlarmApplication.activate();
        // An alarm for this phone's own car opens no alert.
        push("type", "alarm", "message", "Alarm received on car: Van", "car_id", "c1");
        assertNull(nextStarted(WatchdogDialogActivity.class));

        // With no message extra, the alert text is taken from the alert field of the JSON under
        // aps.
        push("type", "alarm", "car_id", "c2", "aps", "{\"alert\":\"Alarm received on car: Bike\",\"sound\":\"default\"}");
        assertEquals("Alarm received on car: Bike", nextStarted(WatchdogDialogActivity.class).getStringExtra("alert_msg"));

        WatchdogDialogActivity alert = start(WatchdogDialogActivity.class,
                WatchdogDialogActivity.createIntent(app(), "Alarm received on car: Bike", "c2"));
        // Cancel finishes the alert without opening the car.
        clickDialog(R.id.btn_cancel);
        assertTrue(alert.isFinishing());
        assertNull(nextStarted(CarViewActivity.class));
        // c9 has no car in the database, so OK shows the car-removed message instead of opening a
        // car.
        start(WatchdogDialogActivity.class, WatchdogDialogActivity.createIntent(app(), "Alarm received on car: Gone", "c9"));
        clickDialog(R.id.btn_ok);
        assertEquals(string(R.string.msg_car_was_removed), dialogText());

        // active for a car on another phone starts no MainActivity.
        push("type", "active", "car_id", "c2");
        assertNull(nextStarted(MainActivity.class));
        // Signed out and in the background, an alarm posts no notification.
        FirebaseAuth.getInstance().signOut();
        CarAlarmApplication.deactivate();
        push("type", "alarm", "message", "Alarm received on car: Bike", "car_id", "c2");
        assertTrue(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }
}
