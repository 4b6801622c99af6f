/*
 * Offers a yes/no dialog that opens the app list screen, and decides on each launch whether to
 * show it, using a launch counter kept in Preferences.
 */
package mitaza.pro.caralarm.util;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.dialogs.MessageDialogFragment;

import controls.appus.pro.appus.activity.AppListActivity;

public class AppsAdHelper {

    /**
     * The context must be a FragmentActivity, since the dialog is shown through its support
     * fragment manager. Choosing yes starts AppListActivity.
     */
    public static void showAppsAdDialog(final Context context){
        MessageDialogFragment.newInstance(null, context.getString(R.string.msg_show_our_apps),
                context.getString(android.R.string.yes), context.getString(android.R.string.no),
                new MessageDialogFragment.Callback() {

                    @Override
                    public void onPositive(MessageDialogFragment dialog) {
                        dialog.dismiss();
                        context.startActivity(AppListActivity.newIntent(context));
                    }

                    @Override
                    public void onNegative(MessageDialogFragment dialog) {
                        dialog.dismiss();
                    }

        }).show(((FragmentActivity) context).getSupportFragmentManager(), "apps_ad_dialog");
    }

    public static void maybeShowAppsAd(FragmentActivity activity){
        long launchCount = Preferences.getAppsAdLaunchCount();
        launchCount++;
        Preferences.setAppsAdLaunchCount(launchCount);
        // The stored count defaults to -1, so the first call reaches 0 and shows the dialog. After
        // each reset the dialog returns on the fifth call: -1 becomes 0 and shows, then come 1, 2,
        // 3 and 4, then 5 shows.
        if(launchCount == 0 || launchCount >= 5){
            Preferences.setAppsAdLaunchCount(0);
            showAppsAdDialog(activity);
        }
    }
}
