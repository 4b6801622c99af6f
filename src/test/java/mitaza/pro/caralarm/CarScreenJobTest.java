/*
 * Drives the car screen and its links to the main screen: adding, renaming, selecting and deleting
 * a car, clearing and paging its alarm history, and the arm switch with its timed fallback. Tests
 * seed cars/ and alarms/ records, open MainActivity or CarViewActivity, and read stored status
 * back. Arming a car on another phone schedules a status check with AlarmManager. statusCheck
 * plays that check by running ChangeStatusIntentService on the scheduled intent. tenSecondsLater
 * advances both the looper and the stored change time, because the service compares against the
 * wall clock.
 */
package mitaza.pro.caralarm;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.*;
import android.view.MenuItem;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Map;

import mitaza.pro.caralarm.activity.CarViewActivity;
import mitaza.pro.caralarm.activity.MainActivity;
import mitaza.pro.caralarm.model.CarModel;
import mitaza.pro.caralarm.model.LocationModel;
import mitaza.pro.caralarm.service.ChangeStatusIntentService;
import mitaza.pro.caralarm.util.Preferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 3 of issue 6: add a car, the car screen, the arm switch and the status timeout. */
public class CarScreenJobTest extends CarJobTestCase {

    @Test
    public void addCarFromTheMainScreen() {
        String uid = signIn();
        MainActivity main = start(MainActivity.class, null);
        // With no car, the title invites adding one and the watch-dog button is disabled.
        assertEquals(string(R.string.add_new_car), text(main, R.id.tv_car_name));
        assertFalse(main.findViewById(R.id.btn_watch_dog).isEnabled());
        click(main, R.id.tv_car_name);
        CarViewActivity screen = start(CarViewActivity.class, nextStartedActivity());
        click(screen, R.id.tutorial_relative);
        save(screen);
        // Saving without a name is refused in a dialog.
        assertEquals(string(R.string.please_enter_car_name), dialogText());

        type(screen, R.id.tv_car_name, "Blue van");
        save(screen);
        assertEquals(string(R.string.msg_add_car_success), dialogText());
        // The new car's key is generated, so it is taken from the only entry under cars.
        Object id = read("cars", Map.class).keySet().iterator().next();
        CarModel car = read("cars/" + id, CarModel.class);
        assertEquals("Blue van", car.getCarName());
        assertEquals(uid, car.getUserId());
        // A new car starts inactive with the 999/999 no-position value.
        assertEquals("inactive", car.getStatus());
        assertEquals(999, car.getLocation().getLatitude(), 0);
        assertEquals("Blue van", text(drawerRow(main, 0), R.id.item_cars_car_title_textView));
    }

    @Test
    public void existingCarFromTheDrawerIsRenamedAndSelected() {
        String uid = signIn();
        // c0 is on this phone, so the main screen shows it. c1 is on another phone and has a real
        // position, so the car screen draws its marker.
        seedCar("c0", "Guarded", "inactive", uid, thisDevice());
        seedCar("c1", "Old name", "inactive", uid, "other-phone");
        set("cars/c1/location", new LocationModel(52.5, 13.4));
        seedAlarm(uid, "c1", "a1", true);
        MainActivity main = start(MainActivity.class, null);
        assertEquals("Guarded", text(main, R.id.tv_car_name));
        click(drawerRow(main, 1));
        CarViewActivity screen = start(CarViewActivity.class, nextStartedActivity());
        assertEquals("Old name", text(screen, R.id.tv_car_name));
        assertEquals(string(R.string.car_status_inactive), text(screen, R.id.tv_status));
        assertEquals("Phone c1", text(screen, R.id.tv_device_name));
        assertEquals(52.5, map(screen).getMarkers().get(0).getPosition().latitude, 0);

        MenuItem save = menuItem(screen, R.id.menu_save_changes);
        assertFalse(save.isEnabled());
        type(screen, R.id.tv_car_name, "New name");
        assertTrue(save.isEnabled());
        save(screen);
        assertEquals(string(R.string.msg_car_was_updated), dialogText());
        assertEquals("New name", read("cars/c1/carName", String.class));
        // Renaming also rewrites carName in the car's alarms and in their copies under last.
        assertEquals("New name", read("alarms/" + uid + "/c1/a1/carName", String.class));
        assertEquals("New name", read("alarms/" + uid + "/last/a1/carName", String.class));

        // Selecting moves this phone's device id from c0 to c1, clearing c0's, and the main screen
        // title follows.
        click(screen, R.id.btn_select_car);
        assertEquals(thisDevice(), read("cars/c1/deviceId", String.class));
        assertEquals("", read("cars/c0/deviceId", String.class));
        assertTrue(screen.isFinishing());
        assertEquals("New name", text(main, R.id.tv_car_name));
    }

    @Test
    public void clearHistoryThenDeleteTheCar() {
        String uid = signIn();
        seedCar("c1", "Van", "inactive", uid, "");
        seedAlarm(uid, "c1", "a1", true);
        seedAlarm(uid, "c1", "a2", true);
        // b1 belongs to c2, so clearing c1 keeps it: of three entries under last only b1 remains,
        // and lastCounter drops from 3 to 1.
        seedAlarm(uid, "c2", "b1", true);
        set("alarms/" + uid + "/lastCounter", 3);
        CarViewActivity screen = open("c1");
        click(screen, R.id.tv_clean);
        assertEquals(string(R.string.msg_clear_history), dialogText());
        clickDialog(R.id.btn_ok);
        assertEquals(0, count("alarms/" + uid + "/c1"));
        assertEquals(1, count("alarms/" + uid + "/last"));
        assertEquals(Integer.valueOf(1), read("alarms/" + uid + "/lastCounter", Integer.class));

        // A fresh alarm after the clearing checks that deleting the car also removes its alarms.
        seedAlarm(uid, "c1", "a3", true);
        shadowOf(screen).clickMenuItem(R.id.menu_delete_car);
        idle();
        assertEquals(string(R.string.msg_remove_car), dialogText());
        clickDialog(R.id.btn_ok);
        assertNull(read("cars/c1", CarModel.class));
        assertEquals(0, count("alarms/" + uid + "/c1"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void historyShowsTenAndLoadsTenOlderAtTheBottom() {
        String uid = signIn();
        seedCar("c1", "Van", "inactive", uid, "");
        // Keys 1500000000010 to 1500000000034 give 25 alarms, none under last.
        for (int i = 10; i < 35; i++) {
            seedAlarm(uid, "c1", "15000000000" + i, false);
        }
        CarViewActivity screen = open("c1");
        RecyclerView history = (RecyclerView) screen.findViewById(R.id.alarms_history);
        // Ten rows show at first. Scrolling the outer NestedScrollView to the bottom loads ten
        // more, giving 20 of the 25.
        assertEquals(10, history.getAdapter().getItemCount());
        ((NestedScrollView) screen.findViewById(R.id.ncv_car)).fullScroll(View.FOCUS_DOWN);
        idle();
        assertEquals(20, history.getAdapter().getItemCount());
    }

    @Test
    public void armSwitchOfAnotherPhonesCarFallsBackAfterTenSeconds() {
        String uid = signIn();
        seedCar("c1", "Van", "inactive", uid, "other-phone");
        CarViewActivity screen = open("c1");
        toggle(screen);
        assertEquals("active_in_progress", status("c1"));
        assertEquals(string(R.string.car_status_in_progress), text(screen, R.id.tv_status));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The check is expected about 10 s ahead, with 1 s of slack for the time spent in the
        // test.
        assertEquals(System.currentTimeMillis() + 10000, alarm.getTriggerAtMs(), 1000);

        tenSecondsLater();
        statusCheck(alarm);
        // With no answer from the other phone, the check puts the status back to inactive.
        assertEquals("inactive", status("c1"));
    }

    @Test
    public void armSwitchesOfTwoCarsEachFallBack() {
        String uid = signIn();
        seedCar("c1", "Van", "inactive", uid, "other-phone");
        seedCar("c2", "Bike", "inactive", uid, "third-phone");
        toggle(open("c1"));
        toggle(open("c2"));
        tenSecondsLater();
        // Each car keeps its own scheduled check, so arming the second does not replace the first.
        assertEquals(2, alarms().getScheduledAlarms().size());
        statusCheck(alarms().getNextScheduledAlarm());
        statusCheck(alarms().getNextScheduledAlarm());
        assertEquals("inactive", status("c1"));
        assertEquals("inactive", status("c2"));
    }

    @Test
    public void deleteAndSelectFollowTheStatusAndTheMapOnlyRealPositions() {
        String uid = signIn();
        seedCar("c1", "Van", "active", uid, "other-phone");
        CarViewActivity screen = open("c1");
        MenuItem delete = menuItem(screen, R.id.menu_delete_car);
        View select = screen.findViewById(R.id.btn_select_car);
        // While the car is active, delete and select are off, and its 999/999 location places no
        // marker.
        assertFalse(delete.isEnabled());
        assertFalse(select.isEnabled());
        assertTrue(map(screen).getMarkers().isEmpty());

        set("cars/c1/status", "inactive_in_progress");
        set("cars/c1/location", new LocationModel(10, 20));
        // The screen follows database changes live. In inactive_in_progress delete turns on, but
        // select waits for plain inactive.
        assertTrue(delete.isEnabled());
        assertFalse(select.isEnabled());
        set("cars/c1/status", "inactive");
        set("cars/c1/location", new LocationModel(11, 21));
        assertTrue(select.isEnabled());
        assertEquals(1, map(screen).getMarkers().size());
        assertEquals(21, map(screen).getMarkers().get(0).getPosition().longitude, 0);

        set("cars/c1", null);
        // Removing the record under the open screen is reported, and the screen closes after
        // confirmation.
        assertEquals(string(R.string.msg_car_was_removed), dialogText());
        clickDialog(R.id.btn_ok);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void armSwitchRules() {
        String uid = signIn();
        // The static mode is reset so the later SHOW_WATCHDOG check proves this test set it.
        MainActivity.displayMode = MainActivity.MainScreen.STANDARD;
        seedCar("c1", "Van", "active_in_progress", uid, "");
        SwitchCompat armed = (SwitchCompat) open("c1").findViewById(R.id.sw_status);
        // A car left in active_in_progress with no device is reset to inactive when opened. Its
        // switch is disabled, and clicking it anyway only toasts.
        assertEquals("inactive", status("c1"));
        assertFalse(armed.isEnabled());
        armed.performClick();
        idleFor(200);
        assertEquals(string(R.string.no_active_device), toast());
        assertFalse(armed.isChecked());

        seedCar("c2", "Bike", "inactive", uid, "other-phone");
        CarViewActivity screen = open("c2");
        toggle(screen);
        // Running the check before ten seconds have passed leaves active_in_progress as is.
        statusCheck(alarms().getNextScheduledAlarm());
        assertEquals("active_in_progress", status("c2"));
        toggle(screen);
        // Toggling again cancels the request, restoring inactive and removing the scheduled check.
        assertEquals("inactive", status("c2"));
        assertNull(alarms().peekNextScheduledAlarm());

        seedCar("c3", "Bus", "active", uid, "other-phone");
        toggle(open("c3"));
        assertEquals("inactive_in_progress", status("c3"));
        tenSecondsLater();
        statusCheck(alarms().getNextScheduledAlarm());
        // Disarming an active car on another phone sets inactive_in_progress, and the timed check
        // leaves that status unchanged.
        assertEquals("inactive_in_progress", status("c3"));

        seedCar("c4", "Own", "inactive", uid, thisDevice());
        Preferences.setSelectedCar(storedCar("c4"));
        screen = open("c4");
        toggle(screen);
        // Arming the selected car on this phone switches the main screen to watch-dog mode and
        // finishes, instead of sending a request.
        assertEquals(MainActivity.MainScreen.SHOW_WATCHDOG, MainActivity.displayMode);
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        set("cars/c4/status", "active");
        screen = open("c4");
        toggle(screen);
        // Once that car is active, the switch on this phone disarms it straight to inactive.
        assertEquals("inactive", status("c4"));
    }

    private static void save(CarViewActivity screen) {
        // Save is a toolbar menu action, and idle() lets its database callbacks and dialog run.
        shadowOf(screen).clickMenuItem(R.id.menu_save_changes);
        idle();
    }

    private static MenuItem menuItem(CarViewActivity screen, int id) {
        // The item is read from the toolbar's menu so its enabled state can be checked.
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** The app reads the wall clock, which the looper does not move: the change is put 10 s back. */
    private static void tenSecondsLater() {
        idleFor(10000);
        Preferences.setStatusChangedTime(Preferences.getStatusChangedTime() - 10000);
    }

    /** Plays the alarm manager starting the service of the scheduled status check. */
    private static void statusCheck(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The alarm does not fire on its own here, so the service is rebuilt from the intent its
        // pending intent holds and handled directly.
        Robolectric.buildIntentService(ChangeStatusIntentService.class, shadowOf(alarm.operation).getSavedIntent())
                .create().handleIntent();
        idle();
    }

    private static ShadowAlarmManager alarms() {
        // Scheduled status checks queue up on this shadow of the system alarm manager.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }
}
