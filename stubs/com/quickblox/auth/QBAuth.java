// Stand-in for QuickBlox's QBAuth: sessions of the in-memory server.
package com.quickblox.auth;

import com.quickblox.auth.model.QBSession;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.InMemoryServer;
import com.quickblox.core.server.Performer;

public class QBAuth {

    private QBAuth() {
    }

    public static Performer<QBSession> createSession() {
        return new Performer<>(new Performer.Request<QBSession>() {
            @Override
            public QBSession run() {
                // Needs no application keys here; QuickBlox's session needs those given to
                // QBSettings.init.
                return InMemoryServer.createSession();
            }
        });
    }

    public static Performer<QBSession> getSession() {
        return new Performer<>(new Performer.Request<QBSession>() {
            @Override
            public QBSession run() throws QBResponseException {
                return InMemoryServer.getSession();
            }
        });
    }
}
