// Part of the QuickBlox stand-in: the push and user server, in memory for the whole process. It keeps
// the users, the session and its signed-in user, the push subscriptions, and records the push events
// created (nothing is sent). The public QBAuth / QBUsers / QBPushNotifications stand-ins call it.
package com.quickblox.core.server;

import com.quickblox.auth.model.QBSession;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBSubscription;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class InMemoryServer {

    /**
     * Users live only in process memory and are lost on restart or reset, unlike QuickBlox
     * accounts, which persist on its server.
     */
    private static final List<QBUser> users = new ArrayList<>();
    private static final List<QBSubscription> subscriptions = new ArrayList<>();
    // subscription id -> id of the user it belongs to
    private static final Map<Integer, Integer> subscriptionOwners = new HashMap<>();
    private static final List<QBEvent> events = new ArrayList<>();
    private static QBSession session;
    private static QBUser signedInUser;
    private static int lastId;

    private InMemoryServer() {
    }

    // The tests' hooks: clear everything, and read the recorded push events and the subscriptions.

    public static void reset() {
        users.clear();
        subscriptions.clear();
        subscriptionOwners.clear();
        events.clear();
        session = null;
        signedInUser = null;
        lastId = 0;
    }

    public static List<QBEvent> getRecordedEvents() {
        return new ArrayList<>(events);
    }

    public static List<QBSubscription> getAllSubscriptions() {
        return new ArrayList<>(subscriptions);
    }

    // Sessions

    public static QBSession createSession() {
        session = new QBSession();
        signedInUser = null;
        return session;
    }

    public static QBSession getSession() throws QBResponseException {
        requireSession();
        return session;
    }

    private static void requireSession() throws QBResponseException {
        if (session == null)
            throw new QBResponseException("Session does not exist");
    }

    private static QBUser requireUser() throws QBResponseException {
        requireSession();
        if (signedInUser == null)
            throw new QBResponseException("Need user");
        return signedInUser;
    }

    // Users

    public static QBUser signUp(QBUser user) throws QBResponseException {
        requireSession();
        for (QBUser known : users)
            if (known.getLogin().equals(user.getLogin()))
                throw new QBResponseException("login has already been taken");
        QBUser stored = new QBUser(user.getLogin(), user.getPassword());
        stored.setEmail(user.getEmail());
        stored.setId(++lastId);
        users.add(stored);
        return stored;
    }

    public static QBUser signInByEmail(String email, String password) throws QBResponseException {
        requireSession();
        for (QBUser known : users)
            if (email != null && email.equalsIgnoreCase(known.getEmail()) && known.getPassword().equals(password)) {
                signedInUser = known;
                return known;
            }
        throw new QBResponseException("Unauthorized");
    }

    public static QBUser signInUsingSocialProvider(String provider, String accessToken, String accessTokenSecret) throws QBResponseException {
        requireSession();
        // No social sign-in service exists here.
        throw new QBResponseException("Unauthorized: no " + provider + " sign-in here");
    }

    public static Void signOut() throws QBResponseException {
        requireSession();
        signedInUser = null;
        return null;
    }

    // Push notifications

    public static ArrayList<QBSubscription> createSubscription(QBSubscription subscription) throws QBResponseException {
        QBUser user = requireUser();
        // A device has one subscription per user: a new one for the same device replaces it.
        for (QBSubscription known : getSubscriptions())
            if (known.getDevice().getId().equals(subscription.getDevice().getId())) {
                subscriptions.remove(known);
                subscriptionOwners.remove(known.getId());
            }
        subscription.setId(++lastId);
        subscriptions.add(subscription);
        subscriptionOwners.put(subscription.getId(), user.getId());
        ArrayList<QBSubscription> created = new ArrayList<>();
        created.add(subscription);
        return created;
    }

    public static ArrayList<QBSubscription> getSubscriptions() throws QBResponseException {
        QBUser user = requireUser();
        ArrayList<QBSubscription> own = new ArrayList<>();
        for (QBSubscription subscription : subscriptions)
            if (user.getId().equals(subscriptionOwners.get(subscription.getId())))
                own.add(subscription);
        return own;
    }

    public static Void deleteSubscription(int subscriptionId) throws QBResponseException {
        for (QBSubscription subscription : getSubscriptions())
            if (subscription.getId() == subscriptionId) {
                subscriptions.remove(subscription);
                subscriptionOwners.remove(subscriptionId);
                return null;
            }
        throw new QBResponseException("Subscription not found");
    }

    public static QBEvent createEvent(QBEvent event) throws QBResponseException {
        requireUser();
        events.add(event);
        return event;
    }
}
