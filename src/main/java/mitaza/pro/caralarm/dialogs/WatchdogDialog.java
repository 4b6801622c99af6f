/*
 * Full-screen arming countdown for the car alarm. On creation it saves the selected car's status
 * as active. The dialog then counts down 16 seconds, samples the accelerometer near the end and
 * stores the average reading in Preferences as the normal sensor values. When the countdown
 * finishes it starts WatchdogService and rebinds the cancel button to stop that service. A static
 * flag blocks a second show until dismissal. Tearing down the view without a cancel clicks the
 * cancel button, so whichever handler is bound at that moment still runs.
 */
package mitaza.pro.caralarm.dialogs;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.Space;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.model.CarModel;
import mitaza.pro.caralarm.model.SensorValuesModel;
import mitaza.pro.caralarm.util.AlarmHelper;
import mitaza.pro.caralarm.util.AppsAdHelper;
import mitaza.pro.caralarm.util.Logger;
import mitaza.pro.caralarm.util.Preferences;
import mitaza.pro.caralarm.util.RateHelper;
import mitaza.pro.caralarm.watchdogservice.WatchdogService;

import java.util.ArrayList;
import java.util.List;

public class WatchdogDialog extends DialogFragment implements SensorEventListener, View.OnClickListener {

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private TextView timerText;
    private TextView watchText;
    private Button cancelButton;
    private List<SensorValuesModel> sensorReadings;
    private CountDownTimer countDownTimer;
    /**
     * Set by both cancel handlers; onDestroyView checks it so the cancel logic is not triggered a
     * second time.
     */
    private boolean cancelled = false;
    private Space topSpace, bottomSpace;

    /**
     * Static, so all instances share it: it is true from a show until onDismiss, and show ignores
     * calls while it is set.
     */
    private static boolean sActive = false;

    public static boolean isActive() {
        return sActive;
    }

    private Dialog createDialog() {

        Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.support.v4.content.ContextCompat.getColor(getActivity(), android.R.color.transparent)));
        dialog.setContentView(R.layout.watchdog_dialog_layout);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    private void bindCancelListener() {

        cancelButton.setOnClickListener(this);
    }

    private void startMonitoring() {

        startTimer();
    }

    private void startSensor() {

        Logger.logInfo("startSensor");
        // A fresh list on each start, so readings from an earlier run never enter the average.
        sensorReadings = new ArrayList<>();
        // Without an attached activity no listener is registered, and the list stays empty.
        if (getActivity() != null) {
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void startTimer() {

        Logger.logInfo("startTimer");
        // Runs 16000 ms in 1000 ms steps, and the text shows whole seconds left, truncated: 15999
        // ms displays 15.
        countDownTimer = new CountDownTimer(16000, 1000) {

            public void onTick(long millisUntilFinished) {

                long seconds = millisUntilFinished / 1000;
                Logger.logInfo("startTimer onTick " + seconds);
                timerText.setText("" + seconds);
                // Sampling starts with 6 seconds left and ends at 1, so the baseline covers
                // roughly the last five seconds.
                if (seconds == 6) {
                    startSensor();
                }
                if (seconds == 1) {
                    stopSensor();
                    SensorValuesModel normal = averageReadings(sensorReadings);
                    Preferences.setNormalSensorValues(normal);
                }
            }

            public void onFinish() {

                Logger.logInfo("startTimer onFinish");

                CarModel selectedCarModel = Preferences.getSelectedCar();

                // Without a selected car there is nothing to guard, so the dialog closes without
                // starting the service.
                if (selectedCarModel == null) {

                    dismiss();
                    return;
                }

                // Unregisters here as well, so sampling stops even if no tick reported 1 second.
                stopSensor();

                Intent intent = WatchdogService.createIntent(getActivity());

                // When createIntent returns null, the service is not started and the dialog just
                // closes.
                if (intent == null) {
                    dismiss();
                } else {

                    getActivity().startService(intent);
                    timerText.setTextSize(36);
                    timerText.setText(R.string.car_status_active);

                    watchText.setVisibility(View.GONE);
                    topSpace.setVisibility(View.VISIBLE);
                    bottomSpace.setVisibility(View.VISIBLE);

                    // Replaces the countdown cancel handler: now that the service runs, cancel has
                    // to stop the service rather than the timer.
                    cancelButton.setOnClickListener(new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View view) {

                                                            Logger.logDebug("OnCLick (After finish)");

                                                            cancelled = true;
                                                            Logger.logDebug("");
                                                            CarModel selectedCarModel = Preferences.getSelectedCar();
                                                            // If the service is already gone, the car status is
                                                            // written as inactive directly instead.
                                                            boolean serviceRunning = isServiceRunning(getActivity());
                                                            if (serviceRunning) {
                                                                getActivity().stopService(WatchdogService.createIntent(getActivity()));
                                                            } else {
                                                                Logger.logDebug("!isWatcdogServiceRunning");
                                                                AlarmHelper.saveCarStatus(selectedCarModel, "inactive", false);
                                                            }

                                                            // This handler can also fire from onDestroyView, so
                                                            // an IllegalStateException from dismiss is ignored.
                                                            try {
                                                                dismiss();
                                                            } catch (IllegalStateException ignore) {
                                                            }
                                                        }
                                                    }
                    );
                }
            }
        };
        countDownTimer.start();
    }

    private void stopSensor() {

        Logger.logInfo("stopSensor");
        // sensorManager stays null until startSensor runs with an activity, so this call does
        // nothing before sampling.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, accelerometer);
        }
    }

    /**
     * Averages each axis in double precision; for example, x readings 0.1 and 0.3 give 0.2. An
     * empty list gives NaN on every axis, since 0.0 / 0 is NaN.
     */
    public static SensorValuesModel averageReadings(List<SensorValuesModel> readings) {

        double x = 0, y = 0, z = 0;
        for (SensorValuesModel reading : readings) {
            x += reading.getX();
            y += reading.getY();
            z += reading.getZ();
        }

        x = x / readings.size();
        y = y / readings.size();
        z = z / readings.size();

        return new SensorValuesModel(x, y, z);
    }

    private void bindViews(Dialog dialog) {

        topSpace = (Space) dialog.findViewById(R.id.space_top);
        bottomSpace = (Space) dialog.findViewById(R.id.space_bottom);
        timerText = (TextView) dialog.findViewById(R.id.tv_timer);
        cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
        watchText = (TextView) dialog.findViewById(R.id.tv_watch_msg);
    }

    public static boolean isServiceRunning(Context context) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services, and each is matched by the fully
        // qualified class name of WatchdogService.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (WatchdogService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        CarModel selectedCarModel = Preferences.getSelectedCar();

        // When no car is selected, the fragment dismisses before any dialog is built. Otherwise
        // the car is stored as active as soon as the fragment is created, before the countdown
        // runs.
        if (selectedCarModel == null) {

            dismiss();

        } else {
            AlarmHelper.saveCarStatus(selectedCarModel, "active", false);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // Repeated shows are dropped while one is up; the flag is set only after super.show
        // returns.
        if (!sActive) {
            super.show(manager, tag);
            sActive = true;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = createDialog();
        bindViews(dialog);
        bindCancelListener();
        // The countdown starts as soon as the dialog is built.
        startMonitoring();
        return dialog;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

        Logger.logInfo("onAccuracyChanged:" + accuracy);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_cancel:

                cancelled = true;

                // Cancelling the timer keeps onFinish from starting the service after the user has
                // cancelled.
                if (countDownTimer != null) {

                    Logger.logInfo("cancel timer");
                    countDownTimer.cancel();
                }
                stopSensor();

                CarModel selectedCarModel = Preferences.getSelectedCar();

                // Either stops the service or, when none runs and a car is selected, undoes the
                // active status saved in onCreate by clearing the car's active flag and saving its
                // status.
                if (isServiceRunning(getActivity())) {
                    getActivity().stopService(WatchdogService.createIntent(getActivity()));
                } else if (selectedCarModel != null) {
                    selectedCarModel.setActive(false);
                    AlarmHelper.saveCarStatus(selectedCarModel, selectedCarModel.getStatus(), false);
                }

                // IllegalStateException from these calls is ignored, as after the countdown: a
                // teardown after the state was saved fires this click.
                try {
                    // The rate and apps prompts are offered only from this pre-service cancel
                    // path, just before the dialog closes.
                    RateHelper.maybeShowRateDialog(getActivity());
                    AppsAdHelper.showAppsAdDialog(getActivity());

                    dismiss();
                } catch (IllegalStateException ignore) {
                }
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Clearing the static flag here lets the next show go through.
        sActive = false;
        super.onDismiss(dialog);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        float x, y, z;

        // Only accelerometer events are recorded; values[0], [1] and [2] are the x, y and z axes.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            x = sensorEvent.values[0];
            y = sensorEvent.values[1];
            z = sensorEvent.values[2];

            Logger.logInfo("onSensorChanged x:" + x + " y:" + y + " z:" + z);
            sensorReadings.add(new SensorValuesModel(x, y, z));
        }
    }

    @Override
    public void onDestroyView() {

        // A teardown without a cancel clicks the cancel button, which runs the handler bound at
        // that moment: it stops the timer or the service and closes the dialog.
        if (!cancelled) {
            cancelButton.performClick();
        }

        super.onDestroyView();
        if (sensorManager != null) {
            // Unregisters this listener from every sensor in case sampling is still running.
            sensorManager.unregisterListener(this);
        }
    }

}
