package mitaza.pro.caralarm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.quickblox.auth.QBAuth;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.InMemoryServer;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import mitaza.pro.caralarm.activity.ChangePasswordActivity;
import mitaza.pro.caralarm.activity.EditProfileActivity;
import mitaza.pro.caralarm.activity.LoginActivity;
import mitaza.pro.caralarm.activity.MainActivity;
import mitaza.pro.caralarm.activity.ResetPasswordActivity;
import mitaza.pro.caralarm.activity.SignUpActivity;
import mitaza.pro.caralarm.activity.WelcomeScreenActivity;
import mitaza.pro.caralarm.model.UserModel;
import mitaza.pro.caralarm.util.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 7: app start, sign in, welcome screens, sign up, reset and change password, edit profile and log out. */
public class AccountJobsTest extends StandInTestCase {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MainActivity.displayMode = MainActivity.MainScreen.STANDARD;
    }

    // ---- helpers: seed the stand-ins, drive the screens ----

    /** An account in the auth stand-in with its users record; signed out unless asked. */
    static String account(String email, String password, String name, String phone, boolean signedIn) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        idle();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Map<String, Object> record = new HashMap<>();
        record.put("userId", user.getUid());
        record.put("email", email);
        record.put("userName", name);
        record.put("phoneNumber", phone);
        FirebaseDatabase.getInstance().getReference("users").child(user.getUid()).setValue(record);
        if (signedIn) {
            Preferences.setUserPassword(password); // as sign-in stores it
        } else {
            FirebaseAuth.getInstance().signOut();
        }
        idle();
        return user.getUid();
    }

    /** The QuickBlox user sign-up makes for this e-mail (the app's QuickBlox password is "password"). */
    static void quickBloxUser(String login, String email) {
        QBAuth.createSession().performAsync(new Nothing<com.quickblox.auth.model.QBSession>());
        QBUser user = new QBUser(login, "password");
        user.setEmail(email);
        QBUsers.signUp(user).performAsync(new Nothing<QBUser>());
        idle();
    }

    static class Nothing<T> implements QBEntityCallback<T> {
        T result;

        @Override
        public void onSuccess(T t, Bundle bundle) {
            result = t;
        }

        @Override
        public void onError(QBResponseException e) {
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String dialogMessage(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return ((TextView) dialog.getDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    static void dialogOk(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        idle();
    }

    private LoginActivity startLogin() {
        return start(LoginActivity.class, LoginActivity.createIntent(app));
    }

    // ---- 1 and 2: app start and sign in ----

    @Test
    public void appStartOpensSignInAndTheFirstRunShowsWelcomeWithLogIn() {
        Preferences.setNotificationsCount(3);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoginActivity login = start(LoginActivity.class, launcher);

        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals(0, Preferences.getNotificationsCount());
        assertTrue(login.findViewById(R.id.btn_login).isShown());
        Intent welcome = nextStarted(login);
        assertEquals(WelcomeScreenActivity.class.getName(), welcome.getComponent().getClassName());
        WelcomeScreenActivity screens = start(WelcomeScreenActivity.class, welcome);
        assertEquals("Log in", ((Button) screens.findViewById(R.id.done)).getText().toString());

        // the second start shows the sign-in screen alone
        assertNull(nextStarted(startLogin()));
    }

    @Test
    public void signInOpensMainScreenAndKeepsTheStoredNameAndPhone() {
        Preferences.setFirstRun(false);
        String uid = account("ann@example.com", "secret1", "Ann", "+15550001", false);
        LoginActivity login = startLogin();

        type(login, R.id.et_email, "ann@example.com");
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);

        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        UserModel record = read("users/" + uid, UserModel.class);
        assertEquals("ann@example.com", record.getEmail());
        assertEquals(uid, record.getUserId());
        assertEquals("Ann", record.getUserName());
        assertEquals("+15550001", record.getPhoneNumber());
        assertEquals("secret1", Preferences.getUserPassword());
    }

    @Test
    public void signInReportsEmptyFieldsAndFailures() {
        Preferences.setFirstRun(false);
        account("ann@example.com", "secret1", "Ann", "", false);
        LoginActivity login = startLogin();

        click(login, R.id.btn_login);
        assertEquals(app.getString(R.string.please_enter_email), toast());

        type(login, R.id.et_email, "ann@example.com");
        click(login, R.id.btn_login);
        assertEquals(app.getString(R.string.please_enter_password), toast());

        type(login, R.id.et_password, "wrong-one");
        click(login, R.id.btn_login);
        assertTrue(toast(), toast().startsWith(app.getString(R.string.login_failed) + "\n"));

        type(login, R.id.et_email, "ann.example.com");
        click(login, R.id.btn_login);
        assertEquals(app.getString(R.string.msg_incorrect_email), toast());

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(nextStarted(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void aSignedInUserGoesStraightToTheMainScreen() {
        account("ann@example.com", "secret1", "Ann", "", true);
        LoginActivity login = startLogin();

        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertNull(nextStarted(login)); // no welcome screens for a signed-in user
    }

    @Test
    public void signInLinksOpenSignUpAndResetPassword() {
        Preferences.setFirstRun(false);
        LoginActivity login = startLogin();
        click(login, R.id.tv_sign_up);
        assertEquals(SignUpActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        click(login, R.id.tv_reset_password);
        assertEquals(ResetPasswordActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    // ---- 3: welcome screens ----

    @Test
    public void welcomeScreensPageOnAndCloseWithSkipOrDone() {
        WelcomeScreenActivity screens = start(WelcomeScreenActivity.class, WelcomeScreenActivity.createIntent(app, false));
        ViewPager pager = (ViewPager) screens.findViewById(R.id.pager);
        View skip = screens.findViewById(R.id.btn_skip);
        Button done = (Button) screens.findViewById(R.id.done);

        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Close", done.getText().toString());
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(View.GONE, done.getVisibility());

        pager.setCurrentItem(4);
        idle();
        assertEquals(View.GONE, skip.getVisibility());
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(5, ((android.view.ViewGroup) screens.findViewById(R.id.circles)).getChildCount());
        done.performClick();
        assertTrue(screens.isFinishing());

        WelcomeScreenActivity again = start(WelcomeScreenActivity.class, WelcomeScreenActivity.createIntent(app, true));
        again.findViewById(R.id.btn_skip).performClick();
        assertTrue(again.isFinishing());

        // paging past the last help page closes the screens too
        WelcomeScreenActivity third = start(WelcomeScreenActivity.class, WelcomeScreenActivity.createIntent(app, true));
        ((ViewPager) third.findViewById(R.id.pager)).setCurrentItem(5);
        idle();
        assertTrue(third.isFinishing());
    }

    // ---- 4: sign up ----

    @Test
    public void signUpRecordsTheUserMakesTheQuickBloxUserAndOpensMainScreen() {
        Preferences.setFirstRun(false);
        LoginActivity login = startLogin();
        click(login, R.id.tv_sign_up);
        SignUpActivity signUp = start(SignUpActivity.class, nextStarted(login));

        type(signUp, R.id.et_username, "Ann");
        type(signUp, R.id.et_email, "ann@example.com");
        type(signUp, R.id.et_password, "secret1");
        click(signUp, R.id.btn_sign_up);

        assertEquals(MainActivity.class.getName(), nextStarted(signUp).getComponent().getClassName());
        assertTrue(signUp.isFinishing());
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("ann@example.com", user.getEmail());
        assertEquals("Ann", user.getDisplayName());
        UserModel record = read("users/" + user.getUid(), UserModel.class);
        assertEquals("Ann", record.getUserName());
        assertEquals("ann@example.com", record.getEmail());
        assertEquals(user.getUid(), record.getUserId());

        Nothing<QBUser> qbUser = new Nothing<>();
        QBUsers.signInByEmail("ann@example.com", "password").performAsync(qbUser);
        idle();
        assertEquals("annexamplecom", qbUser.result.getLogin());
    }

    @Test
    public void signUpValidatesItsFields() {
        SignUpActivity signUp = start(SignUpActivity.class, new Intent(app, SignUpActivity.class));

        click(signUp, R.id.btn_sign_up);
        assertEquals(app.getString(R.string.please_enter_name), toast());
        type(signUp, R.id.et_username, "Ann");
        click(signUp, R.id.btn_sign_up);
        assertEquals(app.getString(R.string.please_enter_email), toast());
        type(signUp, R.id.et_email, "ann@example.com");
        click(signUp, R.id.btn_sign_up);
        assertEquals(app.getString(R.string.please_enter_password), toast());
        type(signUp, R.id.et_password, "12345");
        click(signUp, R.id.btn_sign_up);
        assertEquals(app.getString(R.string.msg_limit_characters), toast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // a taken address fails with the server's reason
        account("bob@example.com", "secret1", "Bob", "", false);
        type(signUp, R.id.et_email, "bob@example.com");
        type(signUp, R.id.et_password, "secret2");
        click(signUp, R.id.btn_sign_up);
        assertTrue(toast(), toast().startsWith(app.getString(R.string.registration_failed) + "\n"));
        assertNull(nextStarted(signUp));
    }

    // ---- 5: reset password ----

    @Test
    public void resetPasswordChecksTheAddressAndRecordsTheMail() {
        account("ann@example.com", "secret1", "Ann", "", false);
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, new Intent(app, ResetPasswordActivity.class));

        click(reset, R.id.btn_reset);
        assertEquals(app.getString(R.string.please_enter_email), toast());
        type(reset, R.id.et_email, "ann.example.com");
        click(reset, R.id.btn_reset);
        assertEquals(app.getString(R.string.not_valid_email), toast());
        type(reset, R.id.et_email, "nobody@example.com");
        click(reset, R.id.btn_reset);
        assertTrue(toast(), toast().startsWith("There is no user record"));
        assertTrue(FirebaseAuth.getSentPasswordResetEmails().isEmpty());
        assertFalse(reset.isFinishing());

        type(reset, R.id.et_email, "ann@example.com");
        click(reset, R.id.btn_reset);
        assertEquals(app.getString(R.string.msg_new_password_was_sent_to_email), toast());
        assertEquals("[ann@example.com]", FirebaseAuth.getSentPasswordResetEmails().toString());
        assertTrue(reset.isFinishing());
    }

    // ---- 6: change password ----

    @Test
    public void changePasswordChecksItsFieldsAndTheOldPassword() {
        account("ann@example.com", "secret1", "Ann", "", true);
        EditProfileActivity profile = start(EditProfileActivity.class, EditProfileActivity.createIntent(app));
        click(profile, R.id.btn_change_password);
        ChangePasswordActivity change = start(ChangePasswordActivity.class, nextStarted(profile));

        click(change, R.id.btn_save);
        assertEquals(app.getString(R.string.please_enter_old_password), toast());
        type(change, R.id.et_old_password, "secret1");
        click(change, R.id.btn_save);
        assertEquals(app.getString(R.string.please_enter_new_password), toast());
        type(change, R.id.et_new_password, "12345");
        click(change, R.id.btn_save);
        assertEquals(app.getString(R.string.msg_limit_characters), dialogMessage(change, "change_password_dialog"));
        dialogOk(change, "change_password_dialog");
        type(change, R.id.et_new_password, "secret1");
        click(change, R.id.btn_save);
        assertEquals(app.getString(R.string.msg_passwords_should_not_be_match), toast());

        type(change, R.id.et_old_password, "not-mine");
        type(change, R.id.et_new_password, "secret2");
        click(change, R.id.btn_save);
        assertEquals(app.getString(R.string.passwords_not_match), dialogMessage(change, "change_password_dialog"));
        dialogOk(change, "change_password_dialog");
        assertFalse(change.isFinishing());

        type(change, R.id.et_old_password, "secret1");
        click(change, R.id.btn_save);
        assertEquals(app.getString(R.string.passwords_change_success), dialogMessage(change, "change_password_dialog"));
        assertEquals("secret2", Preferences.getUserPassword());
        dialogOk(change, "change_password_dialog");
        assertTrue(change.isFinishing());

        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret2");
        idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    // ---- 7: edit profile and log out ----

    @Test
    public void editProfileEnablesSaveOnAChangeAndSavesNameAndPhone() {
        String uid = account("ann@example.com", "secret1", "Ann", "+15550001", true);
        EditProfileActivity profile = start(EditProfileActivity.class, EditProfileActivity.createIntent(app));
        View save = profile.findViewById(R.id.btn_save);

        assertEquals("Ann", ((EditText) profile.findViewById(R.id.et_username)).getText().toString());
        assertEquals("+15550001", ((EditText) profile.findViewById(R.id.et_phone_number)).getText().toString());
        assertFalse(save.isEnabled());
        type(profile, R.id.et_username, "Ann B");
        assertTrue(save.isEnabled());
        type(profile, R.id.et_username, "Ann");
        assertFalse(save.isEnabled());

        type(profile, R.id.et_username, "Ann B");
        type(profile, R.id.et_phone_number, "+15550002");
        click(profile, R.id.btn_save);

        assertEquals("Ann B", read("users/" + uid + "/userName", String.class));
        assertEquals("+15550002", read("users/" + uid + "/phoneNumber", String.class));
        assertEquals("Ann B", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertEquals("+15550002", Preferences.getUserPhone());
        assertFalse(save.isEnabled());
    }

    @Test
    public void logOutRemovesThisPhonesPushSubscriptionAndReturnsToSignIn() {
        account("ann@example.com", "secret1", "Ann", "", true);
        quickBloxUser("annexamplecom", "ann@example.com");
        MainActivity main = start(MainActivity.class, MainActivity.getStartIntent(app));
        assertEquals(1, InMemoryServer.getAllSubscriptions().size()); // the main screen subscribed this phone

        main.findViewById(R.id.btn_edit_profile).performClick();
        EditProfileActivity profile = start(EditProfileActivity.class, nextStarted(main));
        shadowOf(profile).clickMenuItem(R.id.menu_logout);
        idle();
        assertEquals(app.getString(R.string.msg_warning_logout), dialogMessage(profile, "logout_dialog"));
        dialogOk(profile, "logout_dialog");

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(InMemoryServer.getAllSubscriptions().isEmpty());
        Intent next = nextStarted(profile);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(profile.isFinishing());
        assertNull(Preferences.getSelectedCar());
    }
}
