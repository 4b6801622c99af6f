/*
 * Stand-in for Firebase Authentication's FirebaseUser (Firebase's client is not served here):
 * one in-memory account of the FirebaseAuth stand-in. Changes take effect, and their Tasks
 * complete, on the main thread after the call returns.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

public class FirebaseUser {

    private final String uid;
    private final String email;
    String password;
    private String displayName;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Null until a profile update sets it. */
    public String getDisplayName() {
        return displayName;
    }

    public Task<Void> updateProfile(final UserProfileChangeRequest request) {
        return FirebaseAuth.later(new Callable<Void>() {
            @Override
            public Void call() {
                displayName = request.displayName;
                return null;
            }
        });
    }

    /** Succeeds for this account's e-mail and current password; a Facebook credential never matches. */
    public Task<Void> reauthenticate(final AuthCredential credential) {
        return FirebaseAuth.later(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (!AuthCredential.PASSWORD.equals(credential.provider)) {
                    throw new Exception("The supplied auth credential is malformed or has expired.");
                }
                if (!email.equalsIgnoreCase(credential.email)) {
                    throw new Exception("The supplied credentials do not correspond to the previously signed in user.");
                }
                if (!password.equals(credential.password)) {
                    throw new Exception(FirebaseAuth.WRONG_PASSWORD);
                }
                return null;
            }
        });
    }

    /** Removes this account; it is signed out if it is the signed-in one. */
    public Task<Void> delete() {
        return FirebaseAuth.later(new Callable<Void>() {
            @Override
            public Void call() {
                FirebaseAuth.remove(FirebaseUser.this);
                return null;
            }
        });
    }

    public Task<Void> updatePassword(final String newPassword) {
        return FirebaseAuth.later(new Callable<Void>() {
            @Override
            public Void call() {
                password = newPassword;
                return null;
            }
        });
    }
}
