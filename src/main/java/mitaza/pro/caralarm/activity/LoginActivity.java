/*
 * Sign-in screen that checks the fields and signs in with Firebase e-mail auth. On success it
 * stores the password, writes the user's id and e-mail to the database and moves to the main
 * screen. The activity is itself both the success and the failure listener, so the password field
 * set in attemptLogin is what onSuccess saves. onCreate first copies any alarm extras into
 * MainActivity's static state. It then either skips sign-in for a current user or, on the first
 * run only, opens the welcome screens.
 */
package mitaza.pro.caralarm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.util.ConnectionChecker;
import mitaza.pro.caralarm.util.Preferences;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher: e-mail and password sign-in. A user already signed in goes straight on to the
 * main screen; the first run shows the welcome screens over this one.
 */
public class LoginActivity extends PhoneBaseActivity implements View.OnClickListener, OnFailureListener, OnSuccessListener<AuthResult> {

    private EditText emailField;
    private EditText passwordField;
    private Button loginButton;
    private TextView signUpLink;
    private TextView resetPasswordLink;
    /**
     * Holds the value between attemptLogin and onSuccess, which runs later as the task's callback.
     */
    private String password = null;

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /**
     * Opened from the alarm notification: after sign-in the main screen shows this alarm.
     */
    public static Intent createIntent(Context context, String message, String carId) {
        // These keys are the ones onCreate reads back, "alert_msg" and "car_id".
        Intent intent = createIntent(context);
        intent.putExtra("alert_msg", message);
        intent.putExtra("car_id", carId);
        return intent;
    }

    /**
     * Records the id and e-mail under users/<uid>. updateChildren leaves the name and phone
     * stored there as they are.
     */
    public static void saveUser(FirebaseUser user) {
        Map<String, Object> updateMap = new HashMap<>();
        updateMap.put("userId", user.getUid());
        updateMap.put("email", user.getEmail());
        FirebaseDatabase.getInstance().getReference("users").child(user.getUid()).updateChildren(updateMap);
    }

    private void openMainScreen() {
        startActivity(MainActivity.getStartIntent(this));
        // finish takes the login screen off the stack, so back from the main screen does not
        // return here.
        finish();
    }

    private void attemptLogin() {
        // Both values are trimmed, so a password of only spaces counts as empty and gets the
        // enter-password toast.
        String email = emailField.getText().toString().trim();
        password = passwordField.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, R.string.please_enter_email, Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.please_enter_password, Toast.LENGTH_LONG).show();
        } else if (ConnectionChecker.isConnected(this)) {
            showProgress(getString(R.string.loading));

            // Both callbacks land on this activity, and each one hides the progress.
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnSuccessListener(this).addOnFailureListener(this);
        }
    }

    @Override
    public void onSuccess(AuthResult authResult) {
        // Saves the trimmed value from the last attemptLogin, before the user record is written
        // and the screen changes.
        Preferences.setUserPassword(password);
        saveUser(authResult.getUser());
        hideProgress();
        openMainScreen();
    }

    @Override
    public void onFailure(Exception e) {
        hideProgress();
        // An error message containing "is badly formatted" maps to the incorrect-email text. Any
        // other failure shows the generic text with the exception's localized message on a new
        // line.
        if (e.getMessage().contains("is badly formatted")) {
            Toast.makeText(this, R.string.msg_incorrect_email, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.login_failed) + "\n" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void initViews() {
        emailField = (EditText) findViewById(R.id.et_email);
        passwordField = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        signUpLink = (TextView) findViewById(R.id.tv_sign_up);
        resetPasswordLink = (TextView) findViewById(R.id.tv_reset_password);
    }

    @Override
    protected void setupListeners() {
        loginButton.setOnClickListener(this);
        signUpLink.setOnClickListener(this);
        resetPasswordLink.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only these three ids act; a click from any other view does nothing.
        switch (v.getId()) {
            case R.id.btn_login:
                attemptLogin();
                break;
            case R.id.tv_sign_up:
                startActivity(new Intent(this, SignUpActivity.class));
                break;
            case R.id.tv_reset_password:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Present only when the screen was started through createIntent with a message; a null
        // message leaves the main screen's state as it is.
        String message = getIntent().getStringExtra("alert_msg");
        if (message != null) {
            // ProfileFragment passes these on to the alarm alert when the main screen resumes.
            MainActivity.sharedData.name = message;
            MainActivity.sharedData.value = getIntent().getStringExtra("car_id");
            // Set before openMainScreen below, so a signed-in user also reaches the main screen in
            // alarm mode.
            MainActivity.displayMode = MainActivity.MainScreen.SHOW_ALARM_ALERT;
        }

        // Checked on every creation, so a signed-in user never sees the form.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            openMainScreen();
        } else if (Preferences.isFirstRun()) {
            // The flag is cleared before the welcome screens start, so they show only once even if
            // they are left early.
            Preferences.setFirstRun(false);
            // The welcome screens close back to this one; their last button reads "Log in".
            startActivity(WelcomeScreenActivity.createIntent(this, true));
        }
    }
}
