/*
 * Counts launches and shows the rate dialog from the fifth one on, for as long as the
 * don't-show-again flag is unset.
 */
package mitaza.pro.caralarm.util;

import android.support.v4.app.FragmentActivity;

import mitaza.pro.caralarm.dialogs.RateDialog;

public class RateHelper {

    public static void maybeShowRateDialog(FragmentActivity activity){
        if(!Preferences.getDontShowAgain()) {
            long launchCount = Preferences.getRaterLaunchCount();
            Preferences.setRaterLaunchCount(++launchCount);
            // The count is never reset here, so every launch from the fifth onward shows the
            // dialog.
            if(launchCount >= 5){
                showRateDialog(activity);
            }
        }
    }

    public static void showRateDialog(FragmentActivity activity){
        RateDialog.newInstance().show(activity.getSupportFragmentManager(), "rate_dialog");
    }

}
