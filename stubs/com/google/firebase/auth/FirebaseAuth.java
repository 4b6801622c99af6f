/*
 * Stand-in for Firebase Authentication's FirebaseAuth (Firebase's client is not served here):
 * a sign-in service with in-memory e-mail/password accounts and one signed-in user for the
 * process. Password-reset mails are recorded, not sent. Results are real Tasks that complete on
 * the main thread after the call returns; failures carry an Exception whose message says why.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class FirebaseAuth {

    static final String BADLY_FORMATTED = "The email address is badly formatted.";
    static final String EMAIL_TAKEN = "The email address is already in use by another account.";
    static final String NO_SUCH_USER = "There is no user record corresponding to this identifier. The user may have been deleted.";
    static final String WRONG_PASSWORD = "The password is invalid or the user does not have a password.";

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** Accounts by lower-case e-mail. */
    private static final Map<String, FirebaseUser> accounts = new HashMap<>();
    private static final List<String> sentPasswordResetEmails = new ArrayList<>();
    private static FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Null when nobody is signed in. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Creates the account and signs it in. */
    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        return later(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                String address = checkedAddress(email);
                if (accounts.containsKey(address)) {
                    throw new Exception(EMAIL_TAKEN);
                }
                FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), address, password);
                accounts.put(address, user);
                currentUser = user;
                return new AuthResult(user);
            }
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        return later(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                FirebaseUser user = accounts.get(checkedAddress(email));
                if (user == null) {
                    throw new Exception(NO_SUCH_USER);
                }
                if (!user.password.equals(password)) {
                    throw new Exception(WRONG_PASSWORD);
                }
                currentUser = user;
                return new AuthResult(user);
            }
        });
    }

    /** Records the mail (see getSentPasswordResetEmails); fails for an unknown address. */
    public Task<Void> sendPasswordResetEmail(final String email) {
        return later(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String address = checkedAddress(email);
                if (!accounts.containsKey(address)) {
                    throw new Exception(NO_SUCH_USER);
                }
                sentPasswordResetEmails.add(address);
                return null;
            }
        });
    }

    public void signOut() {
        currentUser = null;
    }

    static void remove(FirebaseUser user) {
        accounts.remove(user.getEmail());
        if (currentUser == user) {
            currentUser = null;
        }
    }

    /** For the host/tests: forgets every account, the signed-in user and the recorded mails. */
    public static void reset() {
        accounts.clear();
        sentPasswordResetEmails.clear();
        currentUser = null;
    }

    /** For the host/tests: the addresses password-reset mails were "sent" to, oldest first. */
    public static List<String> getSentPasswordResetEmails() {
        return new ArrayList<>(sentPasswordResetEmails);
    }

    private static String checkedAddress(String email) throws Exception {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Exception(BADLY_FORMATTED);
        }
        return email.toLowerCase(Locale.ROOT);
    }

    /** Runs the work on the main thread after the call returns and completes the task with it. */
    static <T> Task<T> later(final Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = work.call();
                } catch (Exception e) {
                    source.setException(e);
                    return;
                }
                source.setResult(result);
            }
        });
        return source.getTask();
    }
}
