/*
 * Registers and removes this phone's QuickBlox push subscription. Subscribing binds the device
 * UUID and the FCM token stored in Preferences to a production GCM-channel subscription.
 * Unsubscribing is a chain of async calls: list the user's subscriptions, delete the one whose
 * device id matches this phone's UUID, sign out of QuickBlox, and restart at LoginActivity. Each
 * failure handler logs and dismisses the activity's progress when there is an activity, and shows
 * a toast only when the error text contains "Connection failed".
 */
package mitaza.pro.caralarm.util;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import mitaza.pro.caralarm.activity.PhoneBaseActivity;
import mitaza.pro.caralarm.activity.LoginActivity;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBNotificationChannel;
import com.quickblox.messages.model.QBSubscription;
import com.quickblox.users.QBUsers;

import java.util.ArrayList;

public class PushSubscriptions {


    /**
     * The registration id is read from Preferences at call time, where onTokenRefresh stores each
     * refreshed token.
     */
    public static void subscribeToPushNotifications(final PhoneBaseActivity activity) {
        QBSubscription subscription = new QBSubscription(QBNotificationChannel.GCM);
        subscription.setEnvironment(QBEnvironment.PRODUCTION);

        // This UUID string is the udid that unsubscribeFromPushNotifications later compares
        // against to find this phone's subscription.
        String deviceId = new DeviceIdProvider().getDeviceUuid().toString();
        Logger.logInfo("DeviceId " + deviceId);
        subscription.setDeviceUdid(deviceId);
        Logger.logInfo("FCMToken " + Preferences.getFcmToken());
        subscription.setRegistrationID(Preferences.getFcmToken());
        QBPushNotifications.createSubscription(subscription).performAsync(new QBEntityCallback<ArrayList<QBSubscription>>() {
            // Success only logs; the activity's progress is dismissed only on the error path.
            @Override
            public void onSuccess(ArrayList<QBSubscription> subscriptions, Bundle args) {
                Logger.logInfo("createSubscription onSuccess");
            }

            @Override
            public void onError(QBResponseException e) {
                Logger.logInfo("createSubscription onError:" + e.toString());
                // The activity may be null here, so both the toast and the progress dismissal are
                // guarded.
                if (e.toString().contains("Connection failed") && activity != null)
                    Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();

                if (activity != null)
                    activity.dismissProgress();
            }
        });


    }

    /**
     * Deletes this device's subscription, if there is one, then signs out of QuickBlox and
     * restarts at LoginActivity. Unlike subscribe, every callback here uses the activity without a
     * null check, so the activity must be non-null.
     */
    public static void unsubscribeFromPushNotifications(final PhoneBaseActivity activity) {
        QBPushNotifications.getSubscriptions().performAsync(new QBEntityCallback<ArrayList<QBSubscription>>() {
            @Override
            public void onSuccess(ArrayList<QBSubscription> subscriptions, Bundle args) {
                Logger.logInfo("unsubscribeFromPushNotifications onSuccess");

                // Signs out of QuickBlox and restarts at LoginActivity: after this device's
                // subscription is deleted, or at once when there is none.
                final QBEntityCallback<Void> signOutCallback = new QBEntityCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid, Bundle bundle) {
                        Logger.logInfo("logoutQB onSuccess");
                        Intent intent = LoginActivity.createIntent(activity);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.hideProgress();
                        activity.startActivity(intent);
                        activity.finish();
                    }

                    @Override
                    public void onError(QBResponseException e) {
                        Logger.logInfo("logoutQB onError:" + e.toString());
                        if (e.toString().contains("Connection failed"))
                            Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();

                        activity.dismissProgress();
                    }
                };
                String deviceId = new DeviceIdProvider().getDeviceUuid().toString();
                // An empty list, or one without this phone's device, falls through to signing out
                // directly.
                for (QBSubscription subscription : subscriptions) {
                    // Matches on the device id, so subscriptions of the user's other devices stay.
                    // Only the first match is deleted.
                    if (subscription.getDevice().getId().equals(deviceId)) {
                        // Sign-out runs only after the delete succeeds; a failed delete leaves the
                        // user signed in on the current screen.
                        QBPushNotifications.deleteSubscription(subscription.getId()).performAsync(new QBEntityCallback<Void>() {
                            @Override
                            public void onSuccess(Void aVoid, Bundle bundle) {
                                Logger.logInfo("deleteSubscription onSuccess");

                                QBUsers.signOut().performAsync(signOutCallback);
                            }

                            @Override
                            public void onError(QBResponseException e) {
                                Logger.logInfo("deleteSubscription onError:" + e.toString());
                                if (e.toString().contains("Connection failed"))
                                    Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
                                activity.dismissProgress();
                            }
                        });
                        // Returning here ends the loop and skips the direct sign-out below, so
                        // sign-out is requested once.
                        return;
                    }
                }
                QBUsers.signOut().performAsync(signOutCallback);
            }

            // A failure to list subscriptions is split by error text: a connection failure shows a
            // toast, and an error mentioning "Need user" restarts at LoginActivity in a new task.
            // Because these are if/else-if, text containing both only shows the toast. Progress is
            // dismissed in every case.
            @Override
            public void onError(QBResponseException e) {
                Logger.logInfo("unsubscribeFromPushNotifications onError:" + e.toString());
                if (e.toString().contains("Connection failed"))
                    Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();

                else if (e.toString().contains("Need user")) {
                    Intent i = LoginActivity.createIntent(activity);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(i);
                    activity.finish();
                }

                activity.dismissProgress();
            }
        });
    }
}
