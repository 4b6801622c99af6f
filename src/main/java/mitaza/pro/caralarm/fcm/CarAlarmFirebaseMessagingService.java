/*
 * Handles incoming push data messages for the car alarm. Each message first triggers a one-time
 * query of the signed-in user's cars. The reply stores the message in the instance fields and
 * re-picks the selected car as the one whose device id matches this phone, or none. Only then is
 * the message's type dispatched: "inactive" deactivates the watchdog, "active" opens the watchdog
 * screen, and "alarm" is forwarded to a wearable and then shown as a dialog or a system
 * notification, unless this phone runs the watchdog service or guards that car. Messages with no
 * data, or arriving while no user is signed in, are dropped.
 */
package mitaza.pro.caralarm.fcm;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.activity.LoginActivity;
import mitaza.pro.caralarm.activity.MainActivity;
import mitaza.pro.caralarm.activity.WatchdogDialogActivity;
import mitaza.pro.caralarm.app.CarAlarmApplication;
import mitaza.pro.caralarm.dialogs.ProfileFragment;
import mitaza.pro.caralarm.dialogs.WatchdogDialog;
import mitaza.pro.caralarm.util.AlarmHelper;
import mitaza.pro.caralarm.util.DeviceIdProvider;
import mitaza.pro.caralarm.util.Logger;
import mitaza.pro.caralarm.util.Preferences;
import mitaza.pro.caralarm.util.StringUtils;
import mitaza.pro.caralarm.util.WearSync;
import mitaza.pro.caralarm.model.CarModel;
import mitaza.pro.caralarm.model.IOSNotificationModel;
import mitaza.pro.caralarm.watchdogservice.WatchdogService;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class CarAlarmFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * The state of the message being handled. Each database reply sets it for its own message on
     * the main thread, so a message arriving before the reply to an earlier one changes nothing.
     */
    private String localDefaultCarId,  carId = "";

    /**
     * Set again to true for each message's reply; false once that reply finds the stored car.
     */
    private boolean localDefaultCarRemoved = true;
    /**
     * The message's data and type, copied from the query reply just before carsListener runs;
     * handleAlarmType reads both.
     */
    Map<String, String> messageData;
    String messageType;

    /**
     * Result handler for the cars query. It is never attached to a reference itself: the
     * single-value reply in onMessageReceived copies that message's fields first and then calls
     * it, so the fields are always set when it runs.
     */
    private ValueEventListener carsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Logger.logDebug("mCarsEventListener");
            ArrayList<CarModel> carsList = new ArrayList<>();
            // Each child's snapshot key becomes the car's id, and a key equal to the car selected
            // at message arrival shows that car still belongs to the user.
            for (DataSnapshot carSnapshot: dataSnapshot.getChildren()) {
                CarModel car = carSnapshot.getValue(CarModel.class);
                car.setCarId(carSnapshot.getKey());
                Logger.logDebug("localDefaultCarId = " + localDefaultCarId);
                // localDefaultCarId is non-null here, because the reply to onMessageReceived's
                // query sets it before calling this listener.
                if (localDefaultCarId.equals(carSnapshot.getKey())) {
                    Logger.logDebug("localDefaultCarRemoved == false");
                    localDefaultCarRemoved = false;
                }
                carsList.add(car);
            }
            Logger.logDebug("localDefaultCarRemoved = " + localDefaultCarRemoved);

            boolean carsContainCurrentDevice = false;
            // Selects the first car bound to this phone's device UUID, skipping cars with a blank
            // device id. Example: cars A (another device) and B (this phone's UUID) make B the
            // selected car; if no car matches, the selection is cleared and handleAlarmType then
            // sees curCar as null.
            for (CarModel car: carsList) {
                if (StringUtils.isBlank(car.getDeviceId()))
                    Logger.logDebug("CheckEmptyTextUtil.isEmpty(model.getDeviceId())");
                else if (car.getDeviceId().equals(new DeviceIdProvider().getDeviceUuid().toString())) {
                    Logger.logDebug("model.getDeviceId().equals");
                    carsContainCurrentDevice = true;
                    Preferences.setSelectedCar(car);
                    break;
                }
            }


            if (!carsContainCurrentDevice)
                Preferences.setSelectedCar(null);
            // Runs only after the selection is refreshed, because handleAlarmType reads it back
            // through Preferences.getSelectedCar.
            handleAlarmType(messageType);

        }

        // A failed or cancelled query only logs, so that message is never handled.
        @Override
        public void onCancelled(DatabaseError databaseError) { Log.d("CAR_ALARM", "onCancelled");}
    };




    /**
     * Brings MainActivity forward in watchdog mode unless the watchdog dialog is already showing.
     * The static displayMode is set before the activity starts; NEW_TASK is required to start an
     * activity from a service context, and CLEAR_TOP clears anything above an existing
     * MainActivity in its task.
     */
    private void openWatchdogScreen() {
        Logger.logDebug("active");
        if (WatchdogDialog.isActive()) {
            Logger.logDebug("isWatchDogDialogOpen");
            return;
        }

        MainActivity.displayMode = MainActivity.MainScreen.SHOW_WATCHDOG;
        Intent intent = MainActivity.getStartIntent(this);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Closes any open watchdog dialog, then either stops a running WatchdogService or, when none
     * runs, writes the "inactive" status for the selected car directly through AlarmHelper.
     * Static, so it needs only a Context.
     */
    public static void deactivateWatchdog(Context context) {
        ProfileFragment.dismissWatchdogDialog();

        if (isServiceRunning(WatchdogService.class, context)) {
            context.stopService(WatchdogService.createIntent(context));
        } else {
            AlarmHelper.saveCarStatus(Preferences.getSelectedCar(), "inactive", false);
        }
    }

    /**
     * Dispatches on the message type using the car selection carsListener just refreshed. carId is
     * taken from the message's car_id entry and kept in the field, where showAlarmNotification
     * reads it; the "inactive" and "active" branches call equals on it, so those messages need a
     * car_id.
     */
    private void handleAlarmType(String alarmType) {
        CarModel curCar = Preferences.getSelectedCar();
        carId = messageData.get("car_id");
        // A message without a type ends here, after carId has already been updated.
        if (alarmType == null)
            return;
        switch (alarmType) {
            case "inactive":
                Logger.logDebug("ALARM_TYPE_INACTIVE");
                // Only a message for this device's car, or for the car it guarded that was
                // removed, deactivates the watchdog.
                if ((carId.equals(localDefaultCarId) && localDefaultCarRemoved)) {
                    Logger.logDebug("mCarId.equals(localDefaultCarId) && localDefaultCarRemoved");
                } else if (curCar == null) {
                    Logger.logDebug("carModel == null");
                    break;
                } else if (carId.equals(curCar.getCarId())) {
                    Logger.logDebug("mCarId.equals(localDefaultCarId) && localDefaultCarRemoved");
                } else {
                    break;
                }

                deactivateWatchdog(getApplicationContext());
                break;
            case "active":
                // нужно проверить на включение сигнализации
                if (curCar == null) {
                    return;
                }
                carId = messageData.get("car_id");
                if (carId.equals(curCar.getCarId())) {
                    Logger.logInfo("active");
                    openWatchdogScreen();
                }
                break;
            case "alarm":
                Logger.logDebug("ALARM_TYPE_ALARM");
                String alarmMessage = messageData.get("message");

                // A missing or empty message falls back to the alert inside the aps JSON; with no
                // aps entry, or one that parses to null, the alarm is dropped before reaching the
                // wearable.
                if (alarmMessage == null || alarmMessage.isEmpty()) {
                    // ios push notification
                    String apsJson = messageData.get("aps");
                    if (apsJson == null) {
                        Logger.logInfo("apsJson = null ");
                        break;
                    }
                    Logger.logInfo("Gson result : " + apsJson);
                    IOSNotificationModel iosNotificationModel = parseIosNotification(apsJson);
                    if (iosNotificationModel == null)
                        break;
                    alarmMessage = iosNotificationModel.getAlert();
                }

                Logger.logInfo("mCarId" + carId);
                // The wearable receives every alarm that gets this far, before the checks below
                // that may suppress the phone's own alert.
                WearSync w = new WearSync(this);
                w.sendNotificationToWear(alarmMessage);

                // While WatchdogService runs on this phone no dialog or notification is shown.
                if (isServiceRunning(WatchdogService.class, this))
                    break;


                // проверка на то, ту же ли машину дистанционно раздалбывают
                CarModel model = Preferences.getSelectedCar();
                // An alarm for the car this phone is bound to is not shown here. Example: selected
                // car "B" with car_id "B" stops here, while car_id "C" goes on to the dialog or
                // notification.
                if (model != null && !StringUtils.isBlank(model.getCarId()) && model.getCarId().equals(carId)) {
                    Logger.logInfo("  if (curCar.getCarId().equals(mCarId)) {");
                    break;
                }
                // When CarAlarmApplication.isActive() is true the alarm opens
                // WatchdogDialogActivity with the message and car id; otherwise a notification is
                // posted.
                if (CarAlarmApplication.isActive()) {
                    Intent intent = WatchdogDialogActivity.createIntent(this, alarmMessage, carId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                }

                showAlarmNotification(alarmMessage);

                break;
            default:
                break;
        }

    }

    /**
     * Compares the class name of each running service the ActivityManager reports with the given
     * class; Integer.MAX_VALUE lifts the cap on how many are listed.
     */
    private static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Defers all handling to the reply of a cars query; the message's data, its type and the car
     * selected at arrival are captured in final locals for that reply.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.logInfo("From: " + remoteMessage.getFrom());

        final Map<String, String> data = remoteMessage.getData();

        // A message carrying no data is ignored.
        if (data == null){
            Logger.logInfo("Data = null");
            return;
        }

        final String type = data.get("type");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            Logger.logInfo("Key = " + entry.getKey() + ", value = " + entry.getValue());
        }
        DatabaseReference carsRef = FirebaseDatabase.getInstance().getReference("cars");

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in Firebase user there is no uid to query by, so the message is
        // dropped.
        if (user == null) {
            Logger.logInfo("user = null");
            return;
        }

        final String defaultCarId;
        // A fixed placeholder id stands in when no car is selected, so localDefaultCarId is never
        // null for the equals call in carsListener.
        if (Preferences.getSelectedCar() != null && Preferences.getSelectedCar().getCarId() != null) {
            Logger.logDebug("PrefUtil.getSelectedCar() != null");
            defaultCarId = Preferences.getSelectedCar().getCarId();
            Logger.logDebug("id = " + defaultCarId);

        } else {
            Logger.logDebug("PrefUtil.getSelectedCar() == null || PrefUtil.getSelectedCar().getCarId()== null");
            defaultCarId = "-999";
        }

        // Queries cars whose userId equals this user. A single-value listener fires once, then
        // detaches; its reply hands this message to carsListener.
        carsRef.orderByChild("userId").equalTo(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                messageData = data;
                messageType = type;
                localDefaultCarId = defaultCarId;
                localDefaultCarRemoved = true;
                carsListener.onDataChange(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                carsListener.onCancelled(databaseError);
            }
        });
    }









    /**
     * Parses the aps JSON into IOSNotificationModel with Gson; an empty string yields null, which
     * the alarm branch treats as nothing to show, and malformed JSON makes Gson throw
     * JsonSyntaxException.
     */
    private IOSNotificationModel parseIosNotification(String jsonData) {
        Gson gson = new Gson();
        return gson.fromJson(jsonData, IOSNotificationModel.class);
    }

    /**
     * Posts a notification that opens LoginActivity with the message and the carId field, then
     * raises the stored notification count by one and shows it as the launcher badge. Example: a
     * stored count of 2 becomes 3, and the badge shows 3.
     */
    private void showAlarmNotification(String messageText) {

        Intent intent = new Intent(LoginActivity.createIntent(this, messageText, carId));
        // CLEAR_TASK with NEW_TASK starts LoginActivity in a fresh task, replacing any activities
        // the app had open.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The notification's id is its request code, so each notification keeps its own
        // PendingIntent and opens with its own message and car.
        int notificationId = new Random().nextInt();
        // FLAG_UPDATE_CURRENT replaces the extras if a PendingIntent with the same request code
        // already exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageText)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);


        int color;
        // getColor(int, Theme) exists from API 23; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            color = getResources().getColor(R.color.outer_space_2, null);
        else
            color = getResources().getColor(R.color.outer_space_2);

        // Notification accent colors apply only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setColor(color);



        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(notificationId, builder.build());
        int count = Preferences.getNotificationsCount();
        Preferences.setNotificationsCount(++count);
        me.leolin.shortcutbadger.ShortcutBadger.applyCount(this, count);
    }

    /**
     * Lollipop and later get the dedicated notification drawable; earlier versions use the
     * launcher icon.
     */
    private int getNotificationIcon() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_notifi : R.mipmap.ic_launcher ;
    }




}
