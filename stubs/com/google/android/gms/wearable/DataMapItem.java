// Stand-in for Google Play services' DataMapItem: the DataMap inside a received data item.
package com.google.android.gms.wearable;

public class DataMapItem {

    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(((ReceivedDataItem) dataItem).dataMap);
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
