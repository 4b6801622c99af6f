/*
 * Lets a signed-in user edit their display name and phone number, start a password change or
 * reset, and log out. The displayed values come from a Firebase Realtime Database listener on
 * users/<uid> and from Preferences. Edits are compared against the stored values to enable the
 * save button. Saving writes each changed field on its own: the name goes to Firebase Auth, then
 * the database, then a re-authentication, and the phone number goes to the database and
 * Preferences. onCreate must set userRef before initViews attaches the listener, and initViews
 * must run before setupListeners, which reads the views it finds.
 */
package mitaza.pro.caralarm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.dialogs.MessageDialogFragment;
import mitaza.pro.caralarm.dialogs.ProfileFragment;
import mitaza.pro.caralarm.util.ConnectionChecker;
import mitaza.pro.caralarm.util.Logger;
import mitaza.pro.caralarm.util.Preferences;
import mitaza.pro.caralarm.util.PushSubscriptions;
import mitaza.pro.caralarm.util.StringUtils;
import mitaza.pro.caralarm.util.WearSync;
import mitaza.pro.caralarm.model.UserModel;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Screen controller for the profile form; it handles its three buttons itself through onClick, and
 * delegates the view setup steps to the base activity hooks initViews and setupListeners.
 */
public class EditProfileActivity extends PhoneBaseActivity implements View.OnClickListener {

    private EditText usernameField;
    private EditText phoneField;
    private ProgressBar progressBar;
    private Button changePasswordButton;
    private Button resetPasswordButton;
    private Button saveButton;

    /**
     * Points at the "users" node, set in onCreate; each child is keyed by a Firebase Auth uid and
     * holds userName and phoneNumber.
     */
    private DatabaseReference userRef;
    /**
     * Captured once in initViews so onStop can detach the listener from the same child it was
     * attached to.
     */
    private String userId;

    // data model
    private String userName = "";
    /**
     * Together with userName, holds the last value known to be stored; updateSaveButton compares
     * the text fields against these, so they must be updated only after a write succeeds.
     */
    private String phoneNumber = "";

    public static Intent createIntent(Context context) {
        return new Intent(context, EditProfileActivity.class);
    }

    /**
     * Asks Firebase Auth to email a reset link; on success a positive-only dialog is shown whose
     * confirm button logs the user out, and on failure the task's exception message is toasted.
     * Nothing happens when offline.
     */
    private void sendPasswordReset(final String email) {
        if (ConnectionChecker.isConnected(this)) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            auth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    hideProgress();
                    if (task.isSuccessful()) {
                        MessageDialogFragment.newInstance(
                                "",
                                "New password was sent to your email",
                                "flag_only_positive",
                                new MessageDialogFragment.Callback() {
                            @Override
                            public void onPositive(MessageDialogFragment dialog) {
                                logout();
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegative(MessageDialogFragment dialog) {
                                dialog.dismiss();
                            }
                        }).show(getSupportFragmentManager(), "ok_reset_dialog");
                    } else {
                        Toast.makeText(EditProfileActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Saves a new display name in three chained async steps: update the Auth profile, then write
     * users/<uid>/userName, then re-authenticate with the stored credential. The local userName
     * baseline and save button change only after re-authentication succeeds.
     */
    private void updateDisplayName(final String newDisplayName) {
        if (ConnectionChecker.isConnected(this)) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            final FirebaseUser user = auth.getCurrentUser();
            showProgress(getString(R.string.loading));
            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                    .setDisplayName(newDisplayName)
                    .build();
            // The database write and re-authentication run only inside this callback, so a failed
            // profile update leaves both untouched.
            user.updateProfile(profileUpdates)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            hideProgress();
                            if (task.isSuccessful()) {

                                // Fire-and-forget write with no listener; its outcome does not
                                // affect the steps below.
                                userRef.child(user.getUid()).child("userName").setValue(newDisplayName);

                                // Re-authenticate user
                                AuthCredential credential;
                                // The credential type follows how the user logged in: a stored
                                // Facebook token, or the account email plus the password kept in
                                // Preferences.
                                if (Preferences.isFacebookLogin()) {
                                    credential = FacebookAuthProvider
                                            .getCredential(Preferences.getFacebookToken());
                                } else {
                                    credential = EmailAuthProvider
                                            .getCredential(user.getEmail(), Preferences.getUserPassword());
                                }

                                user.reauthenticate(credential)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                Logger.logInfo("User re-authenticated.");
                                                if (task.isSuccessful()) {
                                                    usernameField.setSelection(usernameField.getText().length());
                                                    Toast.makeText(getApplicationContext(), R.string.msg_update_profile_success, Toast.LENGTH_SHORT).show();
                                                    // The baseline is set before updateSaveButton so
                                                    // that, with the field still showing the new name,
                                                    // both comparisons match and the button is disabled.
                                                    userName = newDisplayName;

                                                    updateSaveButton();
                                                } else {
                                                    String errMsg = task.getException().getMessage();
                                                    Logger.logInfo(errMsg);
                                                    Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                            } else {
                                String errMsg = task.getException().getMessage();
                                Logger.logInfo(errMsg);
                                Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }

    /**
     * Writes users/<uid>/phoneNumber and, on success, mirrors the value into Preferences and the
     * local baseline so the save button goes back to disabled.
     */
    private void updatePhoneNumber(final String newPhoneNumber) {
        if (ConnectionChecker.isConnected(this)) {
            showProgress("Updating", true);
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            userRef.child(currentUser.getUid()).child("phoneNumber")
                    .setValue(newPhoneNumber)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            hideProgress();
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            hideProgress();
                            if (task.isSuccessful()) {
                                phoneNumber = newPhoneNumber;
                                Preferences.setUserPhone(newPhoneNumber);
                                Toast.makeText(getApplicationContext(), R.string.msg_update_profile_success, Toast.LENGTH_SHORT).show();
                                updateSaveButton();
                            } else {
                                String errMsg = task.getException().getMessage();
                                Logger.logInfo(errMsg);
                                Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }

    /**
     * Installs the toolbar as the action bar with an up arrow and an empty title, then tints every
     * ImageButton child of the toolbar, which includes that arrow.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        for (int i = 0; i < toolbar.getChildCount(); ++i) {
            View view = toolbar.getChildAt(i);
            if (view instanceof ImageButton) {
                int color;
                // API 23 and later use the theme-aware getColor(id, theme) overload; older
                // versions use the single-argument one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    color = getResources().getColor(R.color.jasmine, null);
                } else {
                    color = getResources().getColor(R.color.jasmine);
                }
                ((ImageButton)view).getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            }
        }
    }

    private void openChangePassword() {
        startActivity(ChangePasswordActivity.createIntent(this));
    }

    /**
     * Confirms before sending a reset email to the current user's address; the dialog's positive
     * button calls sendPasswordReset, and an empty email only shows a toast.
     */
    private void resetPassword() {
        if (ConnectionChecker.isConnected(this)) {
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            final String email = currentUser.getEmail();
            if (TextUtils.isEmpty(email)) {
                Toast.makeText(this, R.string.empty_email, Toast.LENGTH_LONG).show();
            } else {
                String maskedEmail = email.charAt(0) + "***" + email.substring(email.indexOf('@'));

                MessageDialogFragment.newInstance("",
                        getString(R.string.msg_new_password_sent_to_email) + ": " + maskedEmail,
                        new MessageDialogFragment.Callback() {
                    @Override
                    public void onPositive(MessageDialogFragment dialog) {
                        sendPasswordReset(email);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MessageDialogFragment dialog) {
                        dialog.dismiss();
                    }
                }).show(getSupportFragmentManager(), "reset_dialog");
            }
        }
    }

    /**
     * Disabled only when both fields equal their stored baselines; a null baseline or any
     * difference in either field enables it. For example, with stored phone "123" and the field
     * showing "1234", the phone check fails and the button is enabled.
     */
    private void updateSaveButton() {
        if ((this.phoneNumber != null && phoneNumber.equals(phoneField.getText().toString()))
                && (userName != null && userName.equals(usernameField.getText().toString()))) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
        }
        // Re-applies the shared button style after the enabled state changes, so the button's look
        // follows that state.
        ProfileFragment.setButtonStyle(saveButton);
    }

    /**
     * Reads both fields and sends only what changed; name and phone are handled independently, so
     * a blank name shows a toast but a changed phone number is still saved.
     */
    private void saveProfile() {
        String newDisplayName = usernameField.getText().toString();
        String newPhoneNumber = phoneField.getText().toString();

        if (ConnectionChecker.isConnected(this)) {
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            // With no signed-in user, the screen is replaced by the login screen and nothing is
            // saved.
            if (currentUser == null) {
                Toast.makeText(this, "You are sign out", Toast.LENGTH_LONG).show();
                startActivity(LoginActivity.createIntent(this));
                finish();
                return;
            }
            if (!StringUtils.isBlank(newDisplayName)) {
                String displayName = currentUser.getDisplayName();
                // Compares against the Auth profile's display name rather than the userName field,
                // so a name that matches Auth is not written again.
                if (displayName == null || !newDisplayName.equals(displayName)) {
                    updateDisplayName(newDisplayName);
                }
            } else {
                Toast.makeText(this, R.string.please_enter_name, Toast.LENGTH_LONG).show();
            }

            // Blank or whitespace-only input is saved as "", e.g. "   " against a stored "" causes
            // no write.
            if (StringUtils.isBlank(newPhoneNumber)) {
                newPhoneNumber = "";
            }
            if (this.phoneNumber == null || !this.phoneNumber.equals(newPhoneNumber)) {
                updatePhoneNumber(newPhoneNumber);
            }
        }
    }

    /**
     * Guards logout behind a confirmation dialog; only the positive button calls logout.
     */
    private void confirmLogout() {
        MessageDialogFragment.newInstance("",
                getString(R.string.msg_warning_logout),
                new MessageDialogFragment.Callback() {
            @Override
            public void onPositive(MessageDialogFragment dialog) {
                logout();
                dialog.dismiss();
            }

            @Override
            public void onNegative(MessageDialogFragment dialog) {
                dialog.dismiss();
            }
        }).show(getSupportFragmentManager(), "logout_dialog");
    }

    /**
     * Does nothing offline. Otherwise it notifies the wearable, clears the Facebook login state
     * and selected car from Preferences, signs out of Firebase, then unsubscribes from push
     * notifications through goToLogin.
     */
    private void logout() {
        Logger.logInfo("logoutFirebase");

        if (ConnectionChecker.isConnected(this)) {
            new WearSync(this).sendLogoutToWear();

            Preferences.setFacebookToken(null);
            Preferences.setFacebookLogin(false);
            Preferences.setSelectedCar(null);

            showProgress("Logout");

            FirebaseAuth.getInstance().signOut();

            goToLogin();
        }
    }

    private void goToLogin() {
        PushSubscriptions.unsubscribeFromPushNotifications(this);
    }

    /**
     * Finds the views and attaches userValueListener to users/<uid>. It expects a signed-in user
     * and a userRef already set by onCreate.
     */
    @Override
    protected void initViews() {
        setupToolbar();

        usernameField = (EditText) findViewById(R.id.et_username);
        phoneField = (EditText) findViewById(R.id.et_phone_number);
        progressBar = (ProgressBar) findViewById(R.id.pb_phone_number);
        changePasswordButton = (Button) findViewById(R.id.btn_change_password);
        resetPasswordButton = (Button) findViewById(R.id.btn_reset_password);
        saveButton = (Button) findViewById(R.id.btn_save);

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        userId = currentUser.getUid();
        userRef.child(userId).addValueEventListener(userValueListener);
    }

    /**
     * Wires the form: both fields start non-focusable so the keyboard does not open on entry,
     * every text change re-evaluates the save button, and the fields are prefilled from the Auth
     * display name and the cached phone.
     */
    @Override
    protected void setupListeners() {
        // Runs before the watchers and prefill, using the baselines onCreate set.
        updateSaveButton();
        usernameField.setFocusable(false);
        usernameField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                usernameField.setFocusableInTouchMode(true);
                usernameField.setSelection(usernameField.getText().length());
                // Returning false lets the touch continue to the EditText's own handling, so the
                // same tap that enables focus also focuses it and shows the keyboard.
                return false;
            }
        });

        phoneField.setFocusable(false);
        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSaveButton();
            }
        });
        usernameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSaveButton();
            }
        });
        phoneField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                phoneField.setFocusableInTouchMode(true);
                phoneField.setSelection(phoneField.getText().length());
                return false;
            }
        });

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        progressBar.setVisibility(View.GONE);
        if (currentUser != null) {
            String displayName = currentUser.getDisplayName();
            // The baseline userName stays "" when Auth has no name, so any text typed in enables
            // saving.
            if (displayName != null && !displayName.isEmpty()) {
                usernameField.setText(displayName);
                this.userName = displayName;
            }
            // Baseline and field are both set from Preferences, so the watcher fired by setText
            // sees them equal.
            this.phoneNumber = Preferences.getUserPhone();
            phoneField.setText(Preferences.getUserPhone());
        }

        // Facebook accounts have no Firebase password, so both password buttons are hidden.
        if (Preferences.isFacebookLogin()) {
            changePasswordButton.setVisibility(View.GONE);
            resetPasswordButton.setVisibility(View.GONE);
        }

        changePasswordButton.setOnClickListener(this);
        resetPasswordButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * Routes the three button ids registered in setupListeners; other views are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_password:

                openChangePassword();

                break;
            case R.id.btn_reset_password:

                resetPassword();

                break;

            case R.id.btn_save:

                saveProfile();

                break;
        }
    }

    // data changed listeners
    private ValueEventListener userValueListener = new ValueEventListener() {
        // Runs on attach and on every later change to users/<uid>. A missing node maps to null and
        // leaves the form as it is.
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Logger.logDebug("mUserValueEventListener onDataChange");
            UserModel user = dataSnapshot.getValue(UserModel.class);
            if (user != null) {
                // Baselines are assigned before setText so the TextWatchers, which fire on each
                // setText, see field and baseline equal and disable the save button.
                phoneNumber = user.getPhoneNumber();
                userName = user.getUserName();

                phoneField.setText(phoneNumber);
                usernameField.setText(userName);
                // The cursor is moved to the end only when the field has non-blank text.
                if (!StringUtils.isBlank(usernameField.getText().toString())) {
                    usernameField.setSelection(usernameField.getText().length());
                }
                if (!StringUtils.isBlank(phoneField.getText().toString())) {
                    phoneField.setSelection(phoneField.getText().length());
                }
                // Caches the server value so the next launch's onCreate and setupListeners start
                // from it.
                Preferences.setUserPhone(phoneNumber);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d("CAR_ALARM", "onCancelled");
        }
    };

    // Activity base methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // userRef must be created here because initViews dereferences it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        userRef = FirebaseDatabase.getInstance().getReference("users");
        // Seeds the phone baseline from the local cache until the database listener delivers the
        // stored value.
        phoneNumber = Preferences.getUserPhone();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_profile_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up navigation closes the screen, the logout item asks for confirmation, and any other item
     * goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_logout:

                confirmLogout();

                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-applied on each resume so the keyboard stays hidden when returning to the screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Detaches the listener that initViews attached, so database changes stop updating this
     * screen's views after it is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The id read at start, as the user may have logged out since.
        userRef.child(userId).removeEventListener(userValueListener);
    }
}
