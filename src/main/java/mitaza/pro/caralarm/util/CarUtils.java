/*
 * Looks up a car in a list, and renames a car across the database. The rename updates the car node
 * itself plus the carName copies held in the user's alarm history and last list. Writes go through
 * the Firebase Realtime Database and run asynchronously; the caller's listener learns only the
 * outcome of the car node update.
 */
package mitaza.pro.caralarm.util;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import mitaza.pro.caralarm.model.CarModel;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CarUtils {

    /**
     * Linear scan that returns the first car whose id equals carId, or null if none does. The
     * list, and every car id in it, must be non-null.
     */
    public static CarModel findCarById(ArrayList<CarModel> carsList, String carId){
        for (CarModel carModel : carsList){
            if(carModel.getCarId().equals(carId)){
                return carModel;
            }
        }
        return null;
    }

    public static void renameCar(final FragmentActivity activity, final String carId, final String carName,
                                 final DatabaseReference.CompletionListener listener) {
        final FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        // When signed out, only a toast is shown and the listener is never called.
        if (currentUser == null) {

            Toast.makeText(activity, "You are logout", Toast.LENGTH_SHORT).show();
        } else {

            Map<String, Object> updateMap = new HashMap<>();
            // A path key of the form <carId>/carName makes updateChildren change just that field
            // and leave the car's other fields intact.
            updateMap.put(carId + "/carName", carName);

            final DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference();
            databaseRef.child("cars").updateChildren(updateMap, new DatabaseReference.CompletionListener() {

                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                    if (databaseError != null) {

                        listener.onComplete(databaseError, databaseReference);
                    } else {

                        // The listener hears of success before the history copies are rewritten,
                        // so it cannot wait for them.
                        listener.onComplete(databaseError, databaseReference);

                        // Renames every entry of this car's history, one update per entry.
                        databaseRef.child("alarms").child(currentUser.getUid()).child(carId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                                    Map<String, Object> updateMap = new HashMap<>();
                                    updateMap.put("carName", carName);
                                    databaseRef.child("alarms").child(currentUser.getUid()).child(carId).child(postSnapshot.getKey()).
                                            updateChildren(updateMap);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }
            });

            // Starts immediately alongside the car node update rather than after it, so the
            // last-list copies are renamed even if that update fails.
            databaseRef.child("alarms").child(currentUser.getUid()).child("last").
                    orderByChild("carId").
                    equalTo(carId).
                    addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            for (DataSnapshot postSnapshot: dataSnapshot.getChildren()){
                                Map<String, Object> updateMap = new HashMap<>();
                                updateMap.put("carName", carName);
                                databaseRef.child("alarms").child(currentUser.getUid()).child("last").child(postSnapshot.getKey()).
                                        updateChildren(updateMap);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
        }
    }
}
