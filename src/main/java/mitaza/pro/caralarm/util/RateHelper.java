package mitaza.pro.caralarm.util;

import android.support.v4.app.o;

import mitaza.pro.caralarm.dialogs.RateDialog;

public class RateHelper {

    public static void maybeShowRateDialog(o activity){
        if(!Preferences.getDontShowAgain()) {
            long launchCount = Preferences.getRaterLaunchCount();
            Preferences.setRaterLaunchCount(++launchCount);
            if(launchCount >= 5){
                showRateDialog(activity);
            }
        }
    }

    public static void showRateDialog(o activity){
        RateDialog.newInstance().a(activity.e(), "rate_dialog");
    }

}
