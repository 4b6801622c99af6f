package mitaza.pro.caralarm;

import android.content.Context;
import android.location.LocationManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.*;

import java.util.ArrayList;
import java.util.function.Consumer;

import mitaza.pro.caralarm.activity.CarViewActivity;
import mitaza.pro.caralarm.activity.MainActivity;
import mitaza.pro.caralarm.model.*;
import mitaza.pro.caralarm.util.DeviceIdProvider;

import static org.robolectric.Shadows.shadowOf;

/** What the tests around cars share: seeded cars and alarms, the car screen, the drawer, the map. */
abstract class CarJobTestCase extends StandInTestCase {

    /** The car screen as the drawer opens it. */
    CarViewActivity open(String carId) {
        return start(CarViewActivity.class, CarViewActivity.getLaunchIntent(app(), new ArrayList<CarModel>(), storedCar(carId)));
    }

    /** cars/<id> as the app reads a car, with its id. */
    static CarModel storedCar(String carId) {
        CarModel car = read("cars/" + carId, CarModel.class);
        car.setCarId(carId);
        return car;
    }

    static String thisDevice() {
        return new DeviceIdProvider().getDeviceUuid().toString();
    }

    /** Writes cars/<id> as the app stores a car: no position yet is 999/999. */
    static void seedCar(String id, String name, String status, String userId, String deviceId) {
        CarModel car = new CarModel();
        car.setCarName(name);
        car.setStatus(status);
        car.setUserId(userId);
        car.setDeviceId(deviceId);
        car.setDeviceName(deviceId.isEmpty() ? "" : "Phone " + id);
        car.setLocation(new LocationModel(999, 999));
        set("cars/" + id, car);
    }

    /** An alarm record of the car as AlarmHelper stores it, and, when asked, its entry under last. */
    static void seedAlarm(String userId, String carId, String key, boolean inLast) {
        AlarmModel alarm = new AlarmModel(carId, "Old name", "1500000000000", "phone", "alarm", userId);
        set("alarms/" + userId + "/" + carId + "/" + key, alarm);
        if (inLast) {
            set("alarms/" + userId + "/last/" + key, alarm);
        }
    }

    static String status(String carId) {
        return read("cars/" + carId + "/status", String.class);
    }

    static void gps(boolean on) {
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** The user flips the arm switch; the screen acts 200 ms later. */
    static void toggle(CarViewActivity screen) {
        click(screen, R.id.sw_status);
        idleFor(200);
    }

    /** A row of the main screen's drawer as it is laid out. */
    static View drawerRow(MainActivity main, int row) {
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.nav_view_recycler_view);
        drawer.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 480, 800);
        return drawer.getChildAt(row);
    }

    /** The map the screen's map fragment hands out. */
    static GoogleMap map(AppCompatActivity screen) {
        return map(((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map))::getMapAsync);
    }

    /** The map a map fragment hands to the callback it is given. */
    static GoogleMap map(Consumer<OnMapReadyCallback> fragment) {
        final GoogleMap[] map = new GoogleMap[1];
        fragment.accept(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        idle();
        return map[0];
    }
}
