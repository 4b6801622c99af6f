/*
 * Starts three activities directly from plain intents and checks what each does alone. The add-car
 * screen checks for a name and stores a car, and the map screen marks the car it is handed. The
 * delete dialog keeps the application marked active until it pauses.
 */
package mitaza.pro.caralarm;

import android.content.Intent;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import mitaza.pro.caralarm.activity.*;
import mitaza.pro.caralarm.app.CarAlarmApplication;
import mitaza.pro.caralarm.model.CarModel;
import mitaza.pro.caralarm.model.LocationModel;

import static org.junit.Assert.*;

/** Job 7 of issue 6: the screens nothing opens, started with an intent. */
public class OtherScreensJobTest extends CarJobTestCase {

    @Test
    public void addCarScreenAsksForANameThenStoresANewCar() {
        // Sign-in comes first because the stored car must carry this user's id.
        String uid = signIn();
        AddCarActivity screen = start(AddCarActivity.class, new Intent(app(), AddCarActivity.class));
        // With an empty name, the screen shows a toast and stores nothing, so the cars node has no
        // children.
        click(screen, R.id.btn_add_car);
        assertEquals(string(R.string.please_enter_car_name), toast());
        assertEquals(0, count("cars"));

        type(screen, R.id.et_car_name, "Van");
        click(screen, R.id.btn_add_car);
        // The car's key is generated on save, so it is taken as the first key of the cars map.
        Map<?, ?> cars = read("cars", Map.class);
        CarModel car = read("cars/" + cars.keySet().iterator().next(), CarModel.class);
        assertEquals("Van", car.getCarName());
        assertEquals(uid, car.getUserId());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void carMapScreenMarksTheCar() {
        CarModel car = new CarModel();
        car.setCarName("Van");
        car.setLocation(new LocationModel(40.4, -3.7));
        // The car is handed to the screen as a parcelable extra under car_model.
        CarMapActivity screen = start(CarMapActivity.class, new Intent(app(), CarMapActivity.class).putExtra("car_model", car));
        Marker marker = map(screen).getMarkers().get(0);
        assertEquals("Van", marker.getTitle());
        // A tolerance of zero means the longitude must come through exactly.
        assertEquals(-3.7, marker.getPosition().longitude, 0);
    }

    @Test
    public void deleteDialogScreenOpensAndBringsTheAppToFront() {
        // setup runs create, start and resume, after which the application counts as active;
        // pausing the screen clears that.
        ActivityController<DeleteDialogActivity> screen = Robolectric.buildActivity(DeleteDialogActivity.class,
                new Intent(app(), DeleteDialogActivity.class)).setup();
        assertTrue(CarAlarmApplication.isActive());
        screen.pause();
        assertFalse(CarAlarmApplication.isActive());
    }
}
