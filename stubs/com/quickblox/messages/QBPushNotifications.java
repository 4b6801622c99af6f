// Stand-in for QuickBlox's QBPushNotifications: subscriptions and push events of the in-memory server;
// events are recorded, not sent.
package com.quickblox.messages;

import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.InMemoryServer;
import com.quickblox.core.server.Performer;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBSubscription;

import java.util.ArrayList;

/**
 * Each method wraps one InMemoryServer call in a Performer, which does nothing until performAsync
 * is called; the request then runs on the main looper, never at creation.
 */
public class QBPushNotifications {

    private QBPushNotifications() {
    }

    public static Performer<ArrayList<QBSubscription>> createSubscription(final QBSubscription subscription) {
        return new Performer<>(new Performer.Request<ArrayList<QBSubscription>>() {
            @Override
            public ArrayList<QBSubscription> run() throws QBResponseException {
                return InMemoryServer.createSubscription(subscription);
            }
        });
    }

    public static Performer<ArrayList<QBSubscription>> getSubscriptions() {
        return new Performer<>(new Performer.Request<ArrayList<QBSubscription>>() {
            @Override
            public ArrayList<QBSubscription> run() throws QBResponseException {
                return InMemoryServer.getSubscriptions();
            }
        });
    }

    public static Performer<Void> deleteSubscription(final int subscriptionId) {
        return new Performer<>(new Performer.Request<Void>() {
            @Override
            public Void run() throws QBResponseException {
                return InMemoryServer.deleteSubscription(subscriptionId);
            }
        });
    }

    public static Performer<QBEvent> createEvent(final QBEvent event) {
        return new Performer<>(new Performer.Request<QBEvent>() {
            @Override
            public QBEvent run() throws QBResponseException {
                return InMemoryServer.createEvent(event);
            }
        });
    }
}
