package mitaza.pro.caralarm;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.quickblox.core.server.InMemoryServer;
import com.quickblox.messages.model.QBEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mitaza.pro.caralarm.activity.CarViewActivity;
import mitaza.pro.caralarm.activity.LoginActivity;
import mitaza.pro.caralarm.activity.WatchdogDialogActivity;
import mitaza.pro.caralarm.activity.WelcomeScreenActivity;
import mitaza.pro.caralarm.activity.MainActivity;
import mitaza.pro.caralarm.model.AlarmModel;
import mitaza.pro.caralarm.model.CarModel;
import mitaza.pro.caralarm.model.LocationModel;
import mitaza.pro.caralarm.util.DeviceIdProvider;
import mitaza.pro.caralarm.util.Preferences;
import mitaza.pro.caralarm.util.WearSync;
import mitaza.pro.caralarm.watchdogservice.WatchdogService;

import static mitaza.pro.caralarm.AccountJobsTest.account;
import static mitaza.pro.caralarm.AccountJobsTest.click;
import static mitaza.pro.caralarm.AccountJobsTest.nextStarted;
import static mitaza.pro.caralarm.AccountJobsTest.quickBloxUser;
import static mitaza.pro.caralarm.AccountJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the main screen, its drawer and the profile buttons, for a signed-in user. */
public class MainScreenJobTest extends StandInTestCase {

    private Application app;
    private String uid;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MainActivity.displayMode = MainActivity.MainScreen.STANDARD;
        WearSync.setLastCarId(null);
        Preferences.setTipMainShown(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        uid = account("ann@example.com", "secret1", "Ann", "+15550001", true);
        quickBloxUser("annexamplecom", "ann@example.com");
    }

    private void car(String id, String name, String owner, String deviceId) {
        CarModel car = new CarModel(name, new LocationModel(1, 2), "inactive", owner, "Phone", deviceId);
        car.setDeviceId(deviceId);
        FirebaseDatabase.getInstance().getReference("cars").child(id).setValue(car);
    }

    private void alarm(String key, String type, String date) {
        FirebaseDatabase.getInstance().getReference("alarms").child(uid).child("last").child(key)
                .setValue(new AlarmModel("car1", "Zeta", date, "", type, uid));
    }

    private MainActivity startMain() {
        return start(MainActivity.class, MainActivity.getStartIntent(app));
    }

    private static String carName(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_car_name)).getText().toString();
    }

    /** The drawer's rows as the user reads them: car names, then "+", "Alarms", then alarm types. */
    private static List<String> drawerRows(MainActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.nav_view_recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView car = (TextView) holder.itemView.findViewById(R.id.item_cars_car_title_textView);
            TextView alarm = (TextView) holder.itemView.findViewById(R.id.tv_alarm_type);
            rows.add(car != null ? car.getText().toString() : alarm != null ? alarm.getText().toString() : "-");
        }
        return rows;
    }

    @Test
    public void mainScreenShowsUserGuardedCarAndTheDrawer() {
        String thisPhone = new DeviceIdProvider().getDeviceUuid().toString();
        car("car1", "Zeta", uid, "other-phone");
        car("car2", "Alpha", uid, thisPhone);
        car("car3", "Mike", "someone-else", thisPhone);
        alarm("1700000000000aaaaa", "inactive", "1700000000000");
        alarm("1700000900000bbbbb", "alarm", "1700000900000");

        MainActivity main = startMain();

        assertEquals("Ann", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("Alpha", carName(main));
        assertEquals("car2", Preferences.getSelectedCar().getCarId());
        assertTrue(main.findViewById(R.id.btn_watch_dog).isEnabled());
        assertEquals("[Alpha, Zeta, -, -, " + new AlarmModel("", "", "", "", "alarm", "").getTypeText()
                + ", Car became inactive]", drawerRows(main).toString());

        // a tap on a car in the drawer opens its car screen
        RecyclerView list = (RecyclerView) main.findViewById(R.id.nav_view_recycler_view);
        RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(first, 0);
        first.itemView.performClick();
        Intent open = nextStarted(main);
        assertEquals(CarViewActivity.class.getName(), open.getComponent().getClassName());

        // a name change reaches the screen while it runs
        FirebaseDatabase.getInstance().getReference("users").child(uid).child("userName").setValue("Ann B");
        idle();
        assertEquals("Ann B", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void withoutAGuardedCarTheScreenOffersAddNewCarOrSetDefaultCar() {
        MainActivity main = startMain();
        assertEquals(app.getString(R.string.add_new_car), carName(main));
        assertFalse(main.findViewById(R.id.btn_watch_dog).isEnabled());
        click(main, R.id.tv_car_name);
        assertEquals(CarViewActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        car("car1", "Zeta", uid, "other-phone");
        idle();
        assertEquals(app.getString(R.string.set_default_car), carName(main));
        click(main, R.id.tv_car_name);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the frame that ends the slide
        idle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void profileButtonsCallTheStoredPhoneAndSendTestAndStopPushes() throws Exception {
        car("car2", "Alpha", uid, new DeviceIdProvider().getDeviceUuid().toString());
        MainActivity main = startMain();

        click(main, R.id.btn_call_to_number);
        Intent call = nextStarted(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550001", call.getDataString());

        click(main, R.id.btn_send_test_alarm);
        assertEquals(Integer.valueOf(1), read("users/" + uid + "/badge", Integer.class));
        List<QBEvent> events = InMemoryServer.getRecordedEvents();
        assertEquals(1, events.size());
        JSONObject alarm = new JSONObject(events.get(0).getMessage());
        assertEquals("alarm", alarm.getString("type"));
        assertEquals("car2", alarm.getString("car_id"));
        assertEquals(1, alarm.getInt("ios_badge"));
        assertEquals(Integer.valueOf(Preferences.getCurrentQbUserId()), events.get(0).getUserIds().get(0));

        click(main, R.id.btn_send_test_alarm);
        assertEquals(Integer.valueOf(2), read("users/" + uid + "/badge", Integer.class));

        WatchdogService.alarmActive = true;
        click(main, R.id.btn_active_alarm);
        assertFalse(WatchdogService.alarmActive);

        click(main, R.id.btn_stop_service);
        events = InMemoryServer.getRecordedEvents();
        assertEquals(3, events.size());
        JSONObject stop = new JSONObject(events.get(2).getMessage());
        assertEquals("inactive", stop.getString("type"));
        assertEquals("car2", stop.getString("car_id"));
    }

    @Test
    public void tutorialOverlayShowsOnceAndHelpOpensTheWelcomeScreens() {
        Preferences.setTipMainShown(false);
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_tutorial).getVisibility());
        click(main, R.id.fl_tutorial);
        assertEquals(View.GONE, main.findViewById(R.id.fl_tutorial).getVisibility());
        assertEquals(View.GONE, startMain().findViewById(R.id.fl_tutorial).getVisibility());

        click(main, R.id.btn_help);
        WelcomeScreenActivity help = start(WelcomeScreenActivity.class, nextStarted(main));
        assertEquals(app.getString(R.string.close), ((TextView) help.findViewById(R.id.done)).getText().toString());
    }

    @Test
    public void theAlarmNotificationShowsItsAlarmOnTheMainScreen() {
        LoginActivity login = start(LoginActivity.class,
                LoginActivity.createIntent(app, "Alarm received on car: Alpha", "car2"));
        MainActivity main = start(MainActivity.class, nextStarted(login));

        Intent alert = nextStarted(main);
        assertEquals(WatchdogDialogActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("Alarm received on car: Alpha", alert.getStringExtra("alert_msg"));
        assertEquals("car2", alert.getStringExtra("car_id"));
        assertEquals(MainActivity.MainScreen.STANDARD, MainActivity.displayMode);
    }
}
