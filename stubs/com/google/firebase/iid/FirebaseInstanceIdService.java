/*
 * Stand-in for Firebase's FirebaseInstanceIdService (push delivery needs Google's servers and
 * Play services, so this is a plain stand-in).
 *
 * How the host asks for a token refresh: start the app's subclass (registered in the manifest
 * with the action "com.google.firebase.INSTANCE_ID_EVENT") as Android starts a service; the
 * action and extras are not checked. For example:
 *   Intent intent = new Intent(context, CarAlarmFirebaseInstanceIdService.class)
 *           .setAction("com.google.firebase.INSTANCE_ID_EVENT");
 *   Robolectric.buildService(CarAlarmFirebaseInstanceIdService.class, intent).create().startCommand(0, 1);
 * onStartCommand calls onTokenRefresh on the starting thread, then stops the service for that
 * start.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
