/*
 * Changes the signed-in user's Firebase password. The save button checks connectivity and
 * validates both fields. It then reauthenticates with the account email and the old password
 * before calling updatePassword with the new one. On success the new password is also written to
 * Preferences, and a dialog appears whose button closes the screen. A failed reauthentication
 * shows a mismatch dialog and keeps the screen open, while a failed update shows the error text in
 * a toast. The progress indicator covers the network steps and is hidden on each completion path.
 */
package mitaza.pro.caralarm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.dialogs.MessageDialogFragment;
import mitaza.pro.caralarm.util.ConnectionChecker;
import mitaza.pro.caralarm.util.Logger;
import mitaza.pro.caralarm.util.Preferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class ChangePasswordActivity extends PhoneBaseActivity implements View.OnClickListener{
    /**
     * Builds the Intent that opens this screen; it carries no extras.
     */
    public static Intent createIntent(Context ctx){
        return new Intent(ctx, ChangePasswordActivity.class);
    }

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private Button saveButton;

    /**
     * Shows a one-button message dialog with an empty title. When finish is true, pressing the
     * button closes the activity before dismissing the dialog. The negative callback does nothing.
     */
    private void showDialog(String message, final boolean finish) {
        MessageDialogFragment.newInstance("", message, "flag_only_positive",
                                          new MessageDialogFragment.Callback() {
            @Override
            public void onPositive(MessageDialogFragment dialog) {
                if(finish) finish();
                dialog.dismiss();
            }

            @Override
            public void onNegative(MessageDialogFragment dialog) {

            }
        }).show(getSupportFragmentManager(), "change_password_dialog");
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        // tint the toolbar's navigation button
        for(int i = 0; i < toolbar.getChildCount(); ++i){
            View v = toolbar.getChildAt(i);
            if(v instanceof ImageButton){
                int color;
                // API 23 added the theme-aware getColor overload; older versions fall back to the
                // single-argument form.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    color = getResources().getColor(R.color.jasmine, null);
                }else{
                    color = getResources().getColor(R.color.jasmine);
                }
                ((ImageButton) v).getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            }
        }
    }

    /**
     * Runs the checks in order and stops at the first failure, each with its own message. The old
     * password must not be empty, the new password must not be empty, the new password must be at
     * least 6 characters, and the two must differ. For example, old "secret1" with new "abc" fails
     * the length step and shows the dialog. Old "secret1" with new "secret1" passes the length
     * step but fails the equality step with a toast.
     */
    private boolean validateInput() {
        boolean result = false;
        String oldPassword = oldPasswordInput.getText().toString();
        if (oldPassword.isEmpty()) {
            Toast.makeText(this, R.string.please_enter_old_password, Toast.LENGTH_LONG).show();
        } else {
            String newPassword = newPasswordInput.getText().toString();
            if (newPassword.isEmpty()) {
                Toast.makeText(this, R.string.please_enter_new_password, Toast.LENGTH_LONG).show();
            } else {
                if(newPassword.length() < 6){
                    showDialog(getString(R.string.msg_limit_characters), false);
                }else{
                    if (oldPassword.equals(newPassword)) {
                        Toast.makeText(this,
                                       R.string.msg_passwords_should_not_be_match,
                                       Toast.LENGTH_LONG).show();
                    } else {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Repeats the connectivity check made in onClick, so calling it while offline silently does
     * nothing.
     */
    private void changePassword(){
        if (ConnectionChecker.isConnected(this)) {
            showProgress(getString(R.string.loading), false);
            final String oldPassword = oldPasswordInput.getText().toString();
            final String newPassword = newPasswordInput.getText().toString();
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // Firebase requires a recent sign-in before updatePassword, so the old password is
            // turned into an email credential and the user is reauthenticated first. A wrong old
            // password therefore surfaces here, not at the update.
            AuthCredential credential = EmailAuthProvider
            .getCredential(user.getEmail(), oldPassword);
            user.reauthenticate(credential)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Logger.logInfo("User re-authenticated.");
                        if (task.isSuccessful()) {
                            // Nested inside the reauthentication callback, so the update runs only
                            // after reauthentication succeeds.
                            FirebaseAuth.getInstance().getCurrentUser().updatePassword(newPassword)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> task) {
                                                hideProgress();
                                                if(task.isSuccessful()){
                                                    // Keeps the locally stored password in step with the
                                                    // account after a successful change.
                                                    Preferences.setUserPassword(newPassword);
                                                    Log.d("CAR_ALARM", "chang ePassword SUCCESS");
                                                    showDialog(getString(R.string
                                                                             .passwords_change_success),
                                                               true);
                                                }else{
                                                    // When the task carries no exception, nothing is
                                                    // shown beyond the hidden progress, and the user
                                                    // stays on the screen.
                                                    if(task.getException() != null){
                                                        Logger.logInfo(task.getException().getMessage());
                                                        Toast.makeText(ChangePasswordActivity
                                                                           .this,
                                                                       task.getException().getMessage(),
                                                                       Toast.LENGTH_SHORT)
                                                             .show();
                                                    }
                                                }

                                            }
                                        });
                        }else{
                            Logger.logInfo(task.getException().getMessage());
                            // Every reauthentication failure is reported with the same
                            // not-matching message and leaves the screen open for another try.
                            showDialog(getString(R.string.passwords_not_match), false);
                            hideProgress();
                        }
                    }
                });
        }
    }

    @Override
    protected void initViews() {
        setupToolbar();
        // Must run before setupListeners, which dereferences saveButton.
        oldPasswordInput = (EditText) findViewById(R.id.et_old_password);
        newPasswordInput = (EditText) findViewById(R.id.et_new_password);
        saveButton = (Button) findViewById(R.id.btn_save);
    }

    @Override
    protected void setupListeners() {
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_save:
                // Offline taps are ignored without a message, so validation feedback appears only
                // when connected.
                if(ConnectionChecker.isConnected(this)) {
                    if (validateInput()) {
                        changePassword();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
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
