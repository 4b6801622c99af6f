/*
 * Tests the main screen for a signed-in user whose account, QuickBlox user and permissions are set
 * up before each test. Each test seeds cars or alarms into the database and starts MainActivity
 * through its own start intent. It then checks visible texts, the drawer rows, started activities,
 * database values and the QuickBlox events the server recorded. The helpers turn alarm records and
 * drawer rows into short strings, so one assertion can compare a whole drawer.
 */
package mitaza.pro.caralarm;

import android.Manifest;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.quickblox.core.server.InMemoryServer;
import com.quickblox.messages.model.QBEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import mitaza.pro.caralarm.activity.WelcomeScreenActivity;
import mitaza.pro.caralarm.activity.MainActivity;
import mitaza.pro.caralarm.model.AlarmModel;
import mitaza.pro.caralarm.util.Preferences;
import mitaza.pro.caralarm.util.WearSync;
import mitaza.pro.caralarm.watchdogservice.WatchdogService;

import static mitaza.pro.caralarm.AccountJobsTest.account;
import static mitaza.pro.caralarm.AccountJobsTest.quickBloxUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the main screen, its drawer and the profile buttons, for a signed-in user. */
public class MainScreenJobTest extends CarJobTestCase {

    /**
     * The signed-in account's id, set in setUp and used in every users and alarms path these tests
     * write or read.
     */
    private String uid;

    @Before
    public void setUp() {
        // displayMode and the WearSync car id are static, so they are reset before each test;
        // otherwise one test's leftovers would reach the next. Marking the tip as shown keeps the
        // tutorial overlay hidden, except in the test that clears the flag again.
        MainActivity.displayMode = MainActivity.MainScreen.STANDARD;
        WearSync.setLastCarId(null);
        Preferences.setTipMainShown(true);
        // Permissions are granted before any screen starts, so every screen here runs as it would
        // on a phone where location and calls were allowed.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        // The phone number stored with this account is the one the call test expects in its tel:
        // URI.
        uid = account("ann@example.com", "secret1", "Ann", "+15550001", true);
        quickBloxUser("annexamplecom", "ann@example.com");
    }

    /**
     * Stores an alarm for car1 under alarms/<uid>/last/<key>, which is where the drawer's alarm
     * rows come from in the first test. The key and the date are separate arguments, so a test
     * sets both.
     */
    private void alarm(String key, String type, String date) {
        set("alarms/" + uid + "/last/" + key, new AlarmModel("car1", "Zeta", date, "", type, uid));
    }

    /**
     * Goes through start, so the screen is closed after the test together with any other screen it
     * started.
     */
    private MainActivity startMain() {
        return start(MainActivity.class, MainActivity.getStartIntent(app()));
    }

    /** The drawer's rows as the user reads them: car names, then "+", "Alarms", then alarm types. */
    private static List<String> drawerRows(MainActivity main) {
        // The loop runs over the adapter's count rather than the RecyclerView's children, so
        // drawerRow is asked for every adapter position.
        int count = ((RecyclerView) main.findViewById(R.id.nav_view_recycler_view)).getAdapter().getItemCount();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View row = drawerRow(main, i);
            TextView car = (TextView) row.findViewById(R.id.item_cars_car_title_textView);
            TextView alarm = (TextView) row.findViewById(R.id.tv_alarm_type);
            // A car row shows its title and an alarm row its type text. A row with neither, such
            // as the "+" button or the Alarms heading, reads as a dash.
            rows.add(car != null ? car.getText().toString() : alarm != null ? alarm.getText().toString() : "-");
        }
        return rows;
    }

    @Test
    public void mainScreenShowsUserGuardedCarAndTheDrawer() {
        // Only this user's cars are listed. car2 is on this device and becomes the selected car,
        // car1 is on another phone and is only listed, and car3 belongs to someone else and shows
        // nowhere.
        seedCar("car1", "Zeta", "inactive", uid, "other-phone");
        seedCar("car2", "Alpha", "inactive", uid, thisDevice());
        seedCar("car3", "Mike", "inactive", "someone-else", thisDevice());
        alarm("1700000000000aaaaa", "inactive", "1700000000000");
        alarm("1700000900000bbbbb", "alarm", "1700000900000");

        MainActivity main = startMain();

        assertEquals("Ann", text(main, R.id.tv_username));
        assertEquals("Alpha", text(main, R.id.tv_car_name));
        assertEquals("car2", Preferences.getSelectedCar().getCarId());
        assertTrue(main.findViewById(R.id.btn_watch_dog).isEnabled());
        // Cars are sorted by name, Alpha before Zeta, then come the two dash rows, then the alarms
        // with the larger date value first. The alarm type's text is taken from AlarmModel rather
        // than written out.
        assertEquals("[Alpha, Zeta, -, -, " + new AlarmModel("", "", "", "", "alarm", "").getTypeText()
                + ", Car became inactive]", drawerRows(main).toString());

        // a name change reaches the screen while it runs
        set("users/" + uid + "/userName", "Ann B");
        // The name label follows the database while the screen runs: the set above and its idle
        // update it without a restart.
        assertEquals("Ann B", text(main, R.id.tv_username));

        // a car stored without a name sorts first
        seedCar("car4", null, "inactive", uid, "other-phone");
        // A null car name shows as empty text, which sorts before Alpha, so the first three rows
        // become the empty name, Alpha, Zeta.
        assertEquals("[, Alpha, Zeta]", drawerRows(main).subList(0, 3).toString());
    }

    @Test
    public void withNobodySignedInTheMainScreenSaysSoAndCloses() {
        // Signing out before create means onCreate finds no user, so it shows the unauthorized
        // toast and finishes.
        FirebaseAuth.getInstance().signOut();
        // Only create is called, not setup, because the screen has already finished by the end of
        // onCreate.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, MainActivity.getStartIntent(app())).create();
        assertEquals(string(R.string.msg_you_unauthorized), toast());
        assertTrue(main.get().isFinishing());
        main.destroy(); // finished in onCreate, Android goes on to onDestroy
        // Runs anything the destroy posted before the test ends.
        idle();
    }

    @Test
    public void aCarOfAnotherPhoneOffersSetDefaultCarWhichOpensTheDrawer() {
        // The screen starts before the car exists, so the car arrives through the running
        // listener. A car guarded by another phone leaves no default car, and the name label asks
        // for one.
        MainActivity main = startMain();
        seedCar("car1", "Zeta", "inactive", uid, "other-phone");
        assertEquals(string(R.string.set_default_car), text(main, R.id.tv_car_name));
        click(main, R.id.tv_car_name);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The click starts the drawer's slide. A second of looper time runs it, and the
        // computeScroll and idle that follow settle it so isDrawerOpen reports true.
        idleFor(1000);
        drawer.computeScroll(); // the frame that ends the slide
        idle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void profileButtonsCallTheStoredPhoneAndSendTestAndStopPushes() throws Exception {
        seedCar("car2", "Alpha", "inactive", uid, thisDevice());
        MainActivity main = startMain();

        // The call button starts ACTION_CALL to the phone number stored for the account in setUp.
        click(main, R.id.btn_call_to_number);
        Intent call = nextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550001", call.getDataString());

        click(main, R.id.btn_send_test_alarm);
        // The first test alarm raises the badge in the database to 1. It sends one QuickBlox event
        // whose JSON holds the alarm type, the selected car and that badge as ios_badge, sent to
        // the current QuickBlox user id.
        assertEquals(Integer.valueOf(1), read("users/" + uid + "/badge", Integer.class));
        List<QBEvent> events = InMemoryServer.getRecordedEvents();
        assertEquals(1, events.size());
        JSONObject alarm = new JSONObject(events.get(0).getMessage());
        assertEquals("alarm", alarm.getString("type"));
        assertEquals("car2", alarm.getString("car_id"));
        assertEquals(1, alarm.getInt("ios_badge"));
        assertEquals(Integer.valueOf(Preferences.getCurrentQbUserId()), events.get(0).getUserIds().get(0));

        click(main, R.id.btn_send_test_alarm);
        // The badge counts up with each test alarm, so the second click makes it 2.
        assertEquals(Integer.valueOf(2), read("users/" + uid + "/badge", Integer.class));

        // alarmActive is a static flag; it is set by hand so the test can see the active-alarm
        // button clear it.
        WatchdogService.alarmActive = true;
        click(main, R.id.btn_active_alarm);
        assertFalse(WatchdogService.alarmActive);

        click(main, R.id.btn_stop_service);
        events = InMemoryServer.getRecordedEvents();
        // The active-alarm button added no event, so the stop event is the third, after the two
        // test alarms, with type inactive for the same car.
        assertEquals(3, events.size());
        JSONObject stop = new JSONObject(events.get(2).getMessage());
        assertEquals("inactive", stop.getString("type"));
        assertEquals("car2", stop.getString("car_id"));
    }

    @Test
    public void tutorialOverlayShowsOnceAndHelpOpensTheWelcomeScreens() {
        // The flag that setUp set is cleared here, so the overlay shows on this start.
        Preferences.setTipMainShown(false);
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_tutorial).getVisibility());
        // Tapping the overlay hides it and records it as shown, so a second MainActivity started
        // afterwards has it hidden from the start.
        click(main, R.id.fl_tutorial);
        assertEquals(View.GONE, main.findViewById(R.id.fl_tutorial).getVisibility());
        assertEquals(View.GONE, startMain().findViewById(R.id.fl_tutorial).getVisibility());

        click(main, R.id.btn_help);
        // Help starts WelcomeScreenActivity, which is started from the very intent it was given;
        // its done button then reads the close string.
        WelcomeScreenActivity help = start(WelcomeScreenActivity.class, nextStartedActivity());
        assertEquals(string(R.string.close), text(help, R.id.done));
    }
}
