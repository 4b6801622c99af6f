// Stand-in for Google Play services' DataApi: a data item put by one side reaches every
// WearableListenerService of this app, started as Android starts a service.
package com.google.android.gms.wearable;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class DataApi {

    DataApi() {
    }

    public void putDataItem(GoogleApiClient client, PutDataRequest request) {
        Intent event = new Intent();
        event.putExtra(WearableListenerService.EXTRA_PATH, request.path);
        event.putExtra(WearableListenerService.EXTRA_DATA_MAP, request.dataMap);
        WearableListenerService.startListeners(client.getContext(), event);
    }
}
