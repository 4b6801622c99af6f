/*
 * Hosts the main screen: a ProfileFragment in the content area, plus a navigation drawer listing
 * the user's cars and recent alarms. onCreate resolves the signed-in user and the "cars", "users"
 * and "alarms" database references, and setupListeners builds the views and attaches the live
 * listeners that feed the drawer's adapter. carsListener also matches a car to this device's UUID,
 * stores it as the selected car and reacts to its status. The listeners push car and alarm data to
 * the wearable through WearSync. onDestroy detaches the listeners and unregisters the activity
 * from WearSync.
 */
package mitaza.pro.caralarm.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.adapter.NavigationAdapter;
import mitaza.pro.caralarm.callbacks.Tagged;
import mitaza.pro.caralarm.dialogs.ProfileFragment;
import mitaza.pro.caralarm.dialogs.WatchdogDialog;
import mitaza.pro.caralarm.model.AlarmListState;
import mitaza.pro.caralarm.model.AlarmModel;
import mitaza.pro.caralarm.model.CarListState;
import mitaza.pro.caralarm.model.CarModel;
import mitaza.pro.caralarm.model.LocationModel;
import mitaza.pro.caralarm.model.UserModel;
import mitaza.pro.caralarm.sort.CarNameComparator;
import mitaza.pro.caralarm.util.AlarmHelper;
import mitaza.pro.caralarm.util.CarUtils;
import mitaza.pro.caralarm.util.ConnectionChecker;
import mitaza.pro.caralarm.util.DeviceIdProvider;
import mitaza.pro.caralarm.util.Logger;
import mitaza.pro.caralarm.util.Preferences;
import mitaza.pro.caralarm.util.StringUtils;
import mitaza.pro.caralarm.util.WearSync;
import mitaza.pro.caralarm.watchdogservice.WatchdogService;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends PhoneBaseActivity implements View.OnClickListener, Tagged {

    /**
     * Log tag used when logging car names and alarm ids.
     */
    private static final String TAG = MainActivity.class.getCanonicalName();

    /**
     * Set from outside this class; onResume reads it once, clears it and closes the drawer after a
     * short delay.
     */
    public static boolean pendingDrawerClose;

    private ImageButton editProfileButton;

    private DrawerLayout drawerLayout;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    private TextView usernameView;

    private Button helpButton;

    private LinearLayout navView;

    private ImageView tutorialImage;

    private FrameLayout tutorialLayout;

    private ProfileFragment contentFragment;

    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;

    /**
     * The two state objects and the two lists go to NavigationAdapter at construction; the
     * listeners later replace the lists and hand the new ones over through setCars and setAlarms.
     */
    private CarListState carListState = new CarListState();
    private ArrayList<CarModel> cars = new ArrayList<>();
    private ArrayList<AlarmModel> alarms = new ArrayList<>();
    private AlarmListState alarmListState = new AlarmListState();
    private NavigationAdapter adapter;
    /**
     * The alarm the notification opened the app with (LoginActivity sets it): name holds the
     * alarm's message, which names the car, value the car's id. ProfileFragment shows it when
     * displayMode is SHOW_ALARM_ALERT.
     */
    public static ExtraData sharedData = new ExtraData();
    /**
     * True between onResume and onPause; other classes read it through isMainScreenResumed.
     */
    private static boolean resumed;

    public enum MainScreen {STANDARD, SHOW_WATCHDOG, SHOW_WATCHDOG_WITHOUT_GPS_DIALOG, SHOW_ALARM_ALERT}

    /**
     * Read and written from outside; the sharedData comment ties SHOW_ALARM_ALERT to the alarm
     * shown by ProfileFragment.
     */
    public static MainScreen displayMode = MainScreen.STANDARD;


    /**
     * Set in onCreate only when a user is signed in; removeListeners and the load methods assume
     * they are non-null.
     */
    private DatabaseReference carsRef;
    private DatabaseReference usersRef;
    private DatabaseReference alarmsRef;
    private String userId;

    /**
     * Called when no car in the list is bound to this device, so a car from an earlier session is
     * not kept as selected.
     */
    private void clearSelectedCar() {
        Preferences.setSelectedCar(null);
    }

    public static class ExtraData {
        public String name;
        public String value;
    }

    /**
     * Installs the toolbar with an empty title and ties a drawer toggle to it; each time the
     * drawer opens, the navigation tip image appears until the user has dismissed it once (see
     * onClick).
     */
    private void setupDrawer() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!Preferences.getTipNavShown()) {
                    tutorialImage.setVisibility(View.VISIBLE);
                } else {
                    tutorialImage.setVisibility(View.GONE);
                }
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        drawerLayout.requestDisallowInterceptTouchEvent(true);

        drawerToggle.syncState();
    }


    /**
     * Listens to the last 20 entries under alarms/<userId>/last for the drawer, then also starts
     * the per-car listener through loadAlarms.
     */
    private void loadLastAlarms() {
        alarms = new ArrayList<>();
        alarmsRef.child(userId).child("last")
                .limitToLast(20).addValueEventListener(lastAlarmsListener);
        loadAlarms();
    }

    /**
     * With no signed-in user it sends the user to LoginActivity and finishes; otherwise it
     * attaches a live query for cars whose userId child equals the user's uid.
     */
    private void loadCars() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            startActivity(LoginActivity.createIntent(this));
            finish();
        } else {
            cars = new ArrayList<>();
            carsRef.orderByChild("userId").equalTo(user.getUid()).addValueEventListener(carsListener);
        }
    }

    /**
     * Rebuilds the whole alarm list on every change, reversed so the last child of the query comes
     * first, and hides the progress indicator.
     */
    private ValueEventListener lastAlarmsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            alarms = new ArrayList<>();
            for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                AlarmModel alarm = childSnapshot.getValue(AlarmModel.class);
                // The database key becomes the alarm id, as the stored value does not carry it.
                alarm.setAlarmId(childSnapshot.getKey());
                alarms.add(alarm);
            }
            Logger.logDebug("mLastAlarmEventListener worked");
            Collections.reverse(alarms);
            adapter.setAlarms(alarms);
            hideProgress();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Logger.logInfo("onCancelled");
        }
    };

    /**
     * Detaches every listener this activity attaches; the per-car alarm listener is removed from
     * the path of WearSync's current last car id, so it only comes off if that id still names the
     * car it was added for.
     */
    private void removeListeners() {
        carsRef.removeEventListener(carsListener);
        usersRef.child(userId).removeEventListener(userListener);
        alarmsRef.child(userId).child("last").removeEventListener(lastAlarmsListener);
        if (!StringUtils.isBlank(WearSync.getLastCarId())) {
            alarmsRef.child(userId).child(WearSync.getLastCarId())
                    .removeEventListener(alarmListener);
        }
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    private void listenToUser() {
        usersRef.child(userId).addValueEventListener(userListener);
    }

    /**
     * Shows the user's stored name in the drawer header; a missing user record or a blank name
     * leaves the current text unchanged.
     */
    private ValueEventListener userListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            UserModel user = dataSnapshot.getValue(UserModel.class);
            if (user != null) {
                if (!StringUtils.isBlank(user.getUserName())) {
                    usernameView.setText(user.getUserName());
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d("CAR_ALARM", "onCancelled");
        }
    };

    /**
     * Takes a SHA digest of each signing certificate of the app, Base64-encodes it and logs it;
     * with several signatures the last one is returned. Any failure is logged and null is
     * returned.
     */
    public static String getKeyHash(final Activity context) {
        PackageInfo packageInfo;
        String key = null;
        try {
            // Application package name, as defined in the manifest
            String packageName = context.getApplicationContext().getPackageName();

            // Package info including the signing certificates
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            Log.d("Package Name=", context.getApplicationContext().getPackageName());

            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = new String(Base64.encode(md.digest(), Base64.DEFAULT));

                Log.d("Key Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        return key;
    }

    @Override
    protected void initViews() {
        helpButton = (Button) findViewById(R.id.btn_help);
        tutorialImage = (ImageView) findViewById(R.id.iv_tutorial);
        tutorialLayout = (FrameLayout) findViewById(R.id.fl_tutorial);
        progressBar = (ProgressBar) findViewById(R.id.nav_view_progress_bar);
        navView = (LinearLayout) findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        recyclerView = (RecyclerView) findViewById(R.id.nav_view_recycler_view);
        editProfileButton = (ImageButton) findViewById(R.id.btn_edit_profile);
        usernameView = (TextView) findViewById(R.id.tv_username);
    }

    /**
     * Order matters here: setupDrawer needs the views found in initViews, and the adapter must
     * exist before listenToUser, loadCars and loadLastAlarms, because their listeners call into
     * it.
     */
    @Override
    protected void setupListeners() {

        setupDrawer();
        // The full-screen tutorial overlay shows until it is tapped once; onClick then records the
        // tip as shown.
        if (!Preferences.getTipMainShown()) {
            tutorialLayout.setVisibility(View.VISIBLE);
        } else {
            tutorialLayout.setVisibility(View.GONE);
        }
        helpButton.setOnClickListener(this);

        usernameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logInfo("Click username");
            }
        });

        tutorialLayout.setOnClickListener(this);
        tutorialImage.setOnClickListener(this);

        progressBar.setVisibility(View.VISIBLE);

        contentFragment = ProfileFragment.newInstance();
        Logger.logDebug("initMainActivity");
        // The flag is only logged here.
        boolean showDialog = getIntent().getBooleanExtra(ProfileFragment.SHOW_DIALOG_KEY, false);
        Logger.logDebug("show dialog in activity is " + showDialog);
        replaceFragment(R.id.content_main, contentFragment, false);

        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(EditProfileActivity.createIntent(MainActivity.this));
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NavigationAdapter(this, carListState, cars, alarmListState, alarms, this);
        recyclerView.setAdapter(adapter);

        listenToUser();
        loadCars();
        loadLastAlarms();

        // Only one permission dialog is requested at a time: location first; the call permission
        // is then asked for from onPermissionGranted or onPermissionDenied.
        if (!ProfileFragment.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, this)) {
            Logger.logDebug(Manifest.permission.ACCESS_FINE_LOCATION);
            requestLocationPermission();
        } else if (!ProfileFragment.hasPermission(Manifest.permission.CALL_PHONE, this)) {
            Logger.logDebug(Manifest.permission.CALL_PHONE);
            requestCallPermission();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Called for its log output; the returned hash is not kept.
        getKeyHash(this);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a user, the database references and userId stay null and onDestroy skips them.
        if (user == null) {
            Toast.makeText(this, getString(R.string.msg_you_unauthorized), Toast.LENGTH_LONG).show();
            finish();
        } else {
            userId = user.getUid();
            carsRef = FirebaseDatabase.getInstance().getReference("cars");
            usersRef = FirebaseDatabase.getInstance().getReference("users");
            alarmsRef = FirebaseDatabase.getInstance().getReference("alarms");
            // Registers this activity with WearSync; onDestroy unregisters it.
            WearSync.setMainActivity(MainActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        // userId is null when onCreate found no user, and the references were never created then,
        // so there is nothing to remove.
        if (userId != null) {
            removeListeners();
        }
        WearSync.setMainActivity(null);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Logger.logDebug("onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        Logger.logDebug("onResume");
         // The 250 ms delay lets the resumed screen settle before the drawer is animated shut.
         if (pendingDrawerClose) {
            pendingDrawerClose = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeDrawer();
                }
            }, 250);
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The drawer takes the back press first. If ProfileFragment is the content, the activity
        // finishes rather than popping the back stack, and the return skips syncState.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);

        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_main);
            if (fragment != null && fragment instanceof ProfileFragment) {
                finish();
                return;
            }
            super.onBackPressed();
        }
        drawerToggle.syncState();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        Logger.logDebug("Main activity On PostCreate");

        super.onPostCreate(savedInstanceState);
        // Keeps the toggle icon in step with the drawer state after creation.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Help opens the welcome screen with a fade. Tapping either tutorial view hides it and stores
     * a flag so it stays hidden on later launches.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_help:
                startActivity(WelcomeScreenActivity.createIntent(MainActivity.this, false));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.iv_tutorial:
                tutorialImage.setVisibility(View.GONE);
                Preferences.setTipNavShown(true);
                break;
            case R.id.fl_tutorial:
                tutorialLayout.setVisibility(View.GONE);
                Preferences.setTipMainShown(true);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int itemId = item.getItemId();
        if (itemId != android.R.id.home) {
            result = super.onOptionsItemSelected(item);
        // Open the navigation drawer when the home icon is selected from the toolbar.
        } else {
            drawerLayout.openDrawer(Gravity.START);
            result = true;
        }

        return result;
    }

    public ArrayList<CarModel> getCars() {
        return cars;
    }

    /**
     * Does nothing when offline. Otherwise it builds an empty "inactive" car owned by the current
     * user and opens CarViewActivity for a new car, passing the current car list.
     */
    public void openCarDetails() {

        if (ConnectionChecker.isConnected(this)) {

            CarModel car = new CarModel("",
                    new LocationModel(999, 999),
                    "inactive",
                    userId, "", "");
            startActivity(CarViewActivity.getLaunchIntentForNewCar(this, cars, car, true));
        }
    }

    public int getCarCount() {
        return cars.size();
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }

    public void closeDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * On every change to the user's cars, this rebuilds the list and forwards it to the wearable.
     * It then picks the car bound to this device, refreshes the fragment's car name, and finally
     * sorts the list by name for the drawer.
     */
    private ValueEventListener carsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            progressBar.setVisibility(View.GONE);

            cars = new ArrayList<>();
            for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                CarModel car = childSnapshot.getValue(CarModel.class);
                // The database key is the car id; the lookups by id below rely on it.
                car.setCarId(childSnapshot.getKey());
                Log.d(TAG, "Name: " + car.getCarName());
                cars.add(car);
            }

            String carId = WearSync.getLastCarId();
            // When WearSync remembers a car that is no longer in the list, the wearable gets a
            // placeholder with only that id and a fixed status string.
            if (!StringUtils.isBlank(carId)) {
                CarModel carModel = CarUtils.findCarById(cars, carId);
                if (carModel == null) {
                    carModel = new CarModel();
                    carModel.setCarId(carId);
                    carModel.setStatus("mitaza.pro.caralarm.util.car_model");
                }
                new WearSync(MainActivity.this).sendCarModelToWear(carModel);
            }

            // This is sent before the sort below, so the wearable gets the list in query order.
            new WearSync(MainActivity.this).sendCarModelsToWear(cars);

            String deviceId = new DeviceIdProvider().getDeviceUuid().toString();
            boolean found = false;

            // The first car whose deviceId equals this device's UUID becomes the default car; cars
            // with a blank deviceId are skipped.
            for (CarModel car : cars) {
                if (!StringUtils.isBlank(car.getDeviceId())) {
                    if (car.getDeviceId().equals(deviceId)) {
                        initDefaultCar(car);
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                clearSelectedCar();
            }

            contentFragment.refreshCarName();

            Collections.sort(cars, new CarNameComparator());
            adapter.setCars(cars);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d("CAR_ALARM", "onCancelled");
        }
    };


    /**
     * Removal is by path, so carId must be the id the listener was attached for in loadAlarms.
     */
    public void removeAlarmListener(String carId) {
        alarmsRef.child(userId).child(carId).removeEventListener(alarmListener);
    }

    /**
     * Attaches the per-car listener to the last 10 alarms of WearSync's last car; with a blank id
     * nothing is attached.
     */
    public void loadAlarms() {
        String carId = WearSync.getLastCarId();
        if (!StringUtils.isBlank(carId)) {
            alarmsRef.child(userId).child(carId)
                    .limitToLast(10).addValueEventListener(alarmListener);
        }
    }

    /**
     * Collects the car's alarms newest-first by reversing the query order and sends them to the
     * wearable together with the car id; the drawer list is not touched.
     */
    private ValueEventListener alarmListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Log.e("CAR_ALARM", "mAlarmEventListener onDataChange");

            ArrayList<AlarmModel> carAlarms = new ArrayList<>();
            for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                AlarmModel alarm = childSnapshot.getValue(AlarmModel.class);
                alarm.setAlarmId(childSnapshot.getKey());
                Log.d(TAG, "Name: " + alarm.getAlarmId());
                carAlarms.add(alarm);
            }

            Collections.reverse(carAlarms);

            String carId = WearSync.getLastCarId();
            if (!StringUtils.isBlank(carId)) {
                new WearSync(MainActivity.this).sendAlarmsToWear(carAlarms, carId);
            }

            if (carAlarms.isEmpty()) {
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d("CAR_ALARM", "onCancelled");
        }
    };

    /**
     * Status handling runs only when the selection changes. Example: stored car "A" with status
     * "inactive" and incoming car "A" with "active_in_progress" differ in status, so
     * handleCarStatus runs. With the same id and status the car is stored again without reacting.
     */
    private void initDefaultCar(CarModel selectedCar) {

        CarModel currentCar = Preferences.getSelectedCar();
        if (currentCar == null
                || !currentCar.getCarId().equals(selectedCar.getCarId())
                || !currentCar.getStatus().equals(selectedCar.getStatus())) {

            Logger.logDebug("initDefaultCar");
            Preferences.setSelectedCar(selectedCar);
            handleCarStatus(selectedCar.getStatus());
        } else {
            Preferences.setSelectedCar(selectedCar);
        }
    }

    /**
     * Empty statuses and any value other than the two cases below are ignored.
     */
    private void handleCarStatus(String carStatus) {
        if (TextUtils.isEmpty(carStatus)) {
            return;
        }

        switch (carStatus) {
            case "active_in_progress":
                // The watchdog is shown only if its dialog is not already open, so repeated car
                // updates do not stack dialogs.
                if (!WatchdogDialog.isActive()) {
                    Logger.logDebug("isWatchDogDialogOpen");
                    ProfileFragment.showWatchdog(this, true);
                }
                break;

            case "inactive_in_progress":
                ProfileFragment.dismissWatchdogDialog();
                // If the watchdog service is running, it is stopped; otherwise the stored selected
                // car is saved directly as "inactive".
                if (isServiceRunning(WatchdogService.class, this)) {
                    stopService(WatchdogService.createIntent(this));
                } else {
                    AlarmHelper.saveCarStatus(Preferences.getSelectedCar(), "inactive", false);
                }
                break;
        }
    }

    /**
     * Compares class names across every running service the system reports; a match means that
     * service is running.
     */
    private static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMainScreenResumed() {
        return resumed;
    }

    /**
     * The request codes 3333 and 4444 are matched in onPermissionGranted and onPermissionDenied;
     * only 4444 gets a follow-up.
     */
    public void requestCallPermission() {
        android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                3333);
    }

    public void requestLocationPermission() {
        android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                4444);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Granting and denying location lead to the same next step, so the call permission is
        // requested either way.
        switch (requestCode) {
            // After the location request, ask for the call permission if still missing
            case 4444:
                if (!ProfileFragment.hasPermission(Manifest.permission.CALL_PHONE, this)) {
                    requestCallPermission();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        switch (requestCode) {
            case 4444:
                if (!ProfileFragment.hasPermission(Manifest.permission.CALL_PHONE, this)) {
                    requestCallPermission();
                }
                break;
            default:
                break;
        }
    }
}
