/*
 * Places a phone call to the signed-in user's own number. callUserPhone reads the user record from
 * Firebase once and caches its phone number in Preferences; dialPhoneNumber then reads that cached
 * number back and starts the call. Nothing happens when no user is signed in, the record is
 * missing, the number is blank or CALL_PHONE is not granted.
 */
package mitaza.pro.caralarm.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import mitaza.pro.caralarm.model.UserModel;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Class for calling car user
 */
public class CallHelper {

    public static void callUserPhone(final Context context) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if(currentUser != null) {
            FirebaseDatabase.getInstance().
                    getReference("users").
                    child(currentUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Logger.logDebug("CallToNumberUtil mUserValueEventListener onDataChange");
                    UserModel userModel = dataSnapshot.getValue(UserModel.class);
                    // A missing user record leaves the cached number unchanged and places no call.
                    if (userModel != null) {
                        Preferences.setUserPhone(userModel.getPhoneNumber());

                        dialPhoneNumber(context);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });
        }
    }

    private static void dialPhoneNumber(Context context) {

        Intent intent = new Intent(Intent.ACTION_CALL);
        // Needed because the context passed in may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String phoneNumber = Preferences.getUserPhone();
        if(!StringUtils.isBlank(phoneNumber)) {
            intent.setData(Uri.parse("tel:" + phoneNumber.trim()));

            // ACTION_CALL dials without asking the user and requires CALL_PHONE. Without the grant
            // the method returns quietly and requests nothing.
            if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                context.startActivity(intent);
            }
        }
    }

}
