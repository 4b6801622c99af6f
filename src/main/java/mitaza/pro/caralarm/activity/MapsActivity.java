/*
 * Shows the car's position as a marker on a watch map and keeps that marker current. initViews
 * sets the map's inset margins and the dismiss overlay, then starts an async map load whose
 * onMapReady draws the first marker. The Wearable client connects in onCreate and stays connected
 * until onDestroy. A data item on the car path either moves the marker or, if the car was removed,
 * closes the screen, and a logout item closes it too. Before finishing for either reason, the
 * activity sets a static flag on CarDetailsActivity so that screen also closes when it resumes.
 */
package mitaza.pro.caralarm.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.wearable.view.DismissOverlayView;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.Toast;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.util.Logger;
import mitaza.pro.caralarm.util.DialogUtils;
import mitaza.pro.caralarm.util.StringUtils;
import mitaza.pro.caralarm.model.CarModel;

import com.google.gson.Gson;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

public class MapsActivity extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMapClickListener {

    private CarModel car;
    private GoogleApiClient apiClient;
    private Node wearNode;

    private GoogleMap googleMap;
    private Marker carMarker;

    private DismissOverlayView dismissOverlay;

    public static Intent createIntent(Context context, CarModel car) {
        Intent intent = new Intent(context, MapsActivity.class);
        // This uses the same "car_model" key that onCreate reads back.
        intent.putExtra("car_model", car);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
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
            // Unlike CarDetailsActivity, this screen opens its connection once here and keeps it
            // through pause and resume.
            apiClient.connect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (apiClient != null)
            apiClient.disconnect();
    }

    /**
     * Needs googleMap, which onMapReady sets. Each call adds a new marker and keeps only the
     * latest one in carMarker, then centers the camera on it at zoom level 16.
     */
    private void showMarker(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        BitmapDescriptor markerIcon =
                BitmapDescriptorFactory.fromResource(R.drawable.pin_map);
        carMarker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(markerIcon));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
        }
    }

    private void updateMarker(){
        // Before the map is ready this does nothing, but the updated car is still stored, so
        // onMapReady later draws it at the new position.
        if (car != null && googleMap != null) {
            double latitude = car.getLocation().getLatitude();
            double longitude = car.getLocation().getLongitude();
            // A coordinate above 180 counts as no position: with a latitude of 200, nothing is
            // drawn or moved.
            if (latitude > 180 || longitude > 180)
                return;
            LatLng point = new LatLng(latitude, longitude);
            // The first valid position creates the marker and zooms to it. Later positions only
            // move the marker and leave the camera where it is.
            if (carMarker == null)
                showMarker(latitude, longitude);
            else
                carMarker.setPosition(point);
        }
    }

    /**
     * Called from onMapReady. Unlike updateMarker, it does not check car or googleMap for null, so
     * car must already be set.
     */
    private void showCarLocation() {
        double latitude = car.getLocation().getLatitude();
        double longitude = car.getLocation().getLongitude();
        if (latitude > 180 || longitude > 180)
            return;
        showMarker(latitude, longitude);
    }

    private void requestNodes() {
        Logger.logDebug("resolveNode");
        Wearable.NodeApi.getConnectedNodes(apiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                Logger.logDebug("resolveNodes size = " + getConnectedNodesResult.getNodes().size());
                if (getConnectedNodesResult.getNodes().isEmpty())
                    Toast.makeText(MapsActivity.this, "No paired devices available", Toast.LENGTH_LONG).show();
                // The last node in the list is the one kept in wearNode.
                for (Node node : getConnectedNodesResult.getNodes()) {
                    wearNode = node;
                }
            }
        });
    }

    @Override
    public void onConnected(Bundle bundle) {
        requestNodes();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map click listener is what brings up the dismiss overlay.
        this.googleMap = googleMap;
        this.googleMap.setOnMapClickListener(this);
        showCarLocation();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // dismissOverlay is assigned in initViews, and tapping the map shows it so the user can
        // leave the full-screen map.
        dismissOverlay.show();
    }

    @Override
    public void onDataChanged(DataMap dataMap, String path) {
        Logger.logDebug("onDataChanged");
        // The path must match exactly, including the car id, so items for other cars are ignored.
        if (path.compareTo("/data-item-received-cars-car_id-" + car.getCarId()) == 0) {
            String jsonCar = dataMap.getString("com.example.appuspro.caralarm.activity.updated_car_model", "");
            Logger.logDebug("Car received: " + jsonCar);
            Gson gsonCar = new Gson();
            CarModel updatedCar = gsonCar.fromJson(jsonCar, CarModel.class);
            if (updatedCar != null && !StringUtils.isBlank(updatedCar.getCarId()))
                if (updatedCar.getStatus().equals("mitaza.pro.caralarm.util.car_model")){
                    DialogUtils.showAlertDialog(this, null, getString(R.string.msg_car_was_removed), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Setting this flag before finishing makes CarDetailsActivity finish
                            // in its next onResume instead of reconnecting.
                            CarDetailsActivity.exitRequested = true;
                            finish();
                        }
                    });
                } else {
                    // Any other status counts as a live update: the new model replaces car and the
                    // marker follows it.
                    car = updatedCar;
                    updateMarker();
                }
        } else if (path.compareTo("/data-item-received-user_logout") == 0) {
            Logger.logDebug("USER_LOGOUT");
            DialogUtils.showAlertDialog(this, null, getString(R.string.msg_user_have_been_logged_out), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This flag sends CarDetailsActivity through the same finish path in its
                    // onResume.
                    CarDetailsActivity.userLoggedOut = true;
                    finish();
                }
            });
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        final FrameLayout rootContainer = (FrameLayout) findViewById(R.id.root_container);

        final FrameLayout mapContainer = (FrameLayout) findViewById(R.id.map_container);
        rootContainer.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                // Let the root container apply the insets first
                insets =rootContainer.onApplyWindowInsets(insets);

                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) mapContainer.getLayoutParams();

                // Add Wearable insets to FrameLayout container holding map as margins
                params.setMargins(
                        insets.getSystemWindowInsetLeft(),
                        insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(),
                        insets.getSystemWindowInsetBottom());
                mapContainer.setLayoutParams(params);

                return insets;
            }
        });

        dismissOverlay = (DismissOverlayView) findViewById(R.id.dismiss_overlay);
        dismissOverlay.setIntroText(R.string.intro_text);
        // The intro text appears only when the overlay judges it necessary, not on every launch.
        dismissOverlay.showIntroIfNecessary();

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);

        // The map loads asynchronously, so googleMap stays null until onMapReady runs and draws
        // the first marker.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void initData() {
        super.initData();
    }
}
