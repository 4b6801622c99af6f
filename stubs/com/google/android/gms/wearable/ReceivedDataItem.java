// Part of the wearable stand-in: the data item a WearableListenerService rebuilds from its start Intent
// (its uri wear://<node>/<path>, and its DataMap).
package com.google.android.gms.wearable;

import android.net.Uri;

class ReceivedDataItem implements DataItem {

    private final Uri uri;
    final DataMap dataMap;

    ReceivedDataItem(String path, DataMap dataMap) {
        this.uri = new Uri.Builder().scheme("wear").authority(NodeApi.LOCAL_NODE_ID).path(path).build();
        this.dataMap = dataMap;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
