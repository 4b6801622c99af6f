package mitaza.pro.caralarm;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.*;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.*;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mitaza.pro.caralarm.activity.CarViewActivity;
import mitaza.pro.caralarm.model.*;
import mitaza.pro.caralarm.util.DeviceIdProvider;

import static org.robolectric.Shadows.shadowOf;

/** What the car, watchdog and push tests share: a signed-in user, seeded cars, screens, dialogs. */
abstract class CarJobTestCase extends StandInTestCase {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Starts a screen as Android does; it is closed after the test, as Android ends the app. */
    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        idle();
        return screen.get();
    }

    /** The car screen as the drawer opens it. */
    CarViewActivity open(String carId) {
        CarModel car = read("cars/" + carId, CarModel.class);
        car.setCarId(carId);
        return start(CarViewActivity.class, CarViewActivity.getLaunchIntent(app(), new ArrayList<CarModel>(), car));
    }

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).close();
        }
        idle();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String string(int id) {
        return app().getString(id);
    }

    static String signIn() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("driver@example.com", "secret1");
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static String thisDevice() {
        return new DeviceIdProvider().getDeviceUuid().toString();
    }

    static void set(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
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

    static long count(String path) {
        return snapshot(path).getChildrenCount();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the app's message dialog on top. */
    static String dialogText() {
        return dialogText(R.id.tv_message);
    }

    static String dialogText(int id) {
        return text(dialog().findViewById(android.R.id.content), id);
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void clickDialog(int buttonId) {
        click(dialog().findViewById(buttonId));
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The next start of that service or activity, passing over the starts of others. */
    static Intent nextStarted(Class<?> type) {
        boolean service = Service.class.isAssignableFrom(type);
        Intent intent;
        while ((intent = service ? shadowOf(app()).getNextStartedService() : nextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    static Intent nextStartedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The map the screen's map fragment hands out. */
    static GoogleMap map(AppCompatActivity screen) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        idle();
        return map[0];
    }
}
