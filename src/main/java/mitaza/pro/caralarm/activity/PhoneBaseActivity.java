/*
 * Shared base for the phone screens. It keeps one reusable progress dialog and handles fragment
 * replacement, keyboard hiding, back presses and runtime permission results. onPostCreate calls
 * initViews and then setupListeners, so a subclass looks up its views after its own onCreate has
 * set the layout, and wires listeners once those views exist. onResume and onPause tell
 * CarAlarmApplication whether a screen is in front. Permission results with known request codes go
 * to onPermissionGranted or onPermissionDenied, which subclasses override.
 */
package mitaza.pro.caralarm.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import mitaza.pro.caralarm.app.CarAlarmApplication;
import mitaza.pro.caralarm.dialogs.BasePermissionFragment;
import mitaza.pro.caralarm.util.Logger;

import java.util.List;

/**
 * Base activity for handling permissions
 */
public abstract class PhoneBaseActivity extends AppCompatActivity {

    /**
     * Created on first use and then reused, so repeated showProgress calls update one dialog
     * instead of stacking several.
     */
    private ProgressDialog progressDialog;

    /**
     * A null fragment is ignored. The back stack entry is named after the fragment's simple class
     * name.
     */
    public void replaceFragment(int container, Fragment fragment, boolean toBackStack) {
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(container, fragment);
            if (toBackStack) {
                fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
            }
            fragmentTransaction.commit();
        }
    }

    public void showProgress(String msg) {
        showProgress(msg, false);
    }

    /**
     * The message is replaced only when non-null, so showProgress(null) shows the last text again;
     * show is skipped when the dialog is already visible.
     */
    public void showProgress(String msg, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(cancelable);
        if (msg != null) {
            progressDialog.setMessage(msg);
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void onPermissionGranted(int requestCode) {
        Logger.logDebug("onPermissionResultGranted: requestCode " + requestCode);

    }

    protected void onPermissionDenied(int requestCode) {
        Logger.logDebug("onPermissionResultDenied: requestCode " + requestCode);
    }

    protected void initViews() {
        // ignore
    }

    protected void setupListeners() {
        // ignore
    }

    /**
     * Dismisses only a visible dialog, whereas dismissProgress calls dismiss whenever a dialog
     * exists.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Acts only when some view has focus, and also clears that view's focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    /**
     * Check back press locking by the current fragment.
     *
     * @return true if back pressing should be locked
     */
    public boolean isBackHandledByFragment() {
        BasePermissionFragment fragment = getCurrentFragment();
        if (fragment != null) {
            return fragment.needsPermissionHandling();
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();

        // Back is swallowed while the visible BasePermissionFragment reports that it needs
        // permission handling; the keyboard is hidden either way.
        if (!isBackHandledByFragment()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog still showing when the screen is destroyed.
        hideProgress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with activate in onResume.
        CarAlarmApplication.deactivate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Order matters: setupListeners uses the views that initViews looks up, as LoginActivity
        // does.
        initViews();
        setupListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Counts as granted only when exactly one result came back and it is PERMISSION_GRANTED.
        // An empty array, or two results both granted, is treated as denied.
        boolean granted = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        String message = "";
        if (permissions.length == 1) {
            Logger.logDebug("onRequestPermissionsResult: " + permissions[0]);
        } else {
            Logger.logDebug("onRequestPermissionsResult: length = " + permissions.length);
        }

        // Codes 1111 and 3333 get the call-phone text and 2222 and 4444 the location text; any
        // other code returns here without calling either hook.
        switch (requestCode) {
            case 1111: {
                message = "Call phone permission allows us to call on your phone number when the alarm goes. Please allow in App Settings for additional functionality.";
                break;
            }
            case 2222: {
                message = "GPS permission allows us to access location data. Please allow in App Settings for additional functionality.";
                break;
            }
            case 3333: {
                message = "Call phone permission allows us to call on your phone number when the alarm goes. Please allow in App Settings for additional functionality.";
                break;
            }
            case 4444: {
                message = "GPS permission allows us to access location data. Please allow in App Settings for additional functionality.";
                break;
            }
            default: {
                return;
            }
        }
        if (granted) {
            onPermissionGranted(requestCode);
        } else {
            // The toast explains the denied permission before the subclass hook runs.
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            onPermissionDenied(requestCode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CarAlarmApplication.activate();
    }

    /**
     * Searches the attached fragments for the current BasePermissionFragment
     * @return current fragment
     */
    public BasePermissionFragment getCurrentFragment() {
        // Returns the first visible BasePermissionFragment in the manager's list order, or null
        // when there is none or the list is null.
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment childFragment : fragments) {
                if (childFragment != null && childFragment.isVisible() && childFragment instanceof BasePermissionFragment) {
                    return (BasePermissionFragment) childFragment;
                }
            }
        }

        return null;
    }
}
