/*
 * Shows an alert message in a dialog and lets the user jump to the car it concerns. onCreate reads
 * the message and car id from the intent built by createIntent and shows a two-button dialog.
 * Either button loads the signed-in user's cars from the cars node once. "Show car" then opens
 * CarViewActivity on the matching car, while "Ok" just finishes. If the car is no longer in the
 * list, a one-button dialog says it was removed; if no user is signed in, the login screen opens
 * instead.
 */
package mitaza.pro.caralarm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.app.CarAlarmApplication;
import mitaza.pro.caralarm.dialogs.MessageDialogFragment;
import mitaza.pro.caralarm.model.CarModel;
import mitaza.pro.caralarm.util.CarUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class WatchdogDialogActivity extends FragmentActivity {
    /**
     * Replaced in onCreate with the car_id extra, then read when the loaded cars are matched.
     */
    String carId = "";

    /**
     * The extra keys used here must match the ones onCreate reads.
     */
    public static Intent createIntent(Context context, String msg, String carId) {
        Intent i = new Intent(context, WatchdogDialogActivity.class);
        i.putExtra("alert_msg", msg);
        i.putExtra("car_id", carId);
        return i;
    }

    /**
     * When onlyCloseDialog is true, the activity finishes after the lookup instead of opening
     * CarViewActivity. In both modes, a car id that is not found shows the removed-car dialog
     * first.
     */
    private void loadCarsAndNavigate(final boolean onlyCloseDialog) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            startActivity(LoginActivity.createIntent(this));
            this.finish();
            return;
        }
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("cars");
        // The query returns only cars whose userId child equals the current uid. A single-value
        // listener reads them once and then detaches.
        Query query = databaseReference.orderByChild("userId").equalTo(user.getUid());
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // collect the user's cars
                ArrayList<CarModel> carModels = new ArrayList<>();
                for (DataSnapshot carSnapshot : dataSnapshot.getChildren()) {
                    CarModel carModel = carSnapshot.getValue(CarModel.class);
                    // The id is the node's key, not part of the stored value, so it is set by hand
                    // before matching.
                    carModel.setCarId(carSnapshot.getKey());
                    carModels.add(carModel);
                }
                CarModel myCarModel = CarUtils.findCarById(carModels, carId);
                if (myCarModel == null) {
                    MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance("",
                            getString(R.string.msg_car_was_removed), "flag_only_positive", new MessageDialogFragment.Callback() {
                                @Override
                                public void onPositive(MessageDialogFragment messageDialogFragment) {
                                    messageDialogFragment.dismiss();
                                    WatchdogDialogActivity.this.finish();
                                }

                                @Override
                                public void onNegative(MessageDialogFragment messageDialogFragment) {
                                }
                            });
                    dialogFragment.show(getSupportFragmentManager(), "car_was_removed_dialog");
                } else {
                    if (onlyCloseDialog) {
                        WatchdogDialogActivity.this.finish();
                    } else {
                        // The whole list is passed along with the chosen car. NEW_TASK with
                        // CLEAR_TOP removes any activities above an existing CarViewActivity in
                        // its task.
                        Intent carView = CarViewActivity.getLaunchIntent(WatchdogDialogActivity.this, carModels, myCarModel);
                        carView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        WatchdogDialogActivity.this.startActivity(carView);
                        WatchdogDialogActivity.this.finish();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // If the read is cancelled, the screen closes without further feedback.
                WatchdogDialogActivity.this.finish();
            }
        });


    }

    private void showAlarmCar() {
        loadCarsAndNavigate(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String msg = getIntent().getStringExtra("alert_msg");
        carId = getIntent().getStringExtra("car_id");
        // The positive button opens the car and the negative button only closes the screen; both
        // dismiss the dialog first.
        MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance("", msg, "Show car", "Ok", new MessageDialogFragment.Callback() {
            @Override
            public void onPositive(MessageDialogFragment messageDialogFragment) {
                messageDialogFragment.dismiss();
                // close current and open views
                showAlarmCar();
            }

            @Override
            public void onNegative(MessageDialogFragment messageDialogFragment) {
                messageDialogFragment.dismiss();
                loadCarsAndNavigate(true);
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "watch_dog_alert");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the activate call in onResume, so CarAlarmApplication is told each time this
        // screen leaves or returns to the foreground.
        CarAlarmApplication.deactivate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CarAlarmApplication.activate();
    }
}
