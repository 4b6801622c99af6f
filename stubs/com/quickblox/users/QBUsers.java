// Stand-in for QuickBlox's QBUsers: sign-up, sign-in and sign-out against the in-memory server.
package com.quickblox.users;

import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.InMemoryServer;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

public class QBUsers {

    private QBUsers() {
    }

    public static Performer<QBUser> signUp(final QBUser user) {
        return new Performer<>(new Performer.Request<QBUser>() {
            @Override
            public QBUser run() throws QBResponseException {
                return InMemoryServer.signUp(user);
            }
        });
    }

    public static Performer<QBUser> signInByEmail(final String email, final String password) {
        return new Performer<>(new Performer.Request<QBUser>() {
            @Override
            public QBUser run() throws QBResponseException {
                return InMemoryServer.signInByEmail(email, password);
            }
        });
    }

    /**
     * Always refused here, whatever the provider or token; QuickBlox signs the user in when given
     * a valid provider token, such as Facebook's.
     */
    public static Performer<QBUser> signInUsingSocialProvider(final String provider, final String accessToken, final String accessTokenSecret) {
        return new Performer<>(new Performer.Request<QBUser>() {
            @Override
            public QBUser run() throws QBResponseException {
                return InMemoryServer.signInUsingSocialProvider(provider, accessToken, accessTokenSecret);
            }
        });
    }

    public static Performer<Void> signOut() {
        return new Performer<>(new Performer.Request<Void>() {
            @Override
            public Void run() throws QBResponseException {
                return InMemoryServer.signOut();
            }
        });
    }
}
