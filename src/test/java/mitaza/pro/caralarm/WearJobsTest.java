/*
 * Tests the phone's WearSync and the Wear screens together, with the two sides talking through the
 * local Wearable link; messages wait until deliver() passes them on. Each test sends from one
 * side, calls deliver(), and then checks lists laid out at a fixed size, alert dialogs answered
 * through clickOk(), map markers, notifications or broadcast replies. Data comes from the store
 * filled through set() after signIn(), so what a Wear screen shows depends on who is signed in.
 * setUp clears static flags on WearSync and CarDetailsActivity, which close screens when set.
 */
package mitaza.pro.caralarm;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import mitaza.pro.caralarm.activity.CarDetailsActivity;
import mitaza.pro.caralarm.activity.CarListActivity;
import mitaza.pro.caralarm.activity.MainActivity;
import mitaza.pro.caralarm.activity.MapsActivity;
import mitaza.pro.caralarm.model.AlarmModel;
import mitaza.pro.caralarm.model.CarModel;
import mitaza.pro.caralarm.model.CarModelList;
import mitaza.pro.caralarm.model.LocationModel;
import mitaza.pro.caralarm.util.WearSync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of issue 7: the phone's Wear sync and the Wear screens, talking through the local Wearable link. */
public class WearJobsTest extends CarJobTestCase {

    @Before
    public void setUp() {
        // These fields are static, so each test starts them cleared rather than inheriting a
        // logout or exit from a test before it.
        WearSync.setMainActivity(null);
        CarDetailsActivity.userLoggedOut = false;
        CarDetailsActivity.exitRequested = false;
    }

    private static CarModel car(String id, String name, String status, double latitude, double longitude) {
        return new CarModel(name, new LocationModel(latitude, longitude), status, "u", "Phone", "d", id);
    }

    /** A screen's list as it is laid out, tall enough for every row. */
    private static RecyclerView laidOut(android.app.Activity screen, int id) {
        RecyclerView list = (RecyclerView) screen.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 4000);
        return list;
    }

    private static void clickOk(String message) {
        // Uses the newest AlertDialog, checks its message and taps its positive button; idle()
        // then runs what the tap posted.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void carScreenAsksThePhoneForTheCarsNewestTenAlarmsAndListsThem() {
        String uid = signIn();
        // Alarms a11 to a22 get timestamps ending 1 to 12, and only the twelfth is of type
        // "alarm". The alarm for c2 must not appear on c1's screen.
        for (int i = 1; i <= 12; i++) {
            String type = i == 12 ? "alarm" : "active";
            set("alarms/" + uid + "/c1/a" + (10 + i),
                    new AlarmModel("c1", "Blue", String.valueOf(1500000000000L + i), "d", type, uid));
        }
        set("alarms/" + uid + "/c2/a99", new AlarmModel("c2", "Red", "1500000000000", "d", "alarm", uid));

        CarDetailsActivity screen = start(CarDetailsActivity.class,
                CarDetailsActivity.createIntent(app(), car("c1", "Blue", "active", 1, 2)));
        // A waiting dialog is shown until the phone's answer is delivered.
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        deliver();

        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        RecyclerView list = laidOut(screen, R.id.rv_alarms);
        // 11 rows are one header plus the ten newest alarms, with timestamps 3 to 12, so a11 and
        // a12 are left out.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Alarm history", text(list.getChildAt(0), R.id.tv_alarms_history));
        // Row 1 holds the newest alarm (i = 12, an alarm) and row 10 the oldest shown (i = 3,
        // active), so the list runs newest first.
        assertEquals("Alarm received", text(list.getChildAt(1), R.id.item_alarm_status_textView));
        assertEquals("Car became on watch", text(list.getChildAt(10), R.id.item_alarm_status_textView));
    }

    @Test
    public void carRemovedAndLogoutOnThePhoneCloseTheWearScreens() {
        signIn();
        CarModel blue = car("c1", "Blue", "active", 1, 2);
        // Car removed while the map is in front of the car screen: both close
        ActivityController<CarDetailsActivity> details = Robolectric.buildActivity(CarDetailsActivity.class,
                CarDetailsActivity.createIntent(app(), blue)).setup().pause();
        MapsActivity map = start(MapsActivity.class, MapsActivity.createIntent(app(), blue));
        CarModel removed = new CarModel();
        removed.setCarId("c1");
        // A removal is sent as a CarModel whose status is this marker string, with only the id
        // set.
        removed.setStatus("mitaza.pro.caralarm.util.car_model");
        new WearSync(app()).sendCarModelToWear(removed);
        deliver();
        clickOk("This car has been removed");
        assertTrue(map.isFinishing());
        // The car screen finishes only on resuming, after the map in front of it has closed.
        details.resume();
        assertTrue(details.get().isFinishing());

        // Logout while the map is in front: both close
        details = Robolectric.buildActivity(CarDetailsActivity.class, CarDetailsActivity.createIntent(app(), blue)).setup().pause();
        map = start(MapsActivity.class, MapsActivity.createIntent(app(), blue));
        new WearSync(app()).sendLogoutToWear();
        deliver();
        clickOk("You have been logged out");
        assertTrue(map.isFinishing());
        details.resume();
        assertTrue(details.get().isFinishing());

        // The car screen alone closes on either message too
        for (int round = 0; round < 2; round++) {
            CarDetailsActivity alone = start(CarDetailsActivity.class, CarDetailsActivity.createIntent(app(), blue));
            // The first deliver() answers the screen's own data request; the second carries the
            // removal or the logout.
            deliver();
            if (round == 0)
                new WearSync(app()).sendCarModelToWear(removed);
            else
                new WearSync(app()).sendLogoutToWear();
            deliver();
            clickOk(round == 0 ? "This car has been removed" : "You have been logged out");
            assertTrue(alone.isFinishing());
        }
    }

    @Test
    public void wearMapShowsAndMovesTheCarsMarkerAndTapShowsTheDismissOverlay() {
        MapsActivity screen = start(MapsActivity.class,
                MapsActivity.createIntent(app(), car("c1", "Blue", "active", 48.1, 11.5)));
        deliver();
        // map() hands the fragment's getMapAsync to the helper and returns the map it produces.
        GoogleMap map = map(((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map))::getMapAsync);
        assertEquals(1, map.getMarkers().size());
        assertMarkerAt(48.1, 11.5, map);

        new WearSync(app()).sendCarModelToWear(car("c1", "Blue", "alarm", 48.2, 11.6));
        deliver();
        // Of the three updates only the first moves the marker: a longitude of 181 is out of range
        // and leaves the marker at 48.2, 11.6, and c2's update is ignored on c1's map.
        new WearSync(app()).sendCarModelToWear(car("c1", "Blue", "alarm", 48.3, 181));
        deliver();
        new WearSync(app()).sendCarModelToWear(car("c2", "Red", "alarm", 10, 10));
        deliver();
        assertEquals(1, map.getMarkers().size());
        assertMarkerAt(48.2, 11.6, map);

        FrameLayout overlay = (FrameLayout) screen.findViewById(R.id.dismiss_overlay);
        // A tap on the overlay hides it, and a map click shows it again with the dismiss control,
        // which is child 1 after the intro text and finishes the screen.
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        map.clickMap(new LatLng(0, 0));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.getChildAt(1).performClick();
        assertTrue(screen.isFinishing());

        // an update that comes before the map waits for it
        ActivityController<MapsActivity> early = Robolectric.buildActivity(MapsActivity.class,
                MapsActivity.createIntent(app(), car("c3", "Green", "active", 1, 2))).create();
        DataMap update = new DataMap();
        update.putString("com.example.appuspro.caralarm.activity.updated_car_model",
                new Gson().toJson(car("c3", "Green", "alarm", 3, 4)));
        // The update reaches a screen that has only been created, before its map is ready. After
        // start, postCreate and resume, the marker stands at the updated 3, 4 rather than 1, 2.
        early.get().onDataChanged(update, "/data-item-received-cars-car_id-c3");
        early.start().postCreate(null).resume();
        map = map(((MapFragment) early.get().getFragmentManager().findFragmentById(R.id.map))::getMapAsync);
        assertMarkerAt(3, 4, map);
        early.pause().destroy();
    }

    private static void assertMarkerAt(double latitude, double longitude, GoogleMap map) {
        // Only the first marker is checked, and with zero tolerance.
        LatLng position = map.getMarkers().get(0).getPosition();
        assertEquals(latitude, position.latitude, 0);
        assertEquals(longitude, position.longitude, 0);
    }

    @Test
    public void alarmMessageOnThePhoneBecomesAWearNotificationOpeningMainActivity() throws Exception {
        new WearSync(app()).sendNotificationToWear("Blue: alarm!");
        deliver();

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must exist, carrying the message text and opening MainActivity
        // when tapped.
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Blue: alarm!", shadowOf(shown.get(0)).getContentText().toString());
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void wearCarListRequestGetsTheSignedInUsersCarsOrTheLogoutItem() {
        final List<String> paths = new ArrayList<>();
        final List<String> maps = new ArrayList<>();
        // Collects the path and the data map of each reply the phone broadcasts, in order of
        // arrival.
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                paths.add(intent.getStringExtra("received_item_path"));
                maps.add(intent.getStringExtra("received_item_data_map"));
            }
        }, new IntentFilter("received_data_action"));
        GoogleApiClient watch = new GoogleApiClient.Builder(app()).addApi(Wearable.API).build();

        // Sends the watch's request for cars; while signed out, the reply is the logout path.
        Wearable.MessageApi.sendMessage(watch, "local", "/data-item-request-cars", null);
        deliver();
        assertEquals("/data-item-received-user_logout", paths.get(0));

        String uid = signIn();
        // These constructors take no id, so "c1" in the reply comes from the store key cars/c1.
        CarModel blue = new CarModel("Blue", new LocationModel(1, 2), "active", uid, "Phone", "d");
        CarModel red = new CarModel("Red", new LocationModel(1, 2), "inactive", "someone-else", "Phone", "d");
        set("cars/c1", blue);
        set("cars/c2", red);
        Wearable.MessageApi.sendMessage(watch, "local", "/data-item-request-cars", null);
        deliver();
        // The second reply lists only c1, because c2 belongs to another user.
        assertEquals(2, paths.size());
        assertEquals("/data-item-received-cars", paths.get(1));
        // The data map arrives as JSON of a DataMap, and the car list is a second JSON string
        // stored inside it under this key.
        String json = new Gson().fromJson(maps.get(1), DataMap.class).getString("com.example.appuspro.caralarm.activity.car_models");
        CarModelList cars = new Gson().fromJson(json, CarModelList.class);
        assertEquals(1, cars.carModels.size());
        assertEquals("c1", cars.carModels.get(0).getCarId());
        assertEquals("Blue", cars.carModels.get(0).getCarName());
        assertEquals("d", cars.carModels.get(0).getDeviceId());
        assertEquals("d", car("c1", "Blue", "active", 1, 2).getDeviceId());
    }

    @Test
    public void carListShowsNameAndStatusAndOpensTheCarScreenOnTap() {
        // Signed out, the list screen gets the logout reply, shows the logout message and finishes
        // once it is confirmed.
        CarListActivity signedOut = start(CarListActivity.class, null);
        deliver();
        clickOk("You have been logged out");
        assertTrue(signedOut.isFinishing());

        String uid = signIn();
        set("cars/c1", new CarModel("Blue", new LocationModel(1, 2), "alarm", uid, "Phone", "d"));
        set("cars/c2", new CarModel("Red", new LocationModel(1, 2), "inactive", uid, "Phone", "d"));
        CarListActivity screen = start(CarListActivity.class, null);
        // The waiting dialog stays up until the cars are delivered.
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        deliver();
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        RecyclerView list = laidOut(screen, R.id.rv_cars);
        assertEquals(2, list.getChildCount());
        assertEquals("Blue", text(list.getChildAt(0), R.id.item_cars_car_title_textView));
        assertEquals("Alarm", text(list.getChildAt(0), R.id.item_cars_car_status_textView));
        assertEquals("Red", text(list.getChildAt(1), R.id.item_cars_car_title_textView));
        assertEquals("Inactive", text(list.getChildAt(1), R.id.item_cars_car_status_textView));

        // Tapping row 1 opens CarDetailsActivity with the tapped car as the parcelable extra
        // "car_model".
        click(list.getChildAt(1));
        Intent opened = nextStartedActivity();
        assertEquals(CarDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("c2", ((CarModel) opened.getParcelableExtra("car_model")).getCarId());
    }
}
