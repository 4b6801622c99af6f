package mitaza.pro.caralarm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import mitaza.pro.caralarm.app.CarAlarmApplication;

import java.util.UUID;

/**
 * Id of this install: made once and kept in the preferences. Cars bound to this phone and its
 * push subscription carry it.
 */
public class DeviceIdProvider {

    public UUID getDeviceUuid() {
        SharedPreferences preferences = CarAlarmApplication.getAppContext()
                .getSharedPreferences("device_id", Context.MODE_PRIVATE);
        String id = preferences.getString("device_uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("device_uuid", id).apply();
        }
        return UUID.fromString(id);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
