/*
 * Registers a new account with two services and then signs the user in. A click on the sign-up
 * button reads and validates the three fields and creates a Firebase account. The success callback
 * saves the password to Preferences, sets the display name, writes a UserModel under users/<uid>
 * and opens a QuickBlox session. If the session and the QuickBlox sign-up both succeed, the user
 * is signed in to Firebase and MainActivity opens. If either QuickBlox step fails, the database
 * record is removed and the Firebase account is deleted. The email, username and password fields
 * carry the values typed at the last attempt into these later callbacks.
 */
package mitaza.pro.caralarm.activity;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.model.UserModel;
import mitaza.pro.caralarm.util.ConnectionChecker;
import mitaza.pro.caralarm.util.Logger;
import mitaza.pro.caralarm.util.Preferences;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

public class SignUpActivity extends PhoneBaseActivity implements View.OnClickListener, OnFailureListener, OnSuccessListener<AuthResult> {

    private EditText usernameField;
    private EditText emailField;
    private EditText passwordField;
    private Button signUpButton;
    /**
     * These hold the trimmed values copied from the input fields by attemptSignUp. The
     * asynchronous callbacks read these fields, not the EditTexts, so a later edit to the form
     * does not change a sign-up already in progress.
     */
    private String email = null;
    private String username = null;
    private String password = null;
    /**
     * Assigned in setupListeners through initAuth. attemptSignUp, undoSignUp and the final sign-in
     * all dereference it.
     */
    private FirebaseAuth auth;
    /**
     * Points at the users node. It is set in onCreate, used to write the new record and used again
     * to remove that record on rollback.
     */
    private DatabaseReference usersReference;

    /**
     * Checks run in a fixed order, and only the first problem found gets a toast: name, then
     * email, then password, then length. A trimmed password of five characters, such as 12345,
     * fails the last check, while six characters pass. The email's format is not checked here;
     * Firebase rejects a malformed address and onFailure handles it.
     */
    private boolean validateInput(String email, String username, String password) {
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, R.string.please_enter_name, Toast.LENGTH_LONG).show();
            return false;
        } else if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, R.string.please_enter_email, Toast.LENGTH_LONG).show();
            return false;
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.please_enter_password, Toast.LENGTH_LONG).show();
            return false;
        } else if (password.length() < 6) {
            Toast.makeText(SignUpActivity.this, R.string.msg_limit_characters, Toast.LENGTH_LONG).show();
            return false;

        } else {
            return true;
        }
    }

    private void initAuth() {
        auth = FirebaseAuth.getInstance();
    }

    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        // Every ImageButton child of the toolbar, which includes the up arrow enabled above, gets
        // the jasmine tint. MULTIPLY keeps the icon's shape and transparency and changes only its
        // color.
        for (int i = 0; i < toolbar.getChildCount(); ++i) {
            View child = toolbar.getChildAt(i);

            if (child instanceof ImageButton) {
                ImageButton button = (ImageButton) child;
                int color;
                // API 23 and later use the theme-aware two-argument getColor; older releases only
                // have the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    color = getResources().getColor(R.color.jasmine, null);
                } else {
                    color = getResources().getColor(R.color.jasmine);
                }

                Drawable drawable = button.getDrawable();
                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
                drawable.setColorFilter(colorFilter);
            }
        }
    }

    private void attemptSignUp() {
        // Values are trimmed before validation, so a name made only of spaces counts as empty, and
        // spaces around the password are dropped before it is stored and sent.
        email = emailField.getText().toString().trim();
        username = usernameField.getText().toString().trim();
        password = passwordField.getText().toString().trim();

        // Nothing happens unless validation passes and ConnectionChecker reports a connection. The
        // progress indicator shown next stays up until one of the callbacks hides it.
        if (validateInput(email, username, password) && ConnectionChecker.isConnected(this)) {
            showProgress(getString(R.string.registering_message));

            // This activity is both listeners, so the result arrives in onSuccess(AuthResult) or
            // onFailure below.
            auth.createUserWithEmailAndPassword(email, password).addOnSuccessListener(this).addOnFailureListener(this);
        }
    }

    private void createQbSession() {
        // A QuickBlox session must exist before the user can be registered there; registerQbUser
        // is called only from the success branch.
        QBAuth.createSession().performAsync(new QBEntityCallback<QBSession>() {
            @Override
            public void onSuccess(QBSession result, Bundle params) {
                Logger.logInfo("createQBSession onSuccess");

                registerQbUser();
            }

            @Override
            public void onError(QBResponseException e) {
                Logger.logInfo("createQBSession onError:" + e.toString());
                Toast.makeText(SignUpActivity.this, "createQBSession onError:" + e.toString(), Toast.LENGTH_SHORT).show();
                hideProgress();
                // The Firebase account and its record already exist at this point, so both are
                // rolled back.
                undoSignUp();
            }
        });
    }

    @Override
    public void onSuccess(AuthResult authResult) {
        Log.d("CAR_ALARM", "onSuccess() called with: authResult = [" + authResult + "]");
        // Runs once the Firebase account exists. The password is stored first; the results of the
        // profile update and the database write are not awaited before the QuickBlox step starts.
        Preferences.setUserPassword(password);

        FirebaseUser user = authResult.getUser();
        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder().setDisplayName(username).build();
        user.updateProfile(profileUpdates);

        // The record is keyed by the Firebase uid, the same key that undoSignUp removes.
        UserModel userModel = new UserModel("", email, "", user.getUid(), username);
        usersReference.child(user.getUid()).setValue(userModel);

        // sign up in QuickBlox
        createQbSession();
    }

    @Override
    public void onFailure(Exception e) {
        // The exception's message text picks the case. A message containing "is badly formatted"
        // gets the incorrect-email toast; any other failure shows the generic registration text
        // followed by the exception's own message.
        if (e.getMessage().contains("is badly formatted")) {
            Toast.makeText(this, R.string.msg_incorrect_email, Toast.LENGTH_LONG).show();
            hideProgress();
        } else {
            Toast.makeText(SignUpActivity.this, getString(R.string.registration_failed) + "\n" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            Log.d("CAR_ALARM", "onFailure() called with: e = [" + e + "]");
            hideProgress();
        }
    }

    @Override
    protected void initViews() {
        setupToolbar();

        signUpButton = (Button) findViewById(R.id.btn_sign_up);
        usernameField = (EditText) findViewById(R.id.et_username);
        emailField = (EditText) findViewById(R.id.et_email);
        passwordField = (EditText) findViewById(R.id.et_password);
    }

    @Override
    protected void setupListeners() {
        signUpButton.setOnClickListener(this);

        // auth is assigned here, next to the click listener, so it is set before any click can
        // reach attemptSignUp.
        initAuth();
    }

    @Override
    public void onClick(View v) {
        // Only the sign-up button is handled; any other view is just logged.
        switch (v.getId()) {
            case R.id.btn_sign_up:
                Log.d("CAR_ALARM", "onClick() called with: view = [" + v + "]");
                attemptSignUp();
                break;
            default:
                Log.d("CAR_ALARM", "onClick: no action for this view: " + v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        usersReference = FirebaseDatabase.getInstance().getReference("users");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** Removes the account and record made before the QuickBlox step failed, so the user can sign up again. */
    private void undoSignUp() {
        // Relies on the account created in onSuccess still being the current Firebase user.
        FirebaseUser user = auth.getCurrentUser();
        usersReference.child(user.getUid()).removeValue();
        user.delete();
    }

    public void registerQbUser() {
        // the QuickBlox login is built from the e-mail's local part and the first two domain parts
        String[] emailParts = email.split("@");
        String[] urlParts = emailParts[1].split("\\.");

        // For example, a local part of ann with the domain mail.example.org gives annmailexample.
        // Any domain parts after the second are dropped.
        final String login = emailParts[0] + urlParts[0] + urlParts[1];
        final String qbPassword = "password";

        Logger.logInfo("****** Sign up QB");
        Logger.logInfo("Test: " + login);

        final QBUser qbUser = new QBUser(login, qbPassword);
        // The QuickBlox user also carries the full email address.
        qbUser.setEmail(this.email);

        QBUsers.signUp(qbUser).performAsync(new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser user, Bundle args) {
                Logger.logInfo("signUpQBForFacebook onSuccess");
                hideProgress();

                // Signs in with the email and password just registered. On success the user is
                // saved through LoginActivity.saveUser, MainActivity starts and this activity
                // finishes.
                auth.signInWithEmailAndPassword(email, SignUpActivity.this.password).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        Log.d("CAR_ALARM", "LoginActivity onSuccess() called with: authResult = [" + authResult + "]");
                        FirebaseUser user = authResult.getUser();
                        Preferences.setUserPassword(SignUpActivity.this.password);
                        LoginActivity.saveUser(user);
                        hideProgress();
                        startActivity(MainActivity.getStartIntent(SignUpActivity.this));
                        SignUpActivity.this.finish();
                    }
                });

            }

            @Override
            public void onError(QBResponseException e) {
                Logger.logInfo("signUp onError:" + e.toString());
                Toast.makeText(SignUpActivity.this, "signUp onError:" + e.toString(), Toast.LENGTH_SHORT).show();
                hideProgress();
                // Same rollback as a failed session.
                undoSignUp();
            }
        });
    }
}
