/*
 * A password-reset screen: the user enters an email address, and on a tap of the reset button it
 * is checked locally and then passed to FirebaseAuth to send a reset email. A progress indicator
 * covers the request. On success a toast confirms and the screen closes; on failure the error
 * message is shown and the user can try again.
 */
package mitaza.pro.caralarm.activity;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.util.ConnectionChecker;
import mitaza.pro.caralarm.util.Logger;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

public class ResetPasswordActivity extends PhoneBaseActivity implements View.OnClickListener{

    private EditText emailField;

    private Button resetButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows an up arrow and tints every ImageButton in the toolbar, which includes that arrow,
     * with the jasmine colour using MULTIPLY. getColor takes a theme argument from API 23 (M) on
     * and uses the older overload below that.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.reset_password);
        getSupportActionBar().setTitle("");

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);

            if (view instanceof ImageButton) {
                ((ImageButton) view).getDrawable().setColorFilter(
                        new PorterDuffColorFilter(
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                        ? getResources().getColor(R.color.jasmine, null)
                                        : getResources().getColor(R.color.jasmine),
                                PorterDuff.Mode.MULTIPLY));
            }
        }
    }

    /**
     * The up arrow closes the screen instead of navigating to a parent activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void initViews() {
        // The toolbar is set up here so it is ready before the fields are looked up.
        setupToolbar();

        emailField = (EditText) findViewById(R.id.et_email);
        resetButton = (Button) findViewById(R.id.btn_reset);
    }

    @Override
    protected void setupListeners() {
        resetButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset:
                if (validateEmail()) {
                    sendResetEmail();
                }
                break;
        }
    }

    /**
     * Checks emptiness before the address pattern, so the user sees exactly one toast naming the
     * first problem. For example, "a@b" shows the invalid-address message.
     */
    private boolean validateEmail() {
        boolean isValid = true;
        if (emailField.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.please_enter_email, Toast.LENGTH_LONG).show();
            isValid = false;
        } else if (!Patterns.EMAIL_ADDRESS.
                matcher(emailField.getText().toString()).matches()) {
            Toast.makeText(this, R.string.not_valid_email, Toast.LENGTH_LONG).show();
            isValid = false;
        }
        return isValid;
    }

    private void sendResetEmail() {
        // Without a connection no request is made.
        if (ConnectionChecker.isConnected(this)) {
            showProgress(getString(R.string.loading), false);
            FirebaseAuth.getInstance().sendPasswordResetEmail(emailField.getText().toString())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            hideProgress();
                            if (task.isSuccessful()) {
                                Logger.logInfo("resetPassword SUCCESS");
                                Toast.makeText(ResetPasswordActivity.this,
                                        R.string.msg_new_password_was_sent_to_email, Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                // The Firebase exception's message is shown as is, and the screen
                                // stays open for another attempt.
                                Toast.makeText(ResetPasswordActivity.this,
                                        task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }


}
