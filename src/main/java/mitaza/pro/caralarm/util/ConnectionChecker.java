/*
 * Reports whether an active network exists and is connected; no active network counts as offline,
 * and LoginActivity then skips the sign-in call.
 */
package mitaza.pro.caralarm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check done before every request to the servers.
 */
public class ConnectionChecker {

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
