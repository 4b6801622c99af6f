/*
 * Keeps process-wide state for the app. onCreate stores the application context and package name,
 * then sets up the QuickBlox settings and the Facebook SDK before any screen runs. A static active
 * flag records whether the UI is in use. activate() clears the launcher badge and the stored
 * notification count, so onCreate must already have set appContext.
 */
package mitaza.pro.caralarm.app;

import android.app.Application;
import android.content.Context;

import mitaza.pro.caralarm.util.Preferences;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.quickblox.core.QBSettings;

import me.leolin.shortcutbadger.ShortcutBadger;

public class CarAlarmApplication extends Application {

    private static boolean active = false;
    private static Context appContext;
    public static String packageName;

    public static boolean isActive() {
        return active;
    }

    public static void activate() {
        // Badge and stored count are both reset to zero, so the next notification starts counting
        // from 1.
        ShortcutBadger.removeCount(appContext);
        Preferences.setNotificationsCount(0);
        active = true;
    }

    public static void deactivate() {
        active = false;
    }

    public static Context getAppContext(){
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext=getApplicationContext();
        packageName = getApplicationContext().getPackageName();
        QBSettings.getInstance().init(getApplicationContext(), "YOUR_QB_APP_ID",
                "YOUR_QB_AUTH_KEY", "YOUR_QB_AUTH_SECRET");
        QBSettings.getInstance().setAccountKey("YOUR_QB_ACCOUNT_KEY");
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

}
