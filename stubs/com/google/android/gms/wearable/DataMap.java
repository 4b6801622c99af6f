// Stand-in for Google Play services' DataMap: string and long values by key. Plain fields, so it
// travels in an Intent (Serializable) and through Gson, as the app's code sends it.
package com.google.android.gms.wearable;

import java.io.Serializable;
import java.util.HashMap;

public class DataMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private HashMap<String, String> strings = new HashMap<>();
    private HashMap<String, Long> longs = new HashMap<>();

    public void putString(String key, String value) {
        strings.put(key, value);
    }

    public void putLong(String key, long value) {
        longs.put(key, value);
    }

    public void putAll(DataMap dataMap) {
        strings.putAll(dataMap.strings);
        longs.putAll(dataMap.longs);
    }

    public String getString(String key) {
        return strings.get(key);
    }

    public String getString(String key, String defaultValue) {
        String value = strings.get(key);
        return value == null ? defaultValue : value;
    }
}
