/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (push delivery needs Google's
 * servers and Play services, so this is a plain stand-in).
 *
 * How the host delivers a push message: start the app's subclass (registered in the manifest
 * with the action "com.google.firebase.MESSAGING_EVENT") as Android starts a service, with an
 * Intent whose extras are the message: the extra "from" is the sender, every other extra is one
 * data entry (key -> its value as text). The action is not checked. For example:
 *   Intent intent = new Intent(context, CarAlarmFirebaseMessagingService.class)
 *           .setAction("com.google.firebase.MESSAGING_EVENT")
 *           .putExtra("from", "/topics/quickblox")
 *           .putExtra("type", "alarm");
 *   Robolectric.buildService(CarAlarmFirebaseMessagingService.class, intent).create().startCommand(0, 1);
 * onStartCommand builds the RemoteMessage and calls onMessageReceived on the starting thread,
 * then stops the service for that start.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onMessageReceived(new RemoteMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
