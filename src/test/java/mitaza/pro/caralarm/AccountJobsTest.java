/*
 * Drives the account screens end to end: app launch with the first-run welcome screens, sign-in,
 * sign-up, password reset and change, profile editing and log-out. The account and quickBloxUser
 * helpers seed Firebase auth, the users records and the QuickBlox in-memory server before a screen
 * starts. Each test then starts an activity, types into and clicks its views, and checks toasts,
 * dialogs, the next started activity, stored records and Preferences. idle() runs after each
 * asynchronous call so its callbacks have fired before results are read.
 */
package mitaza.pro.caralarm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.quickblox.auth.QBAuth;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.InMemoryServer;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.junit.Before;
import org.junit.Test;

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
public class AccountJobsTest extends CarJobTestCase {

    @Before
    public void setUp() {
        // displayMode is static, so a value left by an earlier test would carry into these tests;
        // the car screen's arm switch sets it to SHOW_WATCHDOG.
        MainActivity.displayMode = MainActivity.MainScreen.STANDARD;
    }

    // ---- helpers: seed the stand-ins ----

    /** An account in the auth stand-in with its users record; signed out unless asked. */
    static String account(String email, String password, String name, String phone, boolean signedIn) {
        // getCurrentUser is read right after creation, so this relies on creating the account also
        // signing it in. idle() lets the queued creation finish before the uid is read.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        idle();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The record holds the four fields that UserModel is read back with. Most tests pass ""
        // for the phone.
        Map<String, Object> record = new HashMap<>();
        record.put("userId", user.getUid());
        record.put("email", email);
        record.put("userName", name);
        record.put("phoneNumber", phone);
        set("users/" + user.getUid(), record);
        // Signed-in accounts keep the Firebase session, so LoginActivity skips its form.
        // Signed-out ones end it, so the form shows.
        if (signedIn) {
            Preferences.setUserPassword(password); // as sign-in stores it
        } else {
            FirebaseAuth.getInstance().signOut();
        }
        idle();
        // The uid lets tests address users/<uid> and seed cars owned by the account.
        return user.getUid();
    }

    /** The QuickBlox user sign-up makes for this e-mail (the app's QuickBlox password is "password"). */
    static void quickBloxUser(String login, String email) {
        // The session is created before sign-up, and both complete at idle(). Nothing drops
        // errors, so a seed that fails only shows up in later assertions.
        QBAuth.createSession().performAsync(new Nothing<com.quickblox.auth.model.QBSession>());
        QBUser user = new QBUser(login, "password");
        user.setEmail(email);
        QBUsers.signUp(user).performAsync(new Nothing<QBUser>());
        idle();
    }

    /**
     * This callback keeps the last successful result and ignores errors, so result stays null
     * after a failure. Read it only after idle().
     */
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

    /**
     * This uses the intent the app builds for sign-in, not the launcher intent that the first test
     * resolves.
     */
    private LoginActivity startLogin() {
        return start(LoginActivity.class, LoginActivity.createIntent(app()));
    }

    // ---- 1 and 2: app start and sign in ----

    @Test
    public void appStartOpensSignInAndTheFirstRunShowsWelcomeWithLogIn() {
        // A nonzero count is stored first, so the check below shows that opening the app resets it
        // to 0.
        Preferences.setNotificationsCount(3);
        // The launcher intent comes from the package manager, so the first assertion also proves
        // LoginActivity is the launcher entry point.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        LoginActivity login = start(LoginActivity.class, launcher);

        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals(0, Preferences.getNotificationsCount());
        assertTrue(login.findViewById(R.id.btn_login).isShown());
        // On a first run the sign-in screen starts the welcome screens itself. Opened this way,
        // their last button reads "Log in" rather than the "Close" seen in the welcome test.
        Intent welcome = nextStartedActivity();
        assertEquals(WelcomeScreenActivity.class.getName(), welcome.getComponent().getClassName());
        WelcomeScreenActivity screens = start(WelcomeScreenActivity.class, welcome);
        assertEquals("Log in", text(screens, R.id.done));

        // the second start shows the sign-in screen alone
        startLogin();
        assertNull(nextStartedActivity());
    }

    @Test
    public void signInOpensMainScreenAndKeepsTheStoredNameAndPhone() {
        // Turning first run off keeps the welcome screens from being queued, so the next started
        // activity is MainActivity.
        Preferences.setFirstRun(false);
        String uid = account("ann@example.com", "secret1", "Ann", "+15550001", false);
        set("users/" + uid + "/userId", null); // the record holds name and phone: sign-in adds id and e-mail
        set("users/" + uid + "/email", null);
        LoginActivity login = startLogin();

        type(login, R.id.et_email, "ann@example.com");
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);

        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        // userId and email were cleared above, so finding them proves sign-in wrote them. Name and
        // phone surviving shows that sign-in updates fields rather than replacing the record.
        UserModel record = read("users/" + uid, UserModel.class);
        assertEquals("ann@example.com", record.getEmail());
        assertEquals(uid, record.getUserId());
        assertEquals("Ann", record.getUserName());
        assertEquals("+15550001", record.getPhoneNumber());
        assertEquals("secret1", Preferences.getUserPassword());
    }

    @Test
    public void signInReportsEmptyFieldsAndFailuresAndLinksToSignUpAndResetPassword() {
        Preferences.setFirstRun(false);
        account("ann@example.com", "secret1", "Ann", "", false);
        LoginActivity login = startLogin();

        // Each click fixes one field, so every toast names the first rule still broken: empty
        // e-mail, empty password, a rejected password, then a malformed address.
        click(login, R.id.btn_login);
        assertEquals(string(R.string.please_enter_email), toast());

        type(login, R.id.et_email, "ann@example.com");
        click(login, R.id.btn_login);
        assertEquals(string(R.string.please_enter_password), toast());

        type(login, R.id.et_password, "wrong-one");
        click(login, R.id.btn_login);
        // The failure toast is the login_failed text, a newline and the server's message, so only
        // the prefix is compared. The toast is also passed as the assertion message so it shows on
        // failure.
        assertTrue(toast(), toast().startsWith(string(R.string.login_failed) + "\n"));

        type(login, R.id.et_email, "ann.example.com");
        click(login, R.id.btn_login);
        assertEquals(string(R.string.msg_incorrect_email), toast());

        // After all four failures nobody is signed in, nothing was started and the screen stays
        // open.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(nextStartedActivity());
        assertFalse(login.isFinishing());

        // Each link queues exactly one activity, read back in the order clicked.
        click(login, R.id.tv_sign_up);
        assertEquals(SignUpActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        click(login, R.id.tv_reset_password);
        assertEquals(ResetPasswordActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSignedInUserGoesStraightToTheMainScreen() {
        account("ann@example.com", "secret1", "Ann", "", true);
        LoginActivity login = startLogin();

        // With an open session, starting sign-in queues MainActivity at once and finishes. This
        // happens even though first run was never turned off here.
        Intent next = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertNull(nextStartedActivity()); // no welcome screens for a signed-in user
    }


    // ---- 3: welcome screens ----

    @Test
    public void welcomeScreensPageOnAndCloseWithSkipOrDone() {
        // With false, the done button reads "Close". The first-run path in the first test gave
        // "Log in".
        WelcomeScreenActivity screens = start(WelcomeScreenActivity.class, WelcomeScreenActivity.createIntent(app(), false));
        ViewPager pager = (ViewPager) screens.findViewById(R.id.pager);
        View skip = screens.findViewById(R.id.btn_skip);
        Button done = (Button) screens.findViewById(R.id.done);

        // The adapter has six pages but only five indicator circles. The sixth page is never shown
        // as help, because selecting it closes the screens.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Close", done.getText().toString());
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(View.GONE, done.getVisibility());

        pager.setCurrentItem(4);
        // idle() lets the page-change listener swap skip for done on the last help page, index 4.
        idle();
        assertEquals(View.GONE, skip.getVisibility());
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(5, ((android.view.ViewGroup) screens.findViewById(R.id.circles)).getChildCount());
        click(done);
        assertTrue(screens.isFinishing());

        WelcomeScreenActivity again = start(WelcomeScreenActivity.class, WelcomeScreenActivity.createIntent(app(), true));
        click(again, R.id.btn_skip);
        assertTrue(again.isFinishing());

        // paging past the last help page closes the screens too
        WelcomeScreenActivity third = start(WelcomeScreenActivity.class, WelcomeScreenActivity.createIntent(app(), true));
        ((ViewPager) third.findViewById(R.id.pager)).setCurrentItem(5);
        idle();
        assertTrue(third.isFinishing());
    }

    // ---- 4: sign up ----

    @Test
    public void signUpRecordsTheUserMakesTheQuickBloxUserAndOpensMainScreen() {
        // First run is turned off so no welcome screen is queued ahead of sign-up.
        Preferences.setFirstRun(false);
        LoginActivity login = startLogin();
        click(login, R.id.tv_sign_up);
        // Sign-up is started from the intent the sign-in link queued, just as the real flow opens
        // it.
        SignUpActivity signUp = start(SignUpActivity.class, nextStartedActivity());

        type(signUp, R.id.et_username, "Ann");
        type(signUp, R.id.et_email, "Ann@example.com");
        type(signUp, R.id.et_password, "secret1 "); // the account is made with the trimmed password
        click(signUp, R.id.btn_sign_up);

        Intent main = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(signUp.isFinishing());
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("ann@example.com", user.getEmail());
        assertEquals("Ann", user.getDisplayName());
        UserModel record = read("users/" + user.getUid(), UserModel.class);
        assertEquals("Ann", record.getUserName());
        assertEquals("ann@example.com", record.getEmail());
        assertEquals(user.getUid(), record.getUserId());

        Nothing<QBUser> qbUser = new Nothing<>();
        QBUsers.signInByEmail("Ann@example.com", "password").performAsync(qbUser);
        idle();
        assertEquals("Annexamplecom", qbUser.result.getLogin());
        // the main screen signs in to QuickBlox with the lower-cased address and subscribes this phone
        start(MainActivity.class, main);
        assertEquals(1, InMemoryServer.getAllSubscriptions().size());

        // saving the profile reauthenticates with the stored password
        EditProfileActivity profile = start(EditProfileActivity.class, EditProfileActivity.createIntent(app()));
        type(profile, R.id.et_username, "Ann B");
        click(profile, R.id.btn_save);
        assertEquals(string(R.string.msg_update_profile_success), toast());
        // Save disables itself again once the change is stored, which also shows the
        // reauthentication succeeded straight after sign-up.
        assertFalse(profile.findViewById(R.id.btn_save).isEnabled());
    }

    @Test
    public void signUpValidatesItsFields() {
        // A plain intent is enough, since validation does not depend on how the screen was opened.
        SignUpActivity signUp = start(SignUpActivity.class, new Intent(app(), SignUpActivity.class));

        // The checks run in order: name, e-mail, password, then length. Five characters ("12345")
        // are too few, while the seven of "secret2" pass.
        click(signUp, R.id.btn_sign_up);
        assertEquals(string(R.string.please_enter_name), toast());
        type(signUp, R.id.et_username, "Ann");
        click(signUp, R.id.btn_sign_up);
        assertEquals(string(R.string.please_enter_email), toast());
        type(signUp, R.id.et_email, "ann@example.com");
        click(signUp, R.id.btn_sign_up);
        assertEquals(string(R.string.please_enter_password), toast());
        type(signUp, R.id.et_password, "12345");
        click(signUp, R.id.btn_sign_up);
        assertEquals(string(R.string.msg_limit_characters), toast());
        // None of the rejected clicks created an account.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // a taken address fails with the server's reason
        account("bob@example.com", "secret1", "Bob", "", false);
        // The name "Ann" typed earlier is kept; only e-mail and password are replaced.
        type(signUp, R.id.et_email, "bob@example.com");
        type(signUp, R.id.et_password, "secret2");
        click(signUp, R.id.btn_sign_up);
        // Only the prefix is compared, because the server's reason follows after a newline.
        assertTrue(toast(), toast().startsWith(string(R.string.registration_failed) + "\n"));
        assertNull(nextStartedActivity());

        // a failed QuickBlox step takes the new account back, so the user can try again
        quickBloxUser("annexamplecom", "an@nexample.com");
        type(signUp, R.id.et_email, "ann@example.com");
        click(signUp, R.id.btn_sign_up);
        assertTrue(toast(), toast().startsWith("signUp onError"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // users still holds only bob's record, so the new account left no record behind.
        assertEquals(1, count("users"));
        // Clearing the QuickBlox server frees the login. The same click now succeeds, proving the
        // failed attempt left no Firebase account holding the address.
        InMemoryServer.reset();
        click(signUp, R.id.btn_sign_up);
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    // ---- 5: reset password ----

    @Test
    public void resetPasswordChecksTheAddressAndRecordsTheMail() {
        account("ann@example.com", "secret1", "Ann", "", false);
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, new Intent(app(), ResetPasswordActivity.class));

        // Empty, malformed and unknown addresses are each rejected before any reset mail is
        // recorded.
        click(reset, R.id.btn_reset);
        assertEquals(string(R.string.please_enter_email), toast());
        type(reset, R.id.et_email, "ann.example.com");
        click(reset, R.id.btn_reset);
        assertEquals(string(R.string.not_valid_email), toast());
        type(reset, R.id.et_email, "nobody@example.com");
        click(reset, R.id.btn_reset);
        // For an unknown address the toast shows the auth error's own message.
        assertTrue(toast(), toast().startsWith("There is no user record"));
        assertTrue(FirebaseAuth.getSentPasswordResetEmails().isEmpty());
        assertFalse(reset.isFinishing());

        type(reset, R.id.et_email, "ann@example.com");
        click(reset, R.id.btn_reset);
        assertEquals(string(R.string.msg_new_password_was_sent_to_email), toast());
        // The list's text shows exactly one mail, to the registered address. Only then does the
        // screen finish.
        assertEquals("[ann@example.com]", FirebaseAuth.getSentPasswordResetEmails().toString());
        assertTrue(reset.isFinishing());
    }

    // ---- 6: change password ----

    @Test
    public void changePasswordChecksItsFieldsAndTheOldPassword() {
        account("ann@example.com", "secret1", "Ann", "", true);
        EditProfileActivity profile = start(EditProfileActivity.class, EditProfileActivity.createIntent(app()));
        click(profile, R.id.btn_change_password);
        ChangePasswordActivity change = start(ChangePasswordActivity.class, nextStartedActivity());

        // The checks run in order: old password empty, new password empty, new password too short,
        // new equal to old. Only the length rule answers with a dialog, which must be dismissed
        // with btn_ok before the next click.
        click(change, R.id.btn_save);
        assertEquals(string(R.string.please_enter_old_password), toast());
        type(change, R.id.et_old_password, "secret1");
        click(change, R.id.btn_save);
        assertEquals(string(R.string.please_enter_new_password), toast());
        type(change, R.id.et_new_password, "12345");
        click(change, R.id.btn_save);
        assertEquals(string(R.string.msg_limit_characters), dialogText());
        clickDialog(R.id.btn_ok);
        type(change, R.id.et_new_password, "secret1");
        click(change, R.id.btn_save);
        assertEquals(string(R.string.msg_passwords_should_not_be_match), toast());

        // A wrong old password with a valid new one is refused in a dialog, and the screen stays
        // open for another try.
        type(change, R.id.et_old_password, "not-mine");
        type(change, R.id.et_new_password, "secret2");
        click(change, R.id.btn_save);
        assertEquals(string(R.string.passwords_not_match), dialogText());
        clickDialog(R.id.btn_ok);
        assertFalse(change.isFinishing());

        type(change, R.id.et_old_password, "secret1");
        click(change, R.id.btn_save);
        // Success stores the new password in Preferences before the dialog is dismissed. Only
        // dismissing it finishes the screen.
        assertEquals(string(R.string.passwords_change_success), dialogText());
        assertEquals("secret2", Preferences.getUserPassword());
        clickDialog(R.id.btn_ok);
        assertTrue(change.isFinishing());

        // Signing in afresh with secret2 proves the change reached Firebase auth, not only
        // Preferences.
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret2");
        idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    // ---- 7: edit profile and log out ----

    @Test
    public void editProfileEnablesSaveOnAChangeAndSavesNameAndPhone() {
        String uid = account("ann@example.com", "secret1", "Ann", "+15550001", true);
        EditProfileActivity profile = start(EditProfileActivity.class, EditProfileActivity.createIntent(app()));
        View save = profile.findViewById(R.id.btn_save);

        // The form is filled from the users record seeded above.
        assertEquals("Ann", text(profile, R.id.et_username));
        assertEquals("+15550001", text(profile, R.id.et_phone_number));
        // Save follows whether the fields differ from the loaded values, so typing the old name
        // back disables it again.
        assertFalse(save.isEnabled());
        type(profile, R.id.et_username, "Ann B");
        assertTrue(save.isEnabled());
        type(profile, R.id.et_username, "Ann");
        assertFalse(save.isEnabled());

        type(profile, R.id.et_username, "Ann B");
        type(profile, R.id.et_phone_number, "+15550002");
        click(profile, R.id.btn_save);

        // One save writes the users record, the Firebase display name and the phone in
        // Preferences, then disables save.
        assertEquals("Ann B", read("users/" + uid + "/userName", String.class));
        assertEquals("+15550002", read("users/" + uid + "/phoneNumber", String.class));
        assertEquals("Ann B", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertEquals("+15550002", Preferences.getUserPhone());
        assertFalse(save.isEnabled());
    }

    @Test
    public void logOutRemovesThisPhonesPushSubscriptionAndReturnsToSignIn() {
        String uid = account("ann@example.com", "secret1", "Ann", "", true);
        quickBloxUser("annexamplecom", "ann@example.com");
        // The car is seeded with this phone's device id, which the main screen picks as the
        // selected car.
        seedCar("c1", "Van", "inactive", uid, thisDevice());
        MainActivity main = start(MainActivity.class, MainActivity.getStartIntent(app()));
        assertEquals(1, InMemoryServer.getAllSubscriptions().size()); // the main screen subscribed this phone
        assertEquals("c1", Preferences.getSelectedCar().getCarId());

        click(main, R.id.btn_edit_profile);
        EditProfileActivity profile = start(EditProfileActivity.class, nextStartedActivity());
        // The menu item is clicked through the shadow, and idle() lets the warning dialog appear.
        shadowOf(profile).clickMenuItem(R.id.menu_logout);
        idle();
        assertEquals(string(R.string.msg_warning_logout), dialogText());
        // Confirming signs out, drops this phone's push subscription and the selected car, and
        // starts sign-in with FLAG_ACTIVITY_CLEAR_TASK so no earlier screen stays in the task.
        clickDialog(R.id.btn_ok);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(InMemoryServer.getAllSubscriptions().isEmpty());
        Intent next = nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(profile.isFinishing());
        assertNull(Preferences.getSelectedCar());

        // with no subscription of this phone left, logging out still returns to sign-in
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret1");
        // MainActivity is not started again here, so no new subscription is made before this
        // second log-out.
        QBUsers.signInByEmail("ann@example.com", "password").performAsync(new Nothing<QBUser>());
        idle();
        profile = start(EditProfileActivity.class, EditProfileActivity.createIntent(app()));
        shadowOf(profile).clickMenuItem(R.id.menu_logout);
        idle();
        clickDialog(R.id.btn_ok);
        assertNotNull(nextStarted(LoginActivity.class));
        assertTrue(profile.isFinishing());
    }
}
