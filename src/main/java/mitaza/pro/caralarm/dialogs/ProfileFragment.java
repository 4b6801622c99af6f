/*
 * Profile screen showing the selected car's name, with buttons for the watchdog, a test alarm,
 * calling, a status-change notification and clearing the alarm flag. When views are built,
 * initViews starts a QuickBlox chain: checkQBSession, then createQBSession if needed, then
 * signInWithEmail or signInWithFacebook, and finally onQbSessionReady subscribes to push
 * notifications. Starting the watchdog passes through permission requests, the connection and
 * selected-car checks in showWatchdog, and startWatchdog. startWatchdog either brings MainActivity
 * forward with a pending displayMode that onResume acts on, or shows WatchdogDialog or a GPS
 * prompt. State is shared through static fields: the current watchdog dialog,
 * MainActivity.displayMode and MainActivity.sharedData.
 */
package mitaza.pro.caralarm.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.activity.MainActivity;
import mitaza.pro.caralarm.activity.WatchdogDialogActivity;
import mitaza.pro.caralarm.util.CallHelper;
import mitaza.pro.caralarm.util.ConnectionChecker;
import mitaza.pro.caralarm.util.Logger;
import mitaza.pro.caralarm.util.Preferences;
import mitaza.pro.caralarm.util.PushNotifications;
import mitaza.pro.caralarm.util.PushSubscriptions;
import mitaza.pro.caralarm.util.StringUtils;
import mitaza.pro.caralarm.model.CarModel;
import mitaza.pro.caralarm.watchdogservice.WatchdogService;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBProvider;
import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

public class ProfileFragment extends BasePermissionFragment implements View.OnClickListener {
    private TextView carNameText;
    private ProgressBar carNameProgress;
    private Button watchDogButton, sendTestAlarmButton, callToNumberButton, stopServiceButton, activeAlarmButton;
    /**
     * Holds the last dialog shown by startWatchdog so the static dismissWatchdogDialog can close
     * it from anywhere; each new show replaces it.
     */
    private static DialogFragment watchdogDialog;
    /**
     * In this class the key is only read for a debug log; newInstance puts nothing under it, so
     * that log reads false unless a caller adds it.
     */
    public static String SHOW_DIALOG_KEY = "isShowDialog";

    /**
     * The empty bundle keeps getArguments() non-null for the lookup in initViews.
     */
    public static ProfileFragment newInstance() {
        Bundle bundle = new Bundle();

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static void showWatchdog(android.support.v7.app.AppCompatActivity activity) {
        showWatchdog(activity, false);
    }

    public static void showWatchdog(android.support.v7.app.AppCompatActivity activity, boolean skipGpsState) {
        // When ConnectionChecker reports no connection, this method does nothing further itself.
        if (ConnectionChecker.isConnected(activity)) {
            if (Preferences.getSelectedCar() == null) {
                Toast.makeText(activity, R.string.msg_no_default_car, Toast.LENGTH_LONG).show();
            } else {
                startWatchdog(activity, skipGpsState);
            }
        }
    }

    /**
     * Call after setEnabled: enabled views get the selector background, disabled ones a flat
     * colour.
     */
    public static void setButtonStyle(View view) {
        if (view.isEnabled())
            view.setBackgroundResource(R.drawable.button_selector);
        else
            view.setBackgroundColor(Color.parseColor("#8e8454"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A null context yields false, so a detached fragment, whose getHostActivity is null, is
     * treated as lacking the permission.
     */
    public static boolean hasPermission(String permission, Context context) {
        return context != null && android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Code 1111 marks a call-permission request from the watchdog flow; onPermissionGranted and
     * onPermissionDenied continue that flow with a location check.
     */
    public void requestCallPermissionForAlarm() {
        requestPermissions(new String[]{"android.permission.CALL_PHONE"}, 1111);
    }

    /**
     * Code 3333 marks a call-permission request outside the watchdog flow; neither callback here
     * acts on it.
     */
    public void requestCallPermissionForCall() {
        requestPermissions(new String[]{"android.permission.CALL_PHONE"}, 3333);
    }

    public void requestLocationPermission() {
        requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 2222);
    }

    public static void dismissWatchdogDialog() {
        if (watchdogDialog != null) {
            // dismiss can throw IllegalStateException, for instance after the host has saved its
            // state; it is caught and printed so callers carry on.
            try {
                watchdogDialog.dismiss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private void checkQBSession() {
        // Reuses an existing session and goes straight to sign-in; on error it creates a new
        // session first. If that also fails, only a log line is written and the chain stops.
        QBAuth.getSession().performAsync(new QBEntityCallback<QBSession>() {
            @Override
            public void onSuccess(QBSession session, Bundle bundle) {
                Logger.logInfo("checkQBSession SUCCESS");
                signInWithEmail();
            }

            @Override
            public void onError(QBResponseException e) {
                Logger.logInfo("checkQBSession ERROR:" + e.toString());
                createQBSession();
            }
        });
    }

    private void createQBSession() {
        QBAuth.createSession().performAsync(new QBEntityCallback<QBSession>() {
            @Override
            public void onSuccess(QBSession session, Bundle bundle) {
                Logger.logInfo("createQBSession SUCCESS");
                signInWithEmail();
            }

            @Override
            public void onError(QBResponseException e) {
                Logger.logInfo("createQBSession ERROR:" + e.toString());
            }
        });
    }

    private void signInWithFacebook() {
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        // Null when the user has no current Facebook login, which leads to the toast below and no
        // sign-in attempt.
        String facebokAccessToken = currentAccessToken == null ? null : currentAccessToken.getToken();

        if (facebokAccessToken == null) {
            Toast.makeText(getContext(), "Not facebook access token", Toast.LENGTH_SHORT).show();

        } else {
            // Both outcomes call notifyHostResumed to hide the host's progress; only success
            // stores the user id and subscribes to pushes.
            QBUsers.signInUsingSocialProvider(QBProvider.FACEBOOK, facebokAccessToken, "YOUR_ACCESS_TOKEN_SECRET").performAsync(new QBEntityCallback<QBUser>() {

                @Override
                public void onSuccess(QBUser qbUser, Bundle bundle) {
                    Logger.logInfo("signUpQBForFacebook onSuccess");
                    Preferences.setCurrentQbUserId(qbUser.getId());
                    onQbSessionReady();
                    notifyHostResumed();
                }

                @Override
                public void onError(QBResponseException e) {
                    Logger.logInfo("signUp onError:" + e.toString());
                    notifyHostResumed();
                }
            });
        }

    }

    private void signInWithEmail() {
        // The stored login type chooses the provider; the email path signs in with the current
        // Firebase user's email address.
        if (Preferences.isFacebookLogin()) {
            signInWithFacebook();
        } else {
            QBUsers.signInByEmail(FirebaseAuth.getInstance().getCurrentUser().getEmail(), "password").performAsync(new QBEntityCallback<QBUser>() {
                @Override
                public void onSuccess(QBUser qbUser, Bundle bundle) {
                    Logger.logInfo("loginQB onSuccess");
                    Preferences.setCurrentQbUserId(qbUser.getId());
                    onQbSessionReady();
                }

                @Override
                public void onError(QBResponseException e) {
                    Logger.logInfo("loginQB ERROR:" + e.toString());
                    Toast.makeText(getActivity(), "You are unauthorized" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void onQbSessionReady() {
        // Reached only after a successful sign-in has stored the QuickBlox user id.
        PushSubscriptions.subscribeToPushNotifications(getHostActivity());
    }

    public static void startWatchdog(android.support.v7.app.AppCompatActivity activity) {
        startWatchdog(activity, false);
    }

    /**
     * If MainActivity's main screen is not resumed, the request is deferred. The method stores a
     * displayMode and brings MainActivity forward, and onResume below later reads that mode and
     * calls showWatchdog again. Otherwise it shows WatchdogDialog when GPS is enabled or skipped,
     * or else the GPS prompt.
     */
    public static void startWatchdog(android.support.v7.app.AppCompatActivity activity, boolean skippGpsState) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        if (!MainActivity.isMainScreenResumed()) {
            Intent intent = MainActivity.getStartIntent(activity);
            if (skippGpsState) {
                MainActivity.displayMode = MainActivity.MainScreen.SHOW_WATCHDOG_WITHOUT_GPS_DIALOG;
            } else {
                MainActivity.displayMode = MainActivity.MainScreen.SHOW_WATCHDOG;
            }
            // CLEAR_TOP with REORDER_TO_FRONT reuses an existing MainActivity instance rather than
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    |Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        } else {
            if (skippGpsState || manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                watchdogDialog = new WatchdogDialog();
                watchdogDialog.show(activity.getSupportFragmentManager(), "watchdog_dialog");
            } else {
                showGpsDisabledDialog(activity);
            }
        }
    }

    private static void showGpsDisabledDialog(final android.support.v7.app.AppCompatActivity activity) {
        // The empty title hides the title view. OK opens the system location settings. Cancel
        // reruns startWatchdog with skipping set, so the prompt does not reappear and the dialog
        // opens without GPS.
        MessageDialogFragment fragment = MessageDialogFragment.newInstance("", activity.getString(R.string.msg_gps_enabled), new MessageDialogFragment.Callback() {
            @Override
            public void onPositive(MessageDialogFragment fragment) {
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                fragment.dismiss();
            }

            @Override
            public void onNegative(MessageDialogFragment fragment) {
                fragment.dismiss();
                startWatchdog(activity, true);
            }
        });
        fragment.show(activity.getSupportFragmentManager(), "messageNoGps_dialog");
    }

    @Override
    protected void setupViews(View v, Bundle savedInstanceState) {
        carNameProgress = (ProgressBar) v.findViewById(R.id.pb_car_name);
        carNameText = (TextView) v.findViewById(R.id.tv_car_name);
        watchDogButton = (Button) v.findViewById(R.id.btn_watch_dog);
        sendTestAlarmButton = (Button) v.findViewById(R.id.btn_send_test_alarm);
        callToNumberButton = (Button) v.findViewById(R.id.btn_call_to_number);
        stopServiceButton = (Button) v.findViewById(R.id.btn_stop_service);
        activeAlarmButton = (Button) v.findViewById(R.id.btn_active_alarm);
        Logger.logDebug("attachFragment");

    }

    @Override
    protected void initViews() {
        // The progress bar stays visible until refreshCarName swaps it for the name text.
        carNameProgress.setVisibility(View.VISIBLE);
        carNameText.setVisibility(View.GONE);
        sendTestAlarmButton.setOnClickListener(this);
        watchDogButton.setOnClickListener(this);
        callToNumberButton.setOnClickListener(this);
        stopServiceButton.setOnClickListener(this);
        activeAlarmButton.setOnClickListener(this);
        Logger.logDebug("initFragment");
        Logger.logDebug("show dialog is " + getArguments().getBoolean(SHOW_DIALOG_KEY, false));
        // Runs each time the view is created, so every new view restarts the QuickBlox sign-in
        // chain.
        checkQBSession();
    }

    public void refreshCarName() {
        // carNameText is set only by setupViews, so calls made before the view exists return here
        // without touching any view.
        if (carNameText == null) return;
        carNameProgress.setVisibility(View.GONE);
        carNameText.setVisibility(View.VISIBLE);
        int whiteColor = 0;
        int accentColor = 0;
        int greyColor = 0;

        // API 23 and later take a Theme argument for getColor; older versions only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            whiteColor = getResources().getColor(R.color.white, null);
            accentColor = getResources().getColor(R.color.jasmine, null);
            greyColor = getResources().getColor(R.color.battleship_grey, null);
        } else {
            whiteColor = getResources().getColor(R.color.white);
            accentColor = getResources().getColor(R.color.jasmine);
            greyColor = getResources().getColor(R.color.battleship_grey);
        }
        // With no selected car the watchdog button is disabled and the name slot becomes a
        // capitalised prompt. With 0 cars it reads add-new-car and opens car details; otherwise it
        // reads set-default-car and opens the drawer. When the host is not MainActivity, the text
        // and click action are left as they were.
        CarModel car = Preferences.getSelectedCar();
        if (car == null) {
            watchDogButton.setEnabled(false);
            setButtonStyle(watchDogButton);
            carNameText.setTextColor(accentColor);
            carNameText.setAllCaps(true);
            if (getActivity() instanceof MainActivity) {
                if (((MainActivity) getActivity()).getCarCount() == 0) {
                    carNameText.setText(R.string.add_new_car);
                    carNameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).openCarDetails();
                            }
                        }
                    });
                } else {
                    carNameText.setText(R.string.set_default_car);
                    carNameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).openDrawer();
                            }
                        }
                    });
                }

            }
        } else {
            watchDogButton.setEnabled(true);
            setButtonStyle(watchDogButton);
            carNameText.setAllCaps(false);
            carNameText.setTextColor(whiteColor);
            carNameText.setText(car.getCarName());
            // Replaces any earlier click action: a selected car's name does nothing when clicked
            carNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each branch resets displayMode to STANDARD before acting, so a deferred request runs
        // only once. For SHOW_ALARM_ALERT the alarm screen opens only when sharedData has both a
        // non-blank name and value, but the mode is reset either way.
        if (MainActivity.displayMode.equals(MainActivity.MainScreen.SHOW_WATCHDOG)) {
            MainActivity.displayMode = MainActivity.MainScreen.STANDARD;
            showWatchdog((android.support.v7.app.AppCompatActivity) getActivity());
        } else if (MainActivity.displayMode.equals(MainActivity.MainScreen.SHOW_WATCHDOG_WITHOUT_GPS_DIALOG)) {
            MainActivity.displayMode = MainActivity.MainScreen.STANDARD;
            showWatchdog((android.support.v7.app.AppCompatActivity) getActivity(), true);
        } else if (MainActivity.displayMode.equals(MainActivity.MainScreen.SHOW_ALARM_ALERT)) {
            MainActivity.displayMode = MainActivity.MainScreen.STANDARD;
            if (!StringUtils.isBlank(MainActivity.sharedData.name) && !StringUtils.isBlank(MainActivity.sharedData.value)) {
                Intent intent = WatchdogDialogActivity.createIntent(getActivity(), MainActivity.sharedData.name, MainActivity.sharedData.value);
                // NEW_TASK allows starting from this context's activity stack, and CLEAR_TOP
                // reuses an existing WatchdogDialogActivity above the target.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_profile;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.logDebug("onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.logDebug("onStop");
    }

    @Override
    public void onClick(View v) {
        // The watchdog button checks permissions one at a time: call first, then location, then
        // showWatchdog. Each permission answer continues the sequence through onPermissionGranted
        // or onPermissionDenied.
        switch (v.getId()) {
            case R.id.btn_watch_dog: {
                if (!hasPermission("android.permission.CALL_PHONE", getHostActivity())) {
                    requestCallPermissionForAlarm();
                } else if (!hasPermission("android.permission.ACCESS_FINE_LOCATION", getHostActivity())) {
                    requestLocationPermission();
                } else {
                    showWatchdog((android.support.v7.app.AppCompatActivity) getActivity());
                }
                break;
            }
            case R.id.btn_call_to_number: {
                CallHelper.callUserPhone(getActivity());
                break;
            }
            case R.id.btn_send_test_alarm: {
                PushNotifications.sendBadgeUpdate();
                break;
            }
            case R.id.btn_active_alarm: {
                WatchdogService.alarmActive = false;
                break;
            }
            case R.id.btn_stop_service: {
                CarModel car = Preferences.getSelectedCar();
                if (car != null) {
                    PushNotifications.sendStatusChangeNotification(car.getCarId());
                }
                break;
            }
        }
    }

    /**
     * A denial does not stop the watchdog flow. Denying call permission (1111) still moves on to
     * the location request or startWatchdog, and denying location (2222) still starts the
     * watchdog, which then checks GPS. Code 3333 falls to default and does nothing more.
     */
    @Override
    public void onPermissionDenied(int requestCode) {
        switch (requestCode) {
            case 1111: {
                if (!ProfileFragment.hasPermission("android.permission.ACCESS_FINE_LOCATION", getActivity())) {
                    requestLocationPermission();
                } else {
                    startWatchdog(getHostActivity());
                }
                break;
            }
            case 2222: {
                startWatchdog(getHostActivity());
                break;
            }
            case 4444: {
                if (!hasPermission("android.permission.CALL_PHONE", getActivity())) {
                    requestCallPermissionForCall();
                }
                break;
            }
            default: {
            }
        }
    }

    /**
     * Same branches as onPermissionDenied, so the answer only changes the base class's flags and
     * toast. Example: with neither permission, a tap requests 1111, any answer requests 2222, and
     * any answer then calls startWatchdog. That path skips the connection and selected-car checks
     * that showWatchdog adds.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case 1111: {
                if (!ProfileFragment.hasPermission("android.permission.ACCESS_FINE_LOCATION", getActivity())) {
                    requestLocationPermission();
                } else {
                    startWatchdog(getHostActivity());
                }
                break;
            }
            case 2222: {
                startWatchdog(getHostActivity());
                break;
            }
            case 4444: {
                if (!hasPermission("android.permission.CALL_PHONE", getActivity())) {
                    requestCallPermissionForCall();
                }
                break;
            }
            default: {
            }
        }
    }
}
