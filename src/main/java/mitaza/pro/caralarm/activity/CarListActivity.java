/*
 * Wear screen that fills a car list from data sent by a connected node. onCreate builds the Google
 * API client and shows progress. onResume connects the client and onPause disconnects it, so each
 * return to the screen reconnects and, through onConnected, asks for the nodes again. requestNodes
 * sends "/data-item-request-cars" to one node, and the reply arrives in onDataChanged. That method
 * fills the adapter from a JSON list, or on the logout path shows a dialog that closes the screen.
 * initData reads carList, so it depends on initViews having run first.
 */
package mitaza.pro.caralarm.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.adapter.CarListAdapter;
import mitaza.pro.caralarm.util.DialogUtils;
import mitaza.pro.caralarm.util.Logger;
import mitaza.pro.caralarm.model.CarModel;
import mitaza.pro.caralarm.model.CarModelList;

import com.google.gson.Gson;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;

/**
 * Wear start screen listing the user's cars. It asks a connected node for them; a tap on a car
 * opens CarDetailsActivity.
 */
public class CarListActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient apiClient;
    private Node wearNode;

    private CarListAdapter carAdapter;
    private RecyclerView carList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_list);
        // The client is built once here but connected only in onResume, so the callbacks below
        // fire only while the screen is in front.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // The dialog stays up until a car list, a logout notice, a suspended or failed connection,
        // or an empty node list dismisses it.
        showProgress(getString(R.string.loading));
    }

    @Override
    protected void onPause() {
        super.onPause();
        apiClient.disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        apiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.logDebug("onConnected");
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
        // compareTo returning 0 means the path matches the string exactly.
        if (path.compareTo("/data-item-received-cars") == 0) {
            dismissProgress();
            String json = dataMap.getString("com.example.appuspro.caralarm.activity.car_models", "");
            // The JSON is mapped to a CarModelList, and its carModels list replaces whatever the
            // adapter showed before.
            CarModelList carModels = new Gson().fromJson(json, CarModelList.class);
            carAdapter.setCars(carModels.carModels);
        } else if (path.compareTo("/data-item-received-user_logout") == 0) {
            dismissProgress();
            // The dialog has no title, and its button finishes this screen.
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
        carList = (RecyclerView) findViewById(R.id.rv_cars);
    }

    @Override
    protected void initData() {
        super.initData();
        carList.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty list so the adapter exists before any data arrives; onDataChanged
        // later swaps in the cars.
        carAdapter = new CarListAdapter(this, new ArrayList<CarModel>());
        carList.setAdapter(carAdapter);
    }

    private void requestNodes() {
        Wearable.NodeApi.getConnectedNodes(apiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                // With no connected node a toast is shown and the progress closed; the loop below
                // then does nothing.
                if (getConnectedNodesResult.getNodes().isEmpty()) {
                    Toast.makeText(CarListActivity.this, "No paired devices available", Toast.LENGTH_LONG).show();
                    dismissProgress();
                }
                // With several nodes each one overwrites wearNode, so the last one listed is the
                // one messaged.
                for (Node node : getConnectedNodesResult.getNodes()) {
                    wearNode = node;
                }
                // isConnected is checked again because onPause may have disconnected the client
                // while this result was pending.
                if (wearNode != null && apiClient.isConnected())
                    Wearable.MessageApi.sendMessage(apiClient, wearNode.getId(), "/data-item-request-cars", null);
            }
        });
    }
}
