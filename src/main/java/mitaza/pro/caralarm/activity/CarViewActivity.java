/*
 * Shows one car's details and lets the user edit them: its name, an on/off status switch, the
 * device name, a map marker at the car's location, and a paged alarm history, all backed by the
 * Firebase Realtime Database under "cars/{carId}" and "alarms/{userId}/{carId}". onCreate reads
 * the car from the intent, picks the car key (a random UUID when none is given) and requests the
 * map. The base-class hooks initViews and setupListeners then attach the database listeners and
 * wire the views. The car listener keeps the car field in sync and redraws the screen; when the
 * car node disappears it either deletes the alarms and finishes, or tells the user. The static
 * flags isAddingNewCar and isCarRemovalHandled are shared by every instance of this activity.
 */
package mitaza.pro.caralarm.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.AppBarLayout.Behavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.adapter.AlarmAdapter;
import mitaza.pro.caralarm.callbacks.DialogCallback;
import mitaza.pro.caralarm.dialogs.MessageDialogFragment;
import mitaza.pro.caralarm.dialogs.ProfileFragment;
import mitaza.pro.caralarm.fcm.CarAlarmFirebaseMessagingService;
import mitaza.pro.caralarm.model.AlarmModel;
import mitaza.pro.caralarm.model.CarModel;
import mitaza.pro.caralarm.util.AlarmHelper;
import mitaza.pro.caralarm.util.AppsAdHelper;
import mitaza.pro.caralarm.util.CarUtils;
import mitaza.pro.caralarm.util.ConnectionChecker;
import mitaza.pro.caralarm.util.DeviceIdProvider;
import mitaza.pro.caralarm.util.Logger;
import mitaza.pro.caralarm.util.Preferences;
import mitaza.pro.caralarm.util.RateHelper;
import mitaza.pro.caralarm.util.StringUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class CarViewActivity extends PhoneBaseActivity implements View.OnClickListener,OnMapReadyCallback {
    private static final String TAG = CarViewActivity.class.getCanonicalName();

    /**
     * Read from the "add_new_car" extra in onCreate and cleared by createCar once the new car is
     * written. It controls the delete, select and save buttons, and whether addCarListener
     * attaches. Being static, it is overwritten by the most recently created instance.
     */
    private static boolean isAddingNewCar;

    /**
     * Points at the "cars" node. databaseRoot below is the database root, which the alarm queries
     * use.
     */
    private DatabaseReference carsReference;
    private DatabaseReference databaseRoot;
    /**
     * The key of the car node that is read, written and listened to. It comes from the intent's
     * car, or is a fresh UUID when that car is absent or has a blank id.
     */
    private String carId;
    private String userId;
    /**
     * Replaced on each car snapshot. deleteCar sets it to null before removing the node, which
     * makes the removal path in carListener clean up silently instead of showing a dialog.
     */
    private CarModel car;

    private NestedScrollView scrollView;

    private CoordinatorLayout coordinatorLayout;

    private ArrayList<CarModel> carList;

    private SwitchCompat statusSwitch;

    private EditText carNameEdit;

    private RelativeLayout tutorialLayout;

    /**
     * Taken from the prepared menu by position (0 is delete, 1 is save). They stay null until
     * onPrepareOptionsMenu runs, so both update methods check for null.
     */
    private MenuItem deleteMenuItem;
    private MenuItem saveMenuItem;

    private RecyclerView alarmsRecycler;
    private ArrayList<AlarmModel> alarmList;

    private TextView statusView;
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;

    private Button selectCarButton;

    /**
     * The name last known to be stored. Comparing it with the edit text decides whether save is
     * enabled and whether saveChanges writes anything.
     */
    private String originalCarName = "";

    private TextView deviceNameView;
    private TextView clearHistoryView;
    private AppBarLayout appBarLayout;
    private LinearLayout descriptionLayout;
    /**
     * Created once by showCarLocation; later location updates only move it.
     */
    private Marker carMarker;


    /**
     * One-shot flag: the first scroll of the alarm list page-scrolls the outer scroll view to the
     * top, and it never does so again.
     */
    private boolean isPageScrolled = false;
    /**
     * Set while a page query is in flight so that repeated scroll events do not start overlapping
     * queries. Both query callbacks clear it.
     */
    private boolean isLoadingMore = false;
    /**
     * Key of the oldest alarm shown, used as the anchor for the next older page. A null value
     * means there is nothing more to page through.
     */
    private String lastAlarmId = null;

    /**
     * Static, so the removal of a car is handled once even if the listener reports the deleted
     * node again. onDestroy resets it.
     */
    private static boolean isCarRemovalHandled = false;

    /**
     * Attached by startAlarmListener to the last 10 alarms. On every change it rebuilds the list
     * from scratch and hands it to the adapter.
     */
    private ValueEventListener alarmListener = new ValueEventListener() {

        @Override
        public void onCancelled(DatabaseError error) {
            Log.d("CAR_ALARM", "onCancelled");
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Log.e("CAR_ALARM", "mAlarmEventListener onDataChange");
            // alarmList is null only after removeCarAlarms, so snapshots caused by deleting the
            // alarms are ignored.
            if (alarmList != null) {
                // A new list replaces the old one, so pages appended by loadMoreAlarms are dropped
                // and paging restarts from this snapshot.
                alarmList = new ArrayList<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    AlarmModel alarmModel = ds.getValue(AlarmModel.class);
                    alarmModel.setAlarmId(ds.getKey());
                    Log.d(TAG, "Name: " + alarmModel.getAlarmId());
                    alarmList.add(alarmModel);
                }
                // Children arrive in ascending key order. Reversing puts the newest first and the
                // oldest last: keys a, b, c become c, b, a, and lastAlarmId becomes a.
                Collections.reverse(alarmList);

                if (alarmList.isEmpty()) {
                    clearHistoryView.setEnabled(false);
                    // A null anchor stops loadMoreAlarms, so the two placeholder rows never
                    // trigger paging.
                    lastAlarmId = null;

                    // placeholder entries shown while the history is empty
                    for (int i = 0; i < 2; i++) {
                        // Builds placeholders with ids "alarmId0" and "alarmId1", giving a list of
                        // exactly two rows.
                        AlarmModel alarmModel = new AlarmModel(carId, "Car name" + i,
                                "mitaza.pro.caralarm.util.empty_date", "deviceId" + i,
                                "mitaza.pro.caralarm.util.empty_status",
                                userId, "alarmId" + i);
                        alarmList.add(alarmModel);
                    }
                } else {
                    clearHistoryView.setEnabled(true);
                    // The oldest real alarm becomes the anchor for the next page query.
                    lastAlarmId = alarmList.get(alarmList.size() - 1).getAlarmId();
                }

                ((AlarmAdapter) alarmsRecycler.getAdapter()).setAlarms(alarmList);
            }
        }
    };

    /**
     * Listens to "cars/{carId}". A null value means the node was deleted; otherwise the snapshot
     * is the car's current state.
     */
    private ValueEventListener carListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            CarModel carModel = dataSnapshot.getValue(CarModel.class);
            if (carModel == null) {
                if (!isCarRemovalHandled) {
                    isCarRemovalHandled = true;
                    String removedCarId = dataSnapshot.getKey();
                    // A null car here means this activity deleted the car itself (deleteCar clears
                    // the field first), so it deletes the alarms and finishes. Any other removal
                    // is reported in a dialog whose OK button closes the screen.
                    if(car == null) {
                        removeCarAlarms(removedCarId);
                    } else {
                        Log.e(getClass().getSimpleName(), "DeleteDialogActivity.getLaunchIntent");
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                                "", getString(R.string.msg_car_was_removed), "flag_only_positive", new MessageDialogFragment.Callback() {
                                    @Override
                                    public void onPositive(MessageDialogFragment dialog) {
                                        finish();
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onNegative(MessageDialogFragment dialog) {

                                    }
                                });
                        // commitAllowingStateLoss lets the dialog be added even when the snapshot
                        // arrives after the activity has saved its state, where a plain commit
                        // would throw.
                        ft.add(messageDialogFragment, "loading");
                        ft.commitAllowingStateLoss();
                    }
                }
            } else {
                // The car id is taken from the node key. The delete menu, the views and then the
                // map are refreshed from the new model.
                car = carModel;
                car.setCarId(dataSnapshot.getKey());
                updateDeleteButton();
                bindCarData();
                updateMapLocation();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d("CAR_ALARM", "onCancelled");
        }
    };

    /**
     * Select is enabled only for an existing car whose status is exactly "inactive". For example,
     * "active", "alarm" or either in-progress status disables it. Outside add mode this needs car
     * to be non-null.
     */
    private void updateSelectButton() {
        if (isAddingNewCar) {
            selectCarButton.setEnabled(false);
        } else {
            if(car.getStatus().equals("inactive")) {
                selectCarButton.setEnabled(true);
            } else {
                selectCarButton.setEnabled(false);
            }
        }
        ProfileFragment.setButtonStyle(selectCarButton);
    }

    /**
     * Copies the car into the views and resets originalCarName. Setting the text fires the text
     * watcher, which recomputes the save button against the new original name. An empty name
     * leaves the edit text unchanged.
     */
    private void bindCarData() {
        statusSwitch.setChecked(car.isActive());
        originalCarName = car.getCarName();
        if (!TextUtils.isEmpty(originalCarName)) {
            carNameEdit.setText(originalCarName);
        }

        // Without a device id the status switch cannot be used.
        boolean isEmptyDevice = StringUtils.isBlank(car.getDeviceId());
        statusSwitch.setEnabled(!isEmptyDevice);
        // An in-progress status on a car with no device is written back as "inactive". That write
        // fires carListener again, and the second pass sees "inactive" and does not write.
        if (isEmptyDevice && (car.getStatus().equals("active_in_progress")
                || car.getStatus().equals("inactive_in_progress"))) {
            carsReference.child(car.getCarId()).child("status")
                    .setValue("inactive");
        }

        updateSelectButton();
        statusView.setText(car.getStatusText(this));

        String deviceName = car.getDeviceName();
        if(StringUtils.isBlank(deviceName)) {
            deviceNameView.setText("");
        } else {
            deviceNameView.setText(deviceName);
        }
    }

    /**
     * Installs the toolbar with an up button and no title. Each ImageButton child, such as the up
     * arrow, is tinted with the jasmine color using MULTIPLY. API 23 and above use the theme-aware
     * getColor overload.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof ImageButton) {
                int color;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    color = getResources().getColor(R.color.jasmine, null);
                } else {
                    //noinspection deprecation
                    color = getResources().getColor(R.color.jasmine);
                }
                ((ImageButton) v).getDrawable().setColorFilter(new PorterDuffColorFilter(color,
                        PorterDuff.Mode.MULTIPLY));
            }
        }
    }

    /**
     * Asks for confirmation, then clears the alarms of the current carId through
     * clearAlarmHistory.
     */
    private void confirmClearHistory() {
        MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                "", getString(R.string.msg_clear_history), new MessageDialogFragment.Callback() {
                    @Override
                    public void onPositive(MessageDialogFragment dialog) {
                        clearAlarmHistory(carId);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MessageDialogFragment dialog) {
                        dialog.dismiss();
                    }
                });
        messageDialogFragment.show(getSupportFragmentManager(), "clear_history_dialog");
    }

    /**
     * Save is enabled when the edit text differs from originalCarName, or when originalCarName is
     * null. When they match it is enabled only in add mode. For example, an existing car with
     * original "Car": text "Car" disables save, while "Car2" enables it.
     */
    private void updateSaveButton() {
        if (saveMenuItem != null) {
            if (originalCarName != null && originalCarName.equals(carNameEdit.getText().toString())) {
                if (isAddingNewCar) {
                    saveMenuItem.setEnabled(true);
                } else {
                    saveMenuItem.setEnabled(false);
                }
            } else {
                saveMenuItem.setEnabled(true);
            }
        }
    }

    /**
     * Delete is disabled in add mode and while the status is "active", "alarm" or
     * "active_in_progress"; any other status enables it. With a null car or null status the item
     * is left as it was.
     */
    private void updateDeleteButton() {
        if (deleteMenuItem != null) {
            if (isAddingNewCar) {
                deleteMenuItem.setEnabled(false);
                deleteMenuItem.setIcon(R.drawable.btn_delete_disable);
            } else if (car != null) {
                String status = car.getStatus();
                if (status != null) {
                    if (status.equals("active")
                            || status.equals("alarm")
                            || status.equals("active_in_progress")) {
                        deleteMenuItem.setEnabled(false);
                        deleteMenuItem.setIcon(R.drawable.btn_delete_disable);
                    } else {
                        deleteMenuItem.setEnabled(true);
                        deleteMenuItem.setIcon(R.drawable.btn_delete);
                    }
                }
            }
        }
    }

    /**
     * When the device is offline nothing is shown at all. Confirming the dialog calls deleteCar.
     */
    private void confirmDeleteCar() {
        if (ConnectionChecker.isConnected(this)) {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                    "", getString(R.string.msg_remove_car), new MessageDialogFragment.Callback() {
                        @Override
                        public void onPositive(MessageDialogFragment dialog) {
                            deleteCar();
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative(MessageDialogFragment dialog) {
                            dialog.dismiss();
                        }
                    });
            messageDialogFragment.show(getSupportFragmentManager(), "delete_dialog");
        }
    }

    /**
     * The car field is cleared before removeValue so that carListener, on seeing the null
     * snapshot, takes the silent cleanup path. The progress shown here stays up until
     * removeCarAlarms' callback hides it.
     */
    private void deleteCar() {
        if (ConnectionChecker.isConnected(this)) {
            showProgress(getString(R.string.loading), false);
            DatabaseReference carsReference = FirebaseDatabase.getInstance().getReference("cars");
            car = null;
            carsReference.child(carId).removeValue();
        }
    }

    /**
     * Assigns this phone's device name and id to this car, then saves it. If Preferences holds a
     * selected car, that car's device fields are cleared first by saveCarToDatabase, which also
     * finishes the activity on success.
     */
    private void selectCar() {
        if (ConnectionChecker.isConnected(this)) {
            car.setDeviceName(DeviceIdProvider.getDeviceName());
            car.setDeviceId(new DeviceIdProvider().getDeviceUuid().toString());
            CarModel selectedCar = Preferences.getSelectedCar();
            MainActivity.pendingDrawerClose = true;
            if (selectedCar == null) {
                saveCarToDatabase(null, car);
            } else {
                saveCarToDatabase(selectedCar.getCarId(), car);
            }
        }
    }

    private void updateMapLocation() {
        // Before the map is ready, initMap places the car when it comes.
        if (car != null && googleMap != null) {
            double latitude = car.getLocation().getLatitude();
            double longitude = car.getLocation().getLongitude();
            // Coordinates above 180 are outside both valid ranges and are treated as "no
            // location": no marker is drawn or moved. Later updates move the existing marker but
            // not the camera.
            if (latitude > 180 || longitude > 180) {
                return;
            } else {
                LatLng latLng = new LatLng(latitude, longitude);
                if (carMarker == null) {
                    showCarLocation(latitude, longitude);
                } else {
                    carMarker.setPosition(latLng);
                }
            }
        }
    }

    /**
     * The 48dp top padding shifts the map's own controls and the camera centre down. Only a valid
     * location gets a marker. This needs car to be non-null, because it reads the location without
     * a check.
     */
    private void initMap() {
        googleMap.setPadding(0, (int) dimensionToPx(this, 48), 0, 0);
        double latitude = car.getLocation().getLatitude();
        double longitude = car.getLocation().getLongitude();
        if (latitude > 180 || longitude > 180) {
            // no valid location yet
        } else {
            showCarLocation(latitude, longitude);
        }
    }

    /**
     * Converts dp to pixels using the display density. For example, 48dp at density 2.0 gives
     * 96px.
     */
    public static float dimensionToPx(Context context, float dimension) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimension,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Writes the new name through CarUtils.renameCar. On error it shows the message and keeps the
     * edited text. On success it updates originalCarName and the local car, so the save button
     * disables on the next check, and it confirms with a dialog.
     */
    private void updateCarName() {
        if (ConnectionChecker.isConnected(this)) {
            CarUtils.renameCar(this, carId, carNameEdit.getText() + "", new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError != null) {
                        Toast.makeText(CarViewActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    originalCarName = carNameEdit.getText()+"";
                    car.setCarName(carNameEdit.getText()+"");
                    MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance("",
                            getString(R.string.msg_car_was_updated), "flag_only_positive", null);
                    messageDialogFragment.show(getSupportFragmentManager(), "car_updated_dialog");
                }
            });
        }
    }

    /**
     * The extra keys match those read in onCreate. Without "add_new_car", onCreate defaults that
     * flag to false.
     */
    public static Intent getLaunchIntent(Context context, ArrayList<CarModel> carList, CarModel carModel) {
        Intent intent = new Intent(context, CarViewActivity.class);
        intent.putParcelableArrayListExtra("car_model_list", carList);
        intent.putExtra("car_model", carModel);
        return intent;
    }

    public static Intent getLaunchIntentForNewCar(Context context, ArrayList<CarModel> carList,
                                                  CarModel carModel, boolean isAddingNewCar) {
        Intent intent = new Intent(context, CarViewActivity.class);
        intent.putParcelableArrayListExtra("car_model_list", carList);
        intent.putExtra("car_model", carModel);
        intent.putExtra("add_new_car", isAddingNewCar);
        return intent;
    }

    /**
     * Adds the pin at zoom 16 and enables the my-location layer only when fine or coarse location
     * is granted. Without either permission, setMyLocationEnabled would throw a SecurityException.
     */
    private void showCarLocation(double latitude, double longitude) {
        LatLng position = new LatLng(latitude, longitude);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.pin_map);
        carMarker = googleMap.addMarker(new MarkerOptions().position(position).icon(icon));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            googleMap.setMyLocationEnabled(true);
    }

    /**
     * Checks only the GPS provider. When it is off, a dialog offers to open the location settings.
     */
    public static void checkGpsEnabled(final AppCompatActivity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showEnableGpsDialog(activity);
        }
    }

    /**
     * Without a previous car it does one write of the whole model and finishes. Otherwise it
     * chains three writes, each started only after the one before succeeds: for previous "A" and
     * car "B", cars/A/deviceName = "", then cars/A/deviceId = "", then cars/B = model. A failure
     * at any step hides the progress and shows "Error", and earlier writes stay in place.
     */
    private void saveCarToDatabase(final String previousCarId, final CarModel carModel) {
        // When offline or given a null model, nothing happens and no progress is shown.
        if (ConnectionChecker.isConnected(this) && carModel != null) {
            showProgress(getString(R.string.loading), false);
            final DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference();
            if (StringUtils.isBlank(previousCarId)) {
                dbRef.child("cars").child(carModel.getCarId()).setValue(carModel)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    hideProgress();
                                    finish();
                                } else {
                                    hideProgress();
                                    Toast.makeText(CarViewActivity.this, "Error", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            } else {
                dbRef.child("cars").child(previousCarId).child("deviceName").setValue("")
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    dbRef.child("cars").child(previousCarId).child("deviceId").setValue("")
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        dbRef.child("cars").child(carModel.getCarId()).setValue(carModel)
                                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(Task<Void> task) {
                                                                        if (task.isSuccessful()) {
                                                                            hideProgress();
                                                                            finish();
                                                                        } else {
                                                                            hideProgress();
                                                                            Toast.makeText(CarViewActivity.this, "Error", Toast.LENGTH_LONG).show();
                                                                        }
                                                                    }
                                                                });
                                                    } else {
                                                        hideProgress();
                                                        Toast.makeText(CarViewActivity.this, "Error", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                } else {
                                    hideProgress();
                                    Toast.makeText(CarViewActivity.this, "Error", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        }
    }

    /**
     * The positive button opens the system location-source settings; both buttons dismiss the
     * dialog.
     */
    private static void showEnableGpsDialog(final AppCompatActivity activity) {
        MessageDialogFragment alert = MessageDialogFragment.newInstance("",
                activity.getString(R.string.msg_gps_enabled), new MessageDialogFragment.Callback() {
                    @Override
                    public void onPositive(MessageDialogFragment dialog) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MessageDialogFragment dialog) {
                        dialog.dismiss();
                    }
                });
        alert.show(activity.getSupportFragmentManager(), "messageNoGps_dialog");
    }

    /**
     * Sets the name on the local car, registers a single-value listener on the whole "cars" node,
     * then writes the car at cars/{carId}. The listener's callback switches the screen from add
     * mode to edit mode. This needs car to be non-null.
     */
    private void createCar(final String carNewName) {
        final DatabaseReference carsReference = FirebaseDatabase.getInstance().getReference("cars");
        if (ConnectionChecker.isConnected(this)) {
            showProgress(getString(R.string.loading), false);
            car.setCarName(carNewName);
            carsReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d("CAR_ALARM", "AddCarActivity onDataChange");
                    hideProgress();
                    // The switch is enabled only when the car already has a device id.
                    if (StringUtils.isBlank(car.getDeviceId())) {
                        statusSwitch.setEnabled(false);
                    } else {
                        statusSwitch.setEnabled(true);
                    }
                    car.setCarId(carId);
                    // isAddingNewCar must be cleared before addCarListener, which attaches nothing
                    // in add mode. The delete button is also recomputed against the cleared flag.
                    isAddingNewCar = false;
                    updateDeleteButton();
                    addCarListener();
                    MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance("",
                            getString(R.string.msg_add_car_success), "flag_only_positive", null);
                    messageDialogFragment.show(getSupportFragmentManager(), "car_created_dialog");
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d("CAR_ALARM", "AddCarActivity onCancelled " + databaseError.toString());
                    // On cancel only the progress is hidden; the screen stays in add mode.
                    hideProgress();
                }
            });
            carsReference.child(carId).setValue(car);
        }
    }

    /**
     * On success the clear link is disabled. The list itself refreshes through alarmListener when
     * the stored alarms change.
     */
    private void clearAlarmHistory(String carId) {
        showProgress(getString(R.string.loading));
        AlarmHelper.deleteAlarmsForCar(userId, carId, new DialogCallback() {
            @Override
            public void onDismissed() {
                clearHistoryView.setEnabled(false);
                hideProgress();
            }

            @Override
            public void onCancelled() {
                hideProgress();
            }
        });

    }

    /**
     * alarmList is set to null before deleting, so alarmListener ignores the snapshots the
     * deletion causes. The screen closes once the deletion reports success.
     */
    private void removeCarAlarms(String carId) {
        alarmList = null;
        Logger.logDebug(" *** deleteAlarmsForCarAfterDeletedCar **");
        AlarmHelper.deleteAlarmsForCar(userId, carId, new DialogCallback() {
            @Override
            public void onDismissed() {
                hideProgress();
                finish();
            }

            @Override
            public void onCancelled() {
                hideProgress();
            }
        });
    }

    /**
     * Receives the switch's new checked state. When offline, or when the car has no device, the
     * switch is flipped back and nothing is saved. Otherwise the work runs 200 ms later on a
     * Handler bound to the calling main thread, so the runOnUiThread calls inside execute
     * immediately.
     */
    private void toggleCarStatus(final boolean isEnabled) {
        Logger.logDebug("**** switchStatus *****");
        if (!ConnectionChecker.isConnected(this)) {
            statusSwitch.setChecked(!isEnabled);
        } else {
            if (StringUtils.isBlank(car.getDeviceId())) {
                Toast.makeText(this, R.string.no_active_device, Toast.LENGTH_LONG).show();
                statusSwitch.setChecked(!isEnabled);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CarModel selectedCar = Preferences.getSelectedCar();
                        if (selectedCar != null) {
                            String selectedCarId = selectedCar.getCarId();
                            // This car is the phone's selected car. Switching it on opens
                            // MainActivity in watchdog mode and finishes. Switching it off updates
                            // the local model and text, calls deactivateWatchdog and may show the
                            // rate and apps dialogs; this branch does not call saveCarStatus.
                            if (selectedCarId != null && selectedCarId.equals(car.getCarId())) {
                                if (isEnabled) {
                                    MainActivity.displayMode = MainActivity.MainScreen.SHOW_WATCHDOG;
                                    startActivity(MainActivity.getStartIntent(CarViewActivity.this));
                                    finish();
                                } else {
                                    statusSwitch.setChecked(!isEnabled);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            car.setActive(false);
                                            statusView.setText(car.getStatusText(CarViewActivity.this));
                                        }
                                    });
                                    CarAlarmFirebaseMessagingService.deactivateWatchdog(CarViewActivity.this);
                                    RateHelper.maybeShowRateDialog(CarViewActivity.this);
                                    AppsAdHelper.showAppsAdDialog(CarViewActivity.this);
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Preferences.setStatusChangedTime(System.currentTimeMillis());
                                        // Turning off a car still "active_in_progress" sets it
                                        // inactive directly. Any other change marks the car in
                                        // progress toward the requested state and schedules the
                                        // status alarm. For example, from "active", switching off
                                        // gives setActiveInProgress(false) plus the scheduled
                                        // alarm.
                                        if (!isEnabled && car.getStatus().equals("active_in_progress")) {
                                            car.setActive(isEnabled);
                                        } else {
                                            car.setActiveInProgress(isEnabled);
                                            AlarmHelper.scheduleOrCancelStatusAlarm(CarViewActivity.this, car.getCarId(), true);
                                        }

                                        statusView.setText(car.getStatusText(CarViewActivity.this));
                                        if (!isEnabled) {
                                            RateHelper.maybeShowRateDialog(CarViewActivity.this);
                                            AppsAdHelper.showAppsAdDialog(CarViewActivity.this);
                                        }
                                        // Writes the resulting status through AlarmHelper after
                                        // the local text is updated.
                                        AlarmHelper.saveCarStatus(car, car.getStatus(), false);
                                    }
                                });
                            }
                        } else {
                            // With no selected car stored, this is the same status update as the
                            // branch for a car that is not the selected one.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Preferences.setStatusChangedTime(System.currentTimeMillis());
                                    if (!isEnabled && car.getStatus().equals("active_in_progress")) {
                                        car.setActive(isEnabled);
                                    } else {
                                        car.setActiveInProgress(isEnabled);
                                        AlarmHelper.scheduleOrCancelStatusAlarm(CarViewActivity.this, car.getCarId(), true);
                                    }

                                    statusView.setText(car.getStatusText(CarViewActivity.this));
                                    if (!isEnabled) {
                                        RateHelper.maybeShowRateDialog(CarViewActivity.this);
                                        AppsAdHelper.showAppsAdDialog(CarViewActivity.this);
                                    }
                                    AlarmHelper.saveCarStatus(car, car.getStatus(), false);
                                }
                            });
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * Called from onDestroy. Each helper skips when carId is blank or its reference is missing.
     */
    private void removeListeners() {
        removeCarListener();
        removeAlarmListener();
    }

    private void removeAlarmListener() {
        if (alarmListener != null && databaseRoot != null
                && !StringUtils.isBlank(carId)) {
            databaseRoot.child("alarms")
                    .child(userId).child(carId).removeEventListener(alarmListener);
        }
    }

    private void removeCarListener() {
        if (carListener != null && carsReference != null
                && !StringUtils.isBlank(carId)) {
            carsReference.child(carId).removeEventListener(carListener);
        }
    }

    /**
     * In add mode the car node is not written yet, so nothing is attached here; createCar calls
     * this again after clearing the flag.
     */
    private void addCarListener() {
        if (isAddingNewCar) {
            Logger.logInfo(getClass().getCanonicalName() + " isAddNewCar = " + isAddingNewCar);
        } else {
            carsReference.child(carId).addValueEventListener(carListener);
        }
    }

    /**
     * Called when the scroll view nears its bottom. It pages only when no query is running, an
     * anchor exists, and the list size is a multiple of 10. For example, after pages of 10 and 10
     * (20 rows) it continues; after 10 then 7 (17 rows) it stops, because a short page means the
     * history ran out.
     */
    private void loadMoreAlarms() {
        Logger.logDebug("Load more");
        if (isLoadingMore) {
            return;
        } else if (lastAlarmId == null) {
            Logger.logDebug("lastAlarmDate != null");
            return;
        } else if (alarmList.size() % 10 != 0) {
            Logger.logDebug("mAlarmList.size() = " + alarmList.size());
            Logger.logDebug("mAlarmList.size()%ALARMS_LIMIT != 0");
            return;
        }

        isLoadingMore = true;
        // endAt(lastAlarmId) together with limitToLast(11) returns the anchor plus up to 10 older
        // alarms, in ascending key order.
        databaseRoot.child("alarms")
                .child(userId).child(carId).orderByKey()
                .limitToLast(11).endAt(lastAlarmId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        ArrayList<AlarmModel> alarmModels = new ArrayList<>();
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            AlarmModel alarmModel = ds.getValue(AlarmModel.class);
                            alarmModel.setAlarmId(ds.getKey());
                            Log.d(TAG, "loadMore ");
                            Log.d(TAG, "Name: " + alarmModel.getAlarmId());
                            alarmModels.add(alarmModel);
                        }

                        Logger.logDebug("loaded alarmModels.size() = " + alarmModels.size());
                        Collections.reverse(alarmModels);
                        // endAt() includes the last alarm already shown, drop it
                        if (!alarmModels.isEmpty())
                            alarmModels.remove(0);
                        // If only the anchor came back, the list and anchor stay as they were.
                        // Otherwise the oldest new alarm becomes the next anchor.
                        if (!alarmModels.isEmpty()) {
                            lastAlarmId = alarmModels.get(alarmModels.size() - 1).getAlarmId();
                        }
                        alarmList.addAll(alarmModels);
                        Logger.logDebug("mAlarmEventListener worked");
                        ((AlarmAdapter) alarmsRecycler.getAdapter()).setAlarms(alarmList);
                        isLoadingMore = false;
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        isLoadingMore = false;
                    }
                });
    }

    /**
     * Starts with an empty list and listens to the 10 alarms with the highest keys, since without
     * an orderBy the query orders by key.
     */
    private void startAlarmListener() {
        alarmList = new ArrayList<>();
        databaseRoot.child("alarms")
                .child(userId).child(carId).limitToLast(10).addValueEventListener(alarmListener);
    }

    /**
     * Only in add mode: it disables the switch and pulls focus into the name field. The focus
     * change listener then shows the keyboard.
     */
    private void focusCarNameIfNew() {
        Logger.logDebug("checkIsNewCar");
        if (isAddingNewCar) {
            statusSwitch.setEnabled(false);
            descriptionLayout.clearFocus();
            carNameEdit.setFocusable(true);
            carNameEdit.requestFocus();
            carNameEdit.requestFocusFromTouch();
            carNameEdit.setFocusableInTouchMode(true);
            carNameEdit.performClick();
        }
    }

    /**
     * Until this runs, googleMap is null and updateMapLocation does nothing. Returning false from
     * the my-location click keeps the map's default centring behaviour after the GPS check.
     * initMap then draws the car's stored location.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                checkGpsEnabled(CarViewActivity.this);
                return false;
            }
        });
        initMap();
    }

    /**
     * Scales by xdpi over the default density of 160. For example, at an xdpi of 320, 200dp
     * becomes 400px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Looks up the views, then starts the alarm listener and, outside add mode, the car listener.
     */
    @Override
    protected void initViews() {
        setupToolbar();
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.material_coordinator);
        tutorialLayout = (RelativeLayout) findViewById(R.id.tutorial_relative);
        clearHistoryView = (TextView) findViewById(R.id.tv_clean);
        deviceNameView = (TextView)findViewById(R.id.tv_device_name);
        appBarLayout = (AppBarLayout) findViewById(R.id.material_appbar);
        descriptionLayout = (LinearLayout)findViewById(R.id.ll_car_description);

        carNameEdit = (EditText) findViewById(R.id.tv_car_name);
        statusView = (TextView) findViewById(R.id.tv_status);
        selectCarButton = (Button) findViewById(R.id.btn_select_car);
        alarmsRecycler = (RecyclerView) findViewById(R.id.alarms_history);
        statusSwitch = (SwitchCompat) findViewById(R.id.sw_status);
        scrollView = (NestedScrollView) findViewById(R.id.ncv_car);
        scrollView.setNestedScrollingEnabled(true);
        startAlarmListener();
        addCarListener();
    }

    @Override
    protected void setupListeners() {
        // Runs on every layout pass. By default it shows the select button and reserves its height
        // as the bottom margin.
        coordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Logger.logDebug("onGlobalLayout");
                        // This is how much of the root view the coordinator does not cover. For
                        // example, with a root of 2000px, a coordinator of 1200px and an xdpi of
                        // 320, the difference is 800 > 400, so the button is hidden and the margin
                        // removed.
                        int heightDiff = coordinatorLayout.getRootView().getHeight() - coordinatorLayout.getHeight();
                        selectCarButton.setVisibility(View.VISIBLE);
                        ((FrameLayout.LayoutParams) coordinatorLayout.getLayoutParams()).setMargins(0, 0, 0, selectCarButton.getHeight());
                        // keyboard is shown: hide the bottom button
                        if (heightDiff > dpToPx(200)) {
                            ((FrameLayout.LayoutParams) coordinatorLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
                            selectCarButton.setVisibility(View.GONE);
                        }
                    }
                });

        carNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        clearHistoryView.setOnClickListener(this);
        tutorialLayout.setOnClickListener(this);

        Behavior behavior;
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        behavior = (Behavior) layoutParams.getBehavior();
        // The app bar may have no behavior object yet. A plain one is installed so that a drag
        // callback can be set on it.
        if (behavior == null) {
            Behavior appBarLayoutBehaviour = new Behavior() {};
            ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams())
                    .setBehavior(appBarLayoutBehaviour);
            behavior = (Behavior) layoutParams.getBehavior();
        }

        // Refusing drags stops the app bar from being collapsed or expanded by touching it
        // directly.
        behavior.setDragCallback(new Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });

        // Toggling is wired to clicks, not to checked changes, so the setChecked calls made by
        // bindCarData and by reverting the switch never start a status change.
        statusSwitch.setChecked(car.isActive());
        statusSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logDebug("********* Onclick **********");
                boolean isEnabled = statusSwitch.isChecked();
                toggleCarStatus(isEnabled);
            }
        });

        statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.logDebug("********* OnChecked *********");
            }
        });

        originalCarName = car.getCarName();
        if (!TextUtils.isEmpty(originalCarName)) {
            carNameEdit.setText(originalCarName);
        }

        // The field starts non-focusable so it does not take focus or open the keyboard when the
        // screen opens. The touch listener below makes it focusable on the first touch.
        carNameEdit.setFocusable(false);

        carNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posting defers showSoftInput until the focus change has been processed. It runs
                // on both gaining and losing focus.
                carNameEdit.post(new Runnable() {
                    public void run() {
                        InputMethodManager keyboard = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(carNameEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        carNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton();
            }
        });

        carNameEdit.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        carNameEdit.setFocusableInTouchMode(true);
                        carNameEdit.setCursorVisible(true);
                        // Places the cursor at the end of the text. Returning false lets the
                        // EditText handle the touch as usual.
                        carNameEdit.setSelection(carNameEdit.getText().length());
                        return false;
                    }
                });

        // The tutorial shows until it is tapped once. Focusing a new car's name waits until the
        // tutorial is gone; the tutorial click path calls focusCarNameIfNew.
        if (!Preferences.getTipCarDetailsShown()) {
            tutorialLayout.setVisibility(View.VISIBLE);
        } else {
            tutorialLayout.setVisibility(View.GONE);
            focusCarNameIfNew();
        }

        if(StringUtils.isBlank(car.getDeviceId())) {
            statusSwitch.setEnabled(false);
        }

        statusView.setText(car.getStatusText(this));
        String deviceName = car.getDeviceName();
        if(!StringUtils.isBlank(deviceName)) {
            deviceNameView.setText(deviceName);
        }

        selectCarButton.setOnClickListener(this);
        updateSelectButton();

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setAutoMeasureEnabled(true);
        alarmsRecycler.setLayoutManager(manager);
        // The adapter receives the list present at this point. Later lists from the listeners are
        // passed in through setAlarms.
        alarmsRecycler.setAdapter(new AlarmAdapter(alarmList));
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Triggers paging within 16dp of the bottom. For example, with a range of 3000, an
                // extent of 1000 and 16dp = 32px, loading starts once scrollY reaches 1968.
                if (scrollY >= (v.computeVerticalScrollRange() - v.computeVerticalScrollExtent()) - dpToPx(16)) {
                    loadMoreAlarms();
                }
            }
        });
        alarmsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.logDebug("onScrollStateChanged");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.logDebug("onScrolled");
                if (!isPageScrolled) {
                    Logger.logDebug("pageScroll");
                    isPageScrolled = true;
                    scrollView.pageScroll(View.FOCUS_UP);
                }
            }
        });
        // With nested scrolling off, the outer NestedScrollView does the scrolling, which is why
        // paging is driven by its scroll listener.
        alarmsRecycler.setNestedScrollingEnabled(false);
    }

    /**
     * Finishes on any result. A result other than RESULT_OK also shows a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug("onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
        finish();
        if (resultCode == RESULT_OK) {
            finish();
        } else {
            Toast.makeText(this, "Wrong result", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clean:
                confirmClearHistory();
                break;
            case R.id.btn_select_car:
                selectCar();
                break;
            // Tapping the tutorial hides it, stores that it was shown, then focuses the name field
            // when adding a car.
            case R.id.tutorial_relative:
                tutorialLayout.setVisibility(View.GONE);
                Preferences.setTipCarDetailsShown(true);
                focusCarNameIfNew();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_view);

        carList = new ArrayList<>();

        // This assumes a signed-in user; getUid is called on the result of getCurrentUser without
        // a check.
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        ArrayList<CarModel> carsList = getIntent().getParcelableArrayListExtra("car_model_list");

        alarmList = new ArrayList<>();

        if (carsList != null) {
            carList.addAll(carsList);
        }
        car = getIntent().getParcelableExtra("car_model");
        // A missing car, or one with a blank id, gets a fresh UUID key, which createCar later uses
        // as the node key.
        if (car == null || StringUtils.isBlank(car.getCarId())) {
            carId = UUID.randomUUID().toString();
        } else {
            carId = car.getCarId();
        }
        isAddingNewCar = getIntent().getBooleanExtra("add_new_car", false);

        databaseRoot = FirebaseDatabase.getInstance().getReference();
        carsReference = FirebaseDatabase.getInstance().getReference("cars");

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously and calls onMapReady on this activity.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.logInfo("onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.menu_car_view_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Listeners are detached before super.onDestroy. The removal flag is reset so a later
        // instance can handle a removal again.
        removeListeners();
        super.onDestroy();
        Log.e(getClass().getSimpleName(), "**** onDestroy ***");
        isCarRemovalHandled = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                Logger.logDebug(" *** home **");
                finish();
                break;
            case R.id.menu_delete_car:
                // Delete is ignored in add mode because the car has not been written yet.
                if (!isAddingNewCar) {
                    confirmDeleteCar();
                }
                break;
            case R.id.menu_save_changes:
                saveChanges();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Logger.logInfo("onPrepareOptionsMenu");
        // The positions must match the order of the items in menu_car_view_activity. Both items
        // are refreshed each time the menu is prepared.
        saveMenuItem = menu.getItem(1);
        deleteMenuItem = menu.getItem(0);
        updateDeleteButton();
        updateSaveButton();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(getClass().getSimpleName(), "**** onStop ***");
    }

    /**
     * Offline, it does nothing. A blank name shows a prompt, and an unchanged name writes nothing.
     * Otherwise it creates the car in add mode or renames the existing one.
     */
    public void saveChanges() {
        if (ConnectionChecker.isConnected(this)) {
            carNameEdit.setCursorVisible(false);
            String carName = carNameEdit.getText()+"";
            if (StringUtils.isBlank(carName)) {
                MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance("",
                        getString(R.string.please_enter_car_name), "flag_only_positive", null);
                messageDialogFragment.show(getSupportFragmentManager(), "add_car_dialog");
            } else if (originalCarName == null || !originalCarName.equals(carName)) {
                if (isAddingNewCar) {
                    createCar(carName);
                } else {
                    updateCarName();
                }
            }
        }
    }
}
