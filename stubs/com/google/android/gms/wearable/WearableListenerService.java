// Stand-in for Google Play services' WearableListenerService. The link is local: a message or data item
// sent by either side starts each service of this app that the manifest lists for the action
// com.google.android.gms.wearable.BIND_LISTENER, with the event in the Intent's extras, as Android
// starts a service; the start rebuilds the event and calls onMessageReceived or onDataChanged.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Collections;

public abstract class WearableListenerService extends Service {

    static final String BIND_LISTENER = "com.google.android.gms.wearable.BIND_LISTENER";
    static final String EXTRA_PATH = "com.google.android.gms.wearable.path";
    static final String EXTRA_DATA_MAP = "com.google.android.gms.wearable.data_map";

    // Starts every listener service of this app with the event's extras, on the main thread.
    static void startListeners(Context context, final Intent event) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent query = new Intent(BIND_LISTENER).setPackage(app.getPackageName());
                for (ResolveInfo info : app.getPackageManager().queryIntentServices(query, 0)) {
                    Intent start = new Intent(event);
                    start.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
                    app.startService(start);
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String path = intent.getStringExtra(EXTRA_PATH);
        if (intent.hasExtra(EXTRA_DATA_MAP)) {
            final DataItem item = new ReceivedDataItem(path, (DataMap) intent.getSerializableExtra(EXTRA_DATA_MAP));
            DataEvent event = new DataEvent() {
                @Override
                public int getType() {
                    return TYPE_CHANGED;
                }

                @Override
                public DataItem getDataItem() {
                    return item;
                }
            };
            onDataChanged(new DataEventBuffer(Collections.singletonList(event)));
        } else {
            onMessageReceived(new MessageEvent() {
                @Override
                public String getPath() {
                    return path;
                }
            });
        }
        // Play services lets a listener go once it has handled the event
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
