/*
 * Shows one car's position on a map. onCreate reads a CarModel from the "car_model" intent extra
 * and asks the map fragment for its map asynchronously. onMapReady then stores the map and places
 * a marker, titled with the car name, at the car's latitude and longitude. The camera jumps to
 * that point at zoom 16. The device's own-location layer is turned on only when fine or coarse
 * location permission is held.
 */
package mitaza.pro.caralarm.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.model.CarModel;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class CarMapActivity extends PhoneBaseActivity implements OnMapReadyCallback {
    /**
     * Filled in onCreate from the intent. showCarOnMap reads it, so the extra must be present by
     * the time the map becomes ready.
     */
    private CarModel car;

    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.add_car);

    }

    /**
     * Needs both googleMap and car to be set. It is called only from onMapReady, after the map
     * field is assigned.
     */
    private void showCarOnMap(){
        double lat = car.getLocation().getLatitude();
        double lng = car.getLocation().getLongitude();
        LatLng latLng = new LatLng(lat, lng);
        googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(car.getCarName()));
        // moveCamera jumps to the marker at zoom 16 without animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0F));
        // only enable the own-location layer when a location permission was granted
        if (ActivityCompat.checkSelfPermission(CarMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(CarMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before showCarOnMap runs, because that method uses the field rather than this
        // parameter.
        this.googleMap = googleMap;
        showCarOnMap();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_map);
        car = getIntent().getParcelableExtra("car_model");
        setupToolbar();
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through the onMapReady callback, which is where the marker is
        // drawn.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
