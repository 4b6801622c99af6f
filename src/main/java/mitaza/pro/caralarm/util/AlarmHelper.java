/*
 * Records car status changes in the Firebase Realtime Database, keeps a capped per-user list of
 * recent alarms, deletes alarm history, and schedules a delayed status check through AlarmManager.
 * saveCarStatus writes the car's status and, for settled statuses, adds a history record under
 * alarms/<uid>/<carId> plus a copy under alarms/<uid>/last. The size of that last list is tracked
 * in the sibling lastCounter node. The delete methods remove these records and lower lastCounter
 * by the number of last entries they remove. All database work is asynchronous, so each step that
 * depends on an earlier write runs inside that write's completion callback.
 */
package mitaza.pro.caralarm.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import mitaza.pro.caralarm.callbacks.DialogCallback;
import mitaza.pro.caralarm.model.AlarmModel;
import mitaza.pro.caralarm.model.CarModel;
import mitaza.pro.caralarm.service.ChangeStatusIntentService;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Calendar;
import java.util.Random;

public class AlarmHelper {

    /**
     * Builds a string of the requested length from the 36 uppercase letters and digits, one random
     * pick per character. nextFloat lies in [0,1), so the index runs from 0 to 35; for example,
     * 0.5 gives index 18, which is 'S'. A length of zero or less returns an empty string.
     */
    public static String generateRandomId(int length) {

        final String DATA = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder sb = new StringBuilder();
        Random rand = new Random();

        while (sb.length() < length) {
            int index = (int) (rand.nextFloat() * DATA.length());
            sb.append(DATA.charAt(index));
        }

        return sb.toString();
    }

    /**
     * Schedules a one-shot ChangeStatusIntentService run ten seconds from now for the given car,
     * or cancels a pending one. Cancelling finds the same PendingIntent because it is built from
     * the same service class and request code, so both calls must pass the same carId.
     */
    public static void scheduleOrCancelStatusAlarm(final Context appContext, final String carId, boolean schedule) {
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent serviceIntent = new Intent(appContext, ChangeStatusIntentService.class);
        serviceIntent.putExtra("intent_service_car_id", carId);

        // The car's own request code keeps one pending check per car, with that car's id.
        PendingIntent servicePendingIntent = PendingIntent.getService(appContext, carId.hashCode(), serviceIntent, 0);

        if (schedule) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat on, set() may be deferred by the system, so setExact keeps the 10000
                // ms delay. RTC_WAKEUP fires even while the device sleeps.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                        Calendar.getInstance().getTimeInMillis() + 10000, servicePendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP,
                        Calendar.getInstance().getTimeInMillis() + 10000, servicePendingIntent);
            }
        } else {
            alarmManager.cancel(servicePendingIntent);
        }
    }

    /**
     * Shorthand for saveCarStatus with history recording turned on.
     */
    public static void updateCarStatus(CarModel carModel, String carStatus) {

        saveCarStatus(carModel, carStatus, true);
    }

    /**
     * Does nothing for a null car. When no user is signed in, or the uid is empty, it only logs,
     * so neither history nor status is written. carStatus must be non-null, since equals is called
     * on it.
     */
    public static void saveCarStatus(CarModel carModel, final String carStatus, boolean addAlarmRecord) {
        if (carModel != null) {
            // The key is the current time in ms followed by five random characters, for example
            // 1234567890123K3Q9Z. The time prefix makes the string keys ascend in creation order.
            final String alarmId = String.valueOf(System.currentTimeMillis()) + generateRandomId(5);
            final String carId = carModel.getCarId();
            final String carName = carModel.getCarName();
            final String timestamp = String.valueOf(System.currentTimeMillis());
            String deviceId = new DeviceIdProvider().getDeviceUuid().toString();

            final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null && !user.getUid().isEmpty()) {
                final String userId = user.getUid();

                final AlarmModel alarmModel = new AlarmModel(carId, carName, timestamp, deviceId, carStatus, userId);
                final DatabaseReference alarmsRef = FirebaseDatabase.getInstance().getReference();

                // The transitional *_in_progress statuses, and calls with addAlarmRecord false,
                // skip the history; the status itself is still written below.
                if (!carStatus.equals("active_in_progress") && !carStatus.equals("inactive_in_progress") && addAlarmRecord) {
                    // Full history for this car; nothing here ever trims it.
                    alarmsRef.child("alarms").child(userId).child(carModel.getCarId()).child(alarmId).setValue(alarmModel);

                    final int[] lastCounter = {0};
                    alarmsRef.child("alarms").child(userId).child("lastCounter").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // A missing or non-integer counter leaves the count at 0, so the first
                            // alarm starts the list.
                            if(dataSnapshot != null && dataSnapshot.getValue(Integer.class) != null){
                                lastCounter[0] = dataSnapshot.getValue(Integer.class);
                            }

                            // The last list is capped at 20 entries. At 20 or more, one entry is
                            // removed and the new one stored, and lastCounter is left unchanged.
                            // Below 20, lastCounter is raised first (for example, 7 becomes 8),
                            // and the entry is stored once that write completes.
                            if (lastCounter[0] >= 20) {
                                // Fetches only one entry, the first in the query's default order,
                                // as the one to remove.
                                alarmsRef.child("alarms").child(userId).child("last").limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot childSnapshot) {
                                        AlarmModel oldestAlarm = null;
                                        // At most one child arrives here. Its key is copied into
                                        // the model as the alarm id, since the removal below needs
                                        // it.
                                        for (DataSnapshot postSnapshot : childSnapshot.getChildren()) {
                                            oldestAlarm = postSnapshot.getValue(AlarmModel.class);
                                            oldestAlarm.setAlarmId(postSnapshot.getKey());
                                        }
                                        // When the last list turns out empty, the new entry is
                                        // still stored and the counter is left as it was.
                                        if(oldestAlarm != null) {
                                            Logger.logDebug("key " + oldestAlarm.getAlarmId() + ", type " + oldestAlarm.getType() + ", carName " + oldestAlarm.getCarName());
                                            removeLastAlarm(alarmsRef, userId, oldestAlarm.getAlarmId(),
                                                    new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(Task<Void> task) {
                                                            // Runs whether or not the removal succeeded.
                                                            storeLastAlarm(alarmsRef, userId, alarmId, alarmModel);
                                                        }
                                                    });
                                        } else {
                                            Logger.logDebug("model = null");
                                            storeLastAlarm(alarmsRef, userId, alarmId, alarmModel);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {}
                                });
                            } else {
                                alarmsRef.child("alarms").child(userId).child("lastCounter").setValue(++lastCounter[0]).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        Logger.logDebug("lastCounter[0] <20) {");
                                        storeLastAlarm(alarmsRef, userId, alarmId, alarmModel);
                                    }
                                });

                            }

                        }

                        // A failed counter read stores nothing in the last list; the per-car
                        // history record written above stays.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
                // Written on every signed-in call, whether or not history is recorded, in parallel
                // with the history writes and without waiting for them.
                alarmsRef.child("cars").child(carModel.getCarId()).child("status").setValue(carStatus);
            } else {
                Log.d("CAR_ALARM", "User is null");
            }
        }
    }

    /**
     * Writes the recent-alarm copy under alarms/<uid>/last/<alarmId> without touching lastCounter;
     * callers keep the counter in step.
     */
    private static void storeLastAlarm(DatabaseReference alarmsRef, String userId, String alarmId, final AlarmModel alarmModel) {
        alarmsRef.child("alarms").child(userId).child("last").child(alarmId).setValue(alarmModel);
    }

    /**
     * Deletes one recent-alarm entry and reports completion, success or failure, to the listener.
     */
    private static void removeLastAlarm(DatabaseReference alarmsRef, String userId, String alarmId,
                                        OnCompleteListener<Void> listener) {
        alarmsRef.child("alarms").child(userId).child("last").child(alarmId).removeValue().addOnCompleteListener(listener);
    }

    /**
     * Removes the user's whole alarms node: every car's history, the last list and lastCounter
     * together. A null callback is allowed; otherwise success calls onDismissed and failure calls
     * onCancelled.
     */
    public static void deleteAllAlarms(final String userId, final DialogCallback callback){
        Logger.logDebug(" *** deleteAlarmsForCar **");
        FirebaseDatabase.getInstance().getReference().child("alarms").child(userId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if(callback != null){
                    if(task.isSuccessful()){
                        callback.onDismissed();
                    } else {
                        callback.onCancelled();
                    }
                }
            }
        });
    }

    /**
     * Deletes one car's history, then removes that car's copies from the last list and lowers
     * lastCounter by the number removed. The second stage starts once the first removal completes,
     * whatever its result.
     */
    public static void deleteAlarmsForCar(final String userId, final String carId, final DialogCallback callback){
        Logger.logDebug(" *** deleteAlarmsForCar **");
        final DatabaseReference alarmRef = FirebaseDatabase.getInstance().getReference();
        alarmRef.child("alarms").child(userId).child(carId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Logger.logDebug(" *** onComplete 1**");
                // Finds the last entries whose carId child equals this car. The number found is
                // the amount to subtract from lastCounter.
                alarmRef.child("alarms").child(userId).child("last").
                        orderByChild("carId").
                        equalTo(carId).
                        addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Logger.logDebug(" *** onDataChange **");
                                Logger.logDebug(" *** carId = " + carId);
                                long count = dataSnapshot.getChildrenCount();
                                Logger.logDebug(" *** count = " + count);
                                // When the last list holds nothing for this car, the counter is
                                // left as it is and the callback is told at once.
                                if(count == 0){
                                    if(callback != null){
                                        callback.onDismissed();
                                    }
                                } else {
                                    alarmRef.child("alarms").child(userId).child("lastCounter").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if(dataSnapshot != null && dataSnapshot.getValue(Integer.class) != null){
                                                int counter = dataSnapshot.getValue(Integer.class);
                                                Logger.logDebug(" *** counter = " + counter);
                                                // A counter of 0, or a missing one, is not written.
                                                // Otherwise it drops by the number found and is
                                                // clamped at 0: 20 with 3 found gives 17, and 2 with
                                                // 5 found gives 0.
                                                if(counter != 0){
                                                    long newCounter = counter - count;
                                                    newCounter = newCounter < 0 ? 0 : newCounter;
                                                    alarmRef.child("alarms").child(userId).child("lastCounter").setValue(newCounter).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(Task<Void> task) {
                                                            Logger.logDebug("OnComplete");
                                                        }
                                                    });
                                                }

                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            if(callback != null){
                                                callback.onCancelled();
                                            }
                                        }
                                    });
                                    // Counts finished removals, successful or not, so onDismissed
                                    // fires once, after the last of the count removals. It does
                                    // not wait for the counter update above, which runs at the
                                    // same time.
                                    final long[] removedCount = new long[1];
                                    removedCount[0] = 0;
                                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                        AlarmModel model = postSnapshot.getValue(AlarmModel.class);
                                        model.setAlarmId(postSnapshot.getKey());
                                        Log.e("ContentValues", "alarmId: " + model.getAlarmId());
                                        alarmRef.child("alarms").child(userId).child("last").child(model.getAlarmId()).
                                                removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> task) {
                                                removedCount[0]++;
                                                if(removedCount[0] == count){
                                                    Logger.logDebug(" *** deleteAlarms OnCompleteListener() " + removedCount[0] + " **");
                                                    if(callback != null){
                                                        callback.onDismissed();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                if(callback != null){
                                    callback.onCancelled();
                                }
                            }
                        });
            }
        });
    }
}
