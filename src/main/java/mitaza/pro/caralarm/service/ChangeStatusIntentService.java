/*
 * Resets a car that is stuck in "active_in_progress" back to "inactive", but only once at least
 * ten seconds have passed since the stored status-change time. The car id comes from the intent
 * extra, and the car record is read once from the "cars" node. The work runs on the IntentService
 * worker thread, and the database reply arrives later in a listener callback.
 */
package mitaza.pro.caralarm.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import mitaza.pro.caralarm.util.AlarmHelper;
import mitaza.pro.caralarm.util.Logger;
import mitaza.pro.caralarm.util.Preferences;
import mitaza.pro.caralarm.model.CarModel;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ChangeStatusIntentService extends IntentService {

    public ChangeStatusIntentService() {
        super("ChangeStatusIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.logDebug("onHandleIntent()");

        long statusChangedTime = Preferences.getStatusChangedTime();

        // For example, with a stored time of 1000 ms and a current time of 9000 ms, the difference
        // is 8000, so nothing happens; at 11000 ms the difference is exactly 10000 and the lookup
        // goes ahead.
        if (System.currentTimeMillis() - statusChangedTime >= 10000) {
            String carId = intent.getStringExtra("intent_service_car_id");

            // A missing or empty extra ends the work without touching the database.
            if (!TextUtils.isEmpty(carId)) {

                FirebaseDatabase database = FirebaseDatabase.getInstance();
                DatabaseReference carsReference = database.getReference("cars");

                // This is a one-shot read: the listener fires once and is then detached, after
                // onHandleIntent may already have returned.
                carsReference.child(carId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        CarModel carModel = dataSnapshot.getValue(CarModel.class);

                        if (carModel != null) {
                            // The record's key is the car id, and it is set on the model before
                            // the model is handed to AlarmHelper.
                            carModel.setCarId(dataSnapshot.getKey());

                            String status = carModel.getStatus();

                            // Only this one status is reset; a car in any other status is left
                            // unchanged.
                            if (status.equals("active_in_progress")) {
                                AlarmHelper.saveCarStatus(carModel, "inactive", false);
                            }

                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }

        }

    }

}
