/*
 * Keeps the FCM registration current: on each token refresh it subscribes to the "quickblox"
 * topic, then reads the new token and stores it in Preferences, where PushSubscriptions reads it
 * when creating a subscription.
 */
package mitaza.pro.caralarm.fcm;

import mitaza.pro.caralarm.util.Logger;
import mitaza.pro.caralarm.util.Preferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class CarAlarmFirebaseInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        // The topic subscription is repeated on every refresh, before the new token is read.
        FirebaseMessaging.getInstance().subscribeToTopic("quickblox");

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.logDebug("Refreshed token: " + refreshedToken);
        Preferences.setFcmToken(refreshedToken);
    }
}
