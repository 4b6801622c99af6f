/*
 * Lets the signed-in user register a new car. The button handler checks that the name field is not
 * empty. If a connection is present, it writes a new car record under a random UUID key in the
 * "cars" database node. The record holds the entered name, fixed 999.0 coordinates, the status
 * "active", the current user's uid and two empty strings. A one-shot listener on the same node
 * hides the progress indicator and closes the screen once data arrives, or only hides it if the
 * read is cancelled.
 */
package mitaza.pro.caralarm.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.model.CarModel;
import mitaza.pro.caralarm.model.LocationModel;
import mitaza.pro.caralarm.util.ConnectionChecker;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.UUID;

public class AddCarActivity extends PhoneBaseActivity implements View.OnClickListener {
    private EditText carNameInput;
    private Button addCarButton;

    /**
     * Points at the "cars" node. It is set in onCreate, so it is null until then; both the
     * listener and the write in saveCar go through it.
     */
    private DatabaseReference carsReference;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.add_car);

    }

    /**
     * Returns false and shows a long toast only when the field is exactly empty, so a name made of
     * spaces passes.
     */
    private boolean isCarNameValid(){
        boolean result = true;
        String carName = carNameInput.getText().toString();
        if(carName.isEmpty()){
            Toast.makeText(this, R.string.please_enter_car_name, Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;
    }

    /**
     * Does nothing at all when offline and shows no message, so the user simply stays on the
     * screen.
     */
    private void saveCar(){
        if (ConnectionChecker.isConnected(this)) {
            showProgress(getString(R.string.loading), false);
            String carName = carNameInput.getText().toString();
            // A new random UUID is made for each tap, so two taps with the same name create two
            // separate records rather than overwriting one.
            String carId = UUID.randomUUID().toString();
            CarModel newCarModel = new CarModel(carName,
                                                new LocationModel(999.0, 999.0),
                                                "active",
                                                FirebaseAuth.getInstance().getCurrentUser().getUid(),
                                                "", "");
            // Registered before the write. It fires once with the node's data and is then removed,
            // and on success it hides the progress and finishes the activity.
            carsReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d("CAR_ALARM", "AddCarActivity onDataChange");
                    hideProgress();
                    finish();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // On cancel the progress is hidden but the screen stays open, so the user can
                    // tap again.
                    Log.d("CAR_ALARM", "AddCarActivity onCancelled " + databaseError.toString());
                    hideProgress();
                }
            });
            // The completion of this write is not observed directly; only the single-value
            // listener above drives the UI.
            carsReference.child(carId).setValue(newCarModel);
        }
    }

    @Override
    protected void initViews() {
        setupToolbar();
        // Must run before setupListeners, which dereferences addCarButton.
        carNameInput = (EditText) findViewById(R.id.et_car_name);
        addCarButton = (Button) findViewById(R.id.btn_add_car);
    }

    @Override
    protected void setupListeners() {
        addCarButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_add_car:
                if(isCarNameValid()){
                    saveCar();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);
        carsReference = FirebaseDatabase.getInstance().getReference("cars");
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
