/*
 * Base fragment that gives the app's screens one way to build views and handle runtime-permission
 * results. onCreateView inflates getLayoutResId() and, only when that yields a view, runs
 * setupViews and then initViews, so subclasses find their views before wiring them.
 * onRequestPermissionsResult maps four request codes onto two static granted flags shared by every
 * subclass. It then calls onPermissionGranted, or shows an explanation toast and calls
 * onPermissionDenied. Pausing hides the host activity's keyboard, and notifyHostResumed hides its
 * progress indicator.
 */
package mitaza.pro.caralarm.dialogs;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import mitaza.pro.caralarm.activity.PhoneBaseActivity;
import mitaza.pro.caralarm.util.Logger;

public abstract class BasePermissionFragment extends Fragment {

    /**
     * Static, so a result recorded by one fragment instance is seen by every instance of every
     * subclass.
     */
    protected static boolean gpsPermissionGranted;
    protected static boolean callPermissionGranted;

    protected void onPermissionGranted(int requestCode) {
        Logger.logDebug("onPermissionResultGranted: requestCode " + requestCode);
    }

    private View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        View v = null;
        int layoutResId = getLayoutResId();
        // The default of 0 means no layout; onCreateView then returns null and neither setup
        // method runs.
        if (layoutResId > 0) {
            v = inflater.inflate(layoutResId, container, false);
        }
        return v;
    }

    public void notifyHostResumed() {
        PhoneBaseActivity activity = getHostActivity();
        if (activity != null) {
            activity.hideProgress();
        }
    }

    public boolean needsPermissionHandling() {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Counts as granted only when exactly one result came back and it is PERMISSION_GRANTED;
        // an empty array, which Android delivers for an interrupted request, counts as denied.
        boolean granted = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        if (permissions.length == 1) {
            Logger.logDebug("onRequestPermissionsResult: " + permissions[0]);
        } else {
            Logger.logDebug("onRequestPermissionsResult: length = " + permissions.length);
        }

        String msg;
        // Codes 2222 and 4444 both set the GPS flag, and 1111 and 3333 the call flag. Any other
        // code returns before the toast or either callback.
        switch (requestCode) {
            case 2222:
                msg = "GPS permission allows us to access location data. Please allow in App Settings for additional functionality.";
                gpsPermissionGranted = granted;
                break;
            case 1111:
                msg = "Call phone permission allows us to call on your phone number when the alarm goes. Please allow in App Settings for additional functionality.";
                callPermissionGranted = granted;
                break;
            case 4444:
                msg = "GPS permission allows us to access location data. Please allow in App Settings for additional functionality.";
                gpsPermissionGranted = granted;
                break;
            case 3333:
                msg = "Call phone permission allows us to call on your phone number when the alarm goes. Please allow in App Settings for additional functionality.";
                callPermissionGranted = granted;
                break;
            default:
                return;
        }
        if (granted) {
            onPermissionGranted(requestCode);
        } else {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            onPermissionDenied(requestCode);
        }

    }

    protected void onPermissionDenied(int requestCode) {
        Logger.logDebug("onPermissionResultDenied: requestCode " + requestCode);
    }

    @Override
    public void onPause() {
        super.onPause();
        notifyHostPaused();
    }

    public void notifyHostPaused() {
        PhoneBaseActivity activity = getHostActivity();
        if (activity != null) {
            activity.hideKeyboard();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflateLayout(inflater, container);
        if (v != null) {
            setupViews(v, savedInstanceState);
            initViews();
        }
        return v;
    }

    protected abstract void setupViews(View v, Bundle savedInstanceState);

    protected int getLayoutResId() {
        return 0;
    }

    protected abstract void initViews();

    public PhoneBaseActivity getHostActivity() {
        FragmentActivity activity = getActivity();
        // Returns null when the fragment is detached or hosted by another activity type, and the
        // notify methods then do nothing.
        if (activity != null && activity instanceof PhoneBaseActivity) {
            return (PhoneBaseActivity) activity;
        }
        return null;
    }
}
