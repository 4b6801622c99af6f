/*
 * Sends QuickBlox push notifications to the user id stored in Preferences, with a JSON payload
 * whose type field names the kind of event. sendBadgeUpdate first raises the badge count kept in
 * Firebase under users/<uid>/badge. Once that write completes, it sends an alarm push for the
 * selected car carrying the new count. sendStatusChangeNotification sends a fixed status-change
 * message. Both end in sendNotification, which fires the request asynchronously and only logs its
 * result.
 */
package mitaza.pro.caralarm.util;

import android.os.Bundle;

import mitaza.pro.caralarm.model.CarModel;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBNotificationType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushNotifications {

    public static void sendBadgeUpdate() {

        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            final String userId = user.getUid();
            final DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference();

            databaseRef.child("users").child(userId).child("badge").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // A missing badge counts as 0, so the first alarm sends a badge of 1;
                    // otherwise, for example, 3 becomes 4.
                    int newBadge = 0;
                    if (dataSnapshot != null && dataSnapshot.getValue(Integer.class) != null) {
                        newBadge = dataSnapshot.getValue(Integer.class);
                    }
                    newBadge++;
                    final int finalNewBadge = newBadge;
                    databaseRef.child("users").child(userId).child("badge").setValue(newBadge).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Logger.logDebug("OnComplete");
                            Map<String, Object> map = new HashMap<>();
                            CarModel carModel = Preferences.getSelectedCar();
                            if (carModel != null) {
                                map.put("message", "Alarm received on car: " + carModel.getCarName());
                                map.put("ios_badge", finalNewBadge);
                                map.put("car_id", carModel.getCarId());

                                sendNotification("alarm", map);
                            }
                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });
        }
    }

    public static void sendStatusChangeNotification(String carId) {
        Map<String, Object> map = new HashMap<>();
        map.put("message", "Changing status");
        map.put("car_id", carId);

        sendNotification("inactive", map);
    }

    public static void sendNotification(String type, Map<String, Object> data) {
        // A null or empty type, or null data, sends nothing.
        if (type != null && !type.isEmpty() && data != null) {

            StringifyArrayList<Integer> userIds = new StringifyArrayList<>();
            // Exactly one recipient: the stored id, which is 0 if none was ever saved.
            userIds.add(Preferences.getCurrentQbUserId());
            QBEvent qbEvent = new QBEvent();
            qbEvent.setUserIds(userIds);
            qbEvent.setEnvironment(QBEnvironment.PRODUCTION);
            qbEvent.setNotificationType(QBNotificationType.PUSH);
            JSONObject json = new JSONObject();
            try {
                // The type goes in first, so a data entry keyed "type" would replace it.
                json.put("type", type);
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            qbEvent.setMessage(json.toString());
            Logger.logDebug("jsonMessage: " + json.toString());

            // sendNotification
            QBPushNotifications.createEvent(qbEvent).performAsync(new QBEntityCallback<QBEvent>() {
                @Override
                public void onSuccess(QBEvent qbEvent, Bundle bundle) {
                    Logger.logInfo("sendNotification onSuccess");
                }

                @Override
                public void onError(QBResponseException e) {
                    Logger.logInfo("sendNotification onError:" + e.toString());
                }
            });

        }
    }
}
