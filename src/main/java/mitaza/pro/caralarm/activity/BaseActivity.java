/*
 * Base screen for the watch app that other activities extend. It turns local data broadcasts into
 * onDataChanged calls, routes permission results to grant and deny hooks, and manages one reusable
 * progress dialog. onPostCreate builds the intent filter and then calls initViews and initData, so
 * subclasses fill those hooks instead of overriding onCreate. The receiver is registered only
 * between onResume and onPause, so data broadcast while the screen is paused does not reach it.
 */
package mitaza.pro.caralarm.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.wearable.activity.WearableActivity;
import android.text.TextUtils;
import android.widget.Toast;

import mitaza.pro.caralarm.app.CarAlarmApplication;
import mitaza.pro.caralarm.util.DebugLog;

import com.google.gson.Gson;
import com.google.android.gms.wearable.DataMap;

public class BaseActivity extends WearableActivity {

    private ProgressDialog progressDialog;

    private IntentFilter filter;
    /**
     * Acts only on the data action, and only when both the data map and path extras are non-empty.
     * The JSON string is turned back into a DataMap with Gson and passed with its path to
     * onDataChanged.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(intent.getAction()) && intent.getExtras() != null) {
                switch (intent.getAction()) {
                    case "received_data_action":
                        String receivedItemDataMap = intent.getStringExtra("received_item_data_map");
                        if (!TextUtils.isEmpty(receivedItemDataMap)) {

                            String receivedItemPath = intent.getStringExtra("received_item_path");
                            if (!TextUtils.isEmpty(receivedItemPath)) {

                                DataMap dataMap = new Gson().fromJson(receivedItemDataMap, DataMap.class);
                                onDataChanged(dataMap, receivedItemPath);
                            }
                        }
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The filter is built here, and onPostCreate runs before the first onResume, so it is
        // ready when the receiver is registered.
        filter = new IntentFilter();
        filter.addAction("received_data_action");

        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration and the application activate call are undone as a pair in onPause, so each
        // register is matched by one unregister.
        registerReceiver(receiver, filter);
        CarAlarmApplication.activate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
        CarAlarmApplication.deactivate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Counts as granted only when exactly one result came back and it is a grant, so a request
        // for several permissions always takes the deny path.
        boolean granted = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        if (permissions.length == 1)
            DebugLog.logWarning("onRequestPermissionsResult: " + permissions[0]);
        else
            DebugLog.logWarning("onRequestPermissionsResult: length = " + permissions.length);

        // Only the location request code is handled; results for any other code are logged and
        // otherwise ignored.
        switch (requestCode) {
            // location permission request
            case 4444:
                if (granted)
                    onPermissionGranted(requestCode);
                else {
                    Toast.makeText(this, "GPS permission allows us to access location data. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
                    onPermissionDenied(requestCode);
                }
                break;
            default:
        }
    }

    public void showProgress(String warning) {
        showProgressDialog(warning, false);
    }

    /**
     * Creates the dialog once and reuses it. A null message keeps the previous text, and show is
     * skipped when the dialog is already visible, so repeated calls only update the cancelable
     * flag and message.
     */
    public void showProgressDialog(String warning, boolean cancelable) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);

        progressDialog.setCancelable(cancelable);

        if (warning != null)
            progressDialog.setMessage(warning);

        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }


    protected void onPermissionGranted(int requestCode) {
        DebugLog.logWarning("onPermissionResultGranted: requestCode " + requestCode);
    }

    protected void onPermissionDenied(int requestCode) {
        DebugLog.logWarning("onPermissionResultDenied: requestCode " + requestCode);
    }

    protected void initViews() {

    }

    protected void initData() {

    }

    public void onDataChanged(DataMap dataMap, String path) {

    }

    /**
     * Returns false for a null context instead of checking the permission.
     */
    public static boolean hasPermission(String permission, Context context) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
