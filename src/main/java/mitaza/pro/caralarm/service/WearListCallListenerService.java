/*
 * Answers data requests from a paired wearable device and chooses the reply by the message path.
 * When no user is signed in, every message gets a logout reply. A cars request gets the signed-in
 * user's cars as Gson JSON. An alarms request gets up to ten alarms for the car id carried in the
 * path, with the last one first. Each database read is a single asynchronous value read, so the
 * reply is sent from the listener callback and not from onMessageReceived itself.
 */
package mitaza.pro.caralarm.service;

import android.util.Log;

import mitaza.pro.caralarm.util.Logger;
import mitaza.pro.caralarm.util.StringUtils;
import mitaza.pro.caralarm.util.WearSync;
import mitaza.pro.caralarm.model.AlarmModel;
import mitaza.pro.caralarm.model.AlarmModelList;
import mitaza.pro.caralarm.model.CarModel;
import mitaza.pro.caralarm.model.CarModelList;

import com.google.gson.Gson;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

public class WearListCallListenerService extends WearableListenerService {


    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);

        Logger.logDebug("onMessageReceived");

        final String messagePath = messageEvent.getPath();

        Logger.logDebug(messagePath);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // The sign-in check comes before any path check, so while signed out even unknown paths
        // trigger the logout reply.
        if (user == null) {

        Logger.logDebug("user == null");

            new WearSync(this).sendLogoutToWear();

        } else if (messagePath.equals("/data-item-request-cars")) {


            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference carsReference = database.getReference("cars");

            // The query filters by the "userId" child, so only records whose userId equals the
            // current uid are returned; each car's id is taken from its record key.
            carsReference.orderByChild("userId").equalTo(user
                    .getUid())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            Logger.logDebug("mCarsEventListener");

                            ArrayList<CarModel> arrayList = new ArrayList<>();

                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                                CarModel car = postSnapshot.getValue(CarModel.class);
                                car.setCarId(postSnapshot.getKey());

                                arrayList.add(car);

                            }

                            Gson gson = new Gson();
                            // The list is wrapped in CarModelList, so the JSON sent is that
                            // object's serialized form and not a bare array.
                            String toJson = gson.toJson(new CarModelList(arrayList));

                            new WearSync(WearListCallListenerService.this).sendCarModelsJsonToWear(toJson);

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {


                        }
                    });


        } else if (messagePath.contains("/data-item-request-alarms")) {

            // The prefix is stripped to leave the id; for example,
            // "/data-item-request-alarms-car_id-abc" gives "abc".
            final String carId = messagePath.replace("/data-item-request-alarms-car_id-", "");

            // The id is recorded in WearSync before the blank check, so a blank id is recorded as
            // well.
            WearSync.setLastCarId(carId);

            // A blank id sends no query and no reply.
            if(StringUtils.isBlank(carId) == false) {

                FirebaseDatabase database = FirebaseDatabase.getInstance();
                DatabaseReference rootReference = database.getReference();

                // Without an explicit ordering, limitToLast(10) takes the ten children that come
                // last in key order under alarms/uid/carId.
                rootReference.child("alarms").child(user.getUid()).child(carId).limitToLast(10)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                Logger.logDebug("mAlarmEventListener onDataChange");

                                ArrayList<AlarmModel> arrayList = new ArrayList<>();

                                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                                    AlarmModel alarm = postSnapshot.getValue(AlarmModel.class);
                                    alarm.setAlarmId(postSnapshot.getKey());

                                    Log.d("DataMap", "Name: " + alarm.getAlarmId());
                                    arrayList.add(alarm);
                                }

                                // Reversing puts the child that was last in key order at the front
                                // of the list sent to the wear device.
                                Collections.reverse(arrayList);
                                Gson gson = new Gson();
                                String toJson = gson.toJson(new AlarmModelList(arrayList));

                                // The car id taken from the path is sent along with the JSON.
                                new WearSync(WearListCallListenerService.this).sendAlarmsJsonToWear(toJson, carId);


                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                                Logger.logDebug("onCancelled");

                            }
                        });
            }

        }

    }

}
