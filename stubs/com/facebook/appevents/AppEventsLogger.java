// Stand-in for the Facebook SDK's AppEventsLogger: app events go nowhere here.
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
