/*
 * Shows one car's alarm history on the watch and opens that car's map. The car arrives as a
 * parcelable extra. Once the Wearable client connects, the activity picks a connected node and
 * sends it a request for that car's alarms, and a progress indicator stays up until data or a
 * failure arrives. Replies come back through onDataChanged, keyed by path: an alarm list refills
 * the adapter, while a removed-car update or a logout shows a dialog that finishes the screen. Two
 * static flags let MapsActivity, which this screen launches, ask it to close when the user comes
 * back.
 */
package mitaza.pro.caralarm.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.adapter.AlarmHistoryAdapter;
import mitaza.pro.caralarm.util.Logger;
import mitaza.pro.caralarm.util.DialogUtils;
import mitaza.pro.caralarm.util.StringUtils;
import mitaza.pro.caralarm.model.AlarmModel;
import mitaza.pro.caralarm.model.AlarmModelList;
import mitaza.pro.caralarm.model.CarModel;

import com.google.gson.Gson;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;

public class CarDetailsActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * MapsActivity sets these flags just before it finishes. onResume reads and resets them, so
     * this screen closes as well instead of reconnecting.
     */
    public static boolean userLoggedOut = false;
    public static boolean exitRequested = false;

    private CarModel car;
    private GoogleApiClient apiClient;
    private Node wearNode;

    private AlarmHistoryAdapter alarmAdapter;
    /**
     * The same list object is handed to alarmAdapter when the adapter is created. onDataChanged
     * later swaps in a new list and passes that one to the adapter too.
     */
    private ArrayList<AlarmModel> alarms = new ArrayList<>();

    private TextView showMapButton;
    private RecyclerView alarmList;

    /**
     * The car travels as a parcelable under the "car_model" key, which onCreate reads back and
     * MapsActivity.createIntent also uses.
     */
    public static Intent createIntent(Context context, CarModel car) {
        Intent intent = new Intent(context, CarDetailsActivity.class);
        intent.putExtra("car_model", car);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_details);
        exitRequested = false;
        // A missing extra gives null, and the activity then finishes without ever building
        // apiClient.
        car = getIntent().getParcelableExtra("car_model");
        if (car == null) {
            Toast.makeText(this, R.string.msg_car_was_removed, Toast.LENGTH_LONG).show();
            finish();
        } else {
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            // The progress stays until onDataChanged, a connection suspension or failure, or an
            // empty node list dismisses it.
            showProgress(getString(R.string.loading));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The connection lives only while the screen is in the foreground: it is dropped here and
        // reopened in onResume.
        apiClient.disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Either flag means MapsActivity closed because the car was removed or the user logged
        // out. In that case both flags are cleared and this screen finishes rather than reloading.
        if (!exitRequested && !userLoggedOut)
            apiClient.connect();
        else {
            userLoggedOut = false;
            exitRequested = false;
            finish();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.logDebug("onConnected");
        // A successful connection starts the request chain: nodes are resolved first, then the
        // alarm request is sent.
        requestNodes();
    }

    @Override
    public void onConnectionSuspended(int i) {
        dismissProgress();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        dismissProgress();
    }

    @Override
    public void onDataChanged(DataMap dataMap, String path) {
        Logger.logDebug("onDataChanged");
        dismissProgress();
        // compareTo returning 0 means exact string equality. Every car path embeds the car id, so
        // items for other cars fall through all branches and are ignored; for car id 7, alarms
        // must arrive on /data-item-received-alarms-car_id-7.
        if (path.compareTo("/data-item-received-alarms-car_id-" + car.getCarId()) == 0) {
            String json = dataMap.getString("com.example.appuspro.caralarm.activity.alarm_models", "");
            Gson gson = new Gson();
            AlarmModelList alarmModels = gson.fromJson(json, AlarmModelList.class);
            // The parsed list replaces the old one rather than being merged into it, so only the
            // latest batch is shown.
            alarms = alarmModels.alarmModels;
            alarmAdapter.setAlarms(alarms);
        } else if (path.compareTo("/data-item-received-cars-car_id-" + car.getCarId()) == 0) {
            String jsonCar = dataMap.getString("com.example.appuspro.caralarm.activity.updated_car_model", "");
            Logger.logDebug("Car received: " + jsonCar);
            Gson gsonCar = new Gson();
            CarModel updatedCar = gsonCar.fromJson(jsonCar, CarModel.class);
            if (updatedCar != null && !StringUtils.isBlank(updatedCar.getCarId()))
                if (updatedCar.getStatus().equals("mitaza.pro.caralarm.util.car_model")){
                    DialogUtils.showAlertDialog(this, null, getString(R.string.msg_car_was_removed), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
        }else if (path.compareTo("/data-item-received-user_logout") == 0) {
            Logger.logDebug("USER_LOGOUT");
            DialogUtils.showAlertDialog(this, null, getString(R.string.msg_user_have_been_logged_out), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        showMapButton = (TextView) findViewById(R.id.tvShowMap);
        alarmList = (RecyclerView) findViewById(R.id.rv_alarms);
    }

    @Override
    protected void initData() {
        super.initData();
        showMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the permission already granted, the map opens with NEW_TASK and CLEAR_TOP
                // flags. Otherwise the result of the permission request comes back through
                // onPermissionGranted or onPermissionDenied, which start the map without those
                // flags.
                if (BaseActivity.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, CarDetailsActivity.this)) {
                    Logger.logDebug(Manifest.permission.ACCESS_FINE_LOCATION);
                    Intent mapsIntent = MapsActivity.createIntent(CarDetailsActivity.this, car);
                    mapsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mapsIntent);
                } else {
                    requestLocationPermission();
                }
            }
        });

        // This code relies on initViews having run first, because that method assigns alarmList
        // and showMapButton.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        alarmList.setLayoutManager(layoutManager);
        alarmAdapter = new AlarmHistoryAdapter(this, alarms);
        alarmList.setAdapter(alarmAdapter);
        initAlarms();
    }

    public void requestLocationPermission() {
        // 4444 must match the code checked in onPermissionGranted and onPermissionDenied, which
        // ignore any other code.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4444);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case 4444:
                startActivity(MapsActivity.createIntent(CarDetailsActivity.this, car));
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        switch (requestCode) {
            case 4444:
                startActivity(MapsActivity.createIntent(CarDetailsActivity.this, car));
                break;
        }
    }

    private void initAlarms() {

    }

    private void requestNodes() {
        Wearable.NodeApi.getConnectedNodes(apiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                // An empty node list only shows a toast and drops the progress; wearNode keeps its
                // earlier value. If no node was ever found, sendAlarmRequest then sends nothing.
                if (getConnectedNodesResult.getNodes().isEmpty()) {
                    Toast.makeText(CarDetailsActivity.this, "No paired devices available", Toast.LENGTH_LONG).show();
                    dismissProgress();
                }
                // Each node overwrites the one before it, so the last node in the list is the one
                // that gets messaged.
                for (Node node : getConnectedNodesResult.getNodes()) {
                    wearNode = node;
                }
                sendAlarmRequest();
            }
        });
    }

    private void sendAlarmRequest() {
        // If any of these checks fails, the request is skipped without notice and the progress
        // stays up until another callback dismisses it. The request path carries the car id and no
        // payload, and the answer is handled by the matching alarms branch in onDataChanged.
        if (wearNode != null &&
                apiClient != null &&
                apiClient.isConnected() &&
                car != null &&
                !StringUtils.isBlank(car.getCarId()))
            Wearable.MessageApi.sendMessage(this.apiClient, wearNode.getId(),
                    "/data-item-request-alarms-car_id-" + car.getCarId(), null).setResultCallback(
                    new ResultCallback<MessageApi.SendMessageResult>() {
                        @Override
                        public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                            // Both outcomes are only logged: a failed send neither retries nor
                            // dismisses the progress.
                            if (sendMessageResult.getStatus().isSuccess()) {
                                Logger.logDebug("SendMessageResult.getStatus().isSuccess()");
                            } else {
                                // Log an error
                                Logger.logDebug("Failed to send message to mobile with status code: "
                                        + sendMessageResult.getStatus().getStatusCode());
                            }
                        }
                    }
            );
    }
}
