/*
 * Receives changed data items from the wearable and routes each one by its URI path. Items at the
 * notification path become a phone notification that opens MainActivity. Every other changed item
 * is turned into JSON and sent as a broadcast along with its path. The itemPath and dataMap fields
 * carry each item from onDataChanged into broadcastReceivedData, so they are set just before each
 * broadcast call.
 */
package mitaza.pro.caralarm.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.activity.MainActivity;
import mitaza.pro.caralarm.util.Logger;

import com.google.gson.Gson;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.Random;

/**
 * Receives data items from the wearable and either shows them as a notification
 * or forwards them as a broadcast.
 */

public class NotificationUpdateService extends WearableListenerService {
    private int notificationCount = 1;
    /**
     * Holds the path of the most recent non-notification item and is overwritten for each such
     * event.
     */
    String itemPath;
    DataMap dataMap;

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Logger.logDebug("NotificationUpdateService onDataChanged");
        for (DataEvent event : dataEvents) {
            Logger.logDebug("Path = " + event.getDataItem().getUri().getPath());
            // Only changes are handled, so deletion events are skipped.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                // DataItem changed
                if("/data-item-received-notification".equals(event.getDataItem().getUri().getPath())) {
                    // The message text is read from the item's DataMap under this fixed key.
                    showNotification(DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getString("com.example.appuspro.caralarm.activity.notifications_content"));
                }else {
                    itemPath = event.getDataItem().getUri().getPath();
                    dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
                    broadcastReceivedData();
                }
            }
        }
    }

    /**
     * Shows a notification with the given message that opens the main activity.
     */
    private void showNotification(String message) {

        //show notification on your phone
        Logger.logDebug("SentNotification, message: " + message);

        // A pending Intent for an Activity to launch
        Intent intent = new Intent(this, MainActivity.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification reuses the same
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification ID is random, so each message usually adds a new notification instead
        // of replacing the previous one.
        NotificationCompat.Builder alertBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(message)
                        .setContentIntent(pendingIntent);

       //Issue the notification
        NotificationManagerCompat.from(this).notify(new Random().nextInt(), alertBuilder.build());
    }

    /**
     * Reads the shared fields, so it must run right after they are set for the current event.
     */
    private void broadcastReceivedData() {
        // Receivers must listen for this action and read these two extra keys.
        Intent intent = new Intent();
        intent.setAction("received_data_action");
        intent.putExtra("received_item_data_map", new Gson().toJson(dataMap));
        intent.putExtra("received_item_path", itemPath);
        sendBroadcast(intent);
    }
}
