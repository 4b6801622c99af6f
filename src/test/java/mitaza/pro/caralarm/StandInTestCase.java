/*
 * Base of the Robolectric tests: the state of the Firebase and QuickBlox classes is reset before
 * each test. After each test, every screen started through it is closed, newest first. Database
 * helpers write or read and then run the main looper, so each call returns with its callbacks
 * done. Other helpers click views, read texts, toasts and dialogs, and take started activities or
 * services off the application's queues. deliver repeats a round of idling and starting services
 * until a round finds nothing to start.
 */
package mitaza.pro.caralarm;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quickblox.core.server.InMemoryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: every stand-in's state starts empty; starting screens, clicks, the database and what was shown. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestCase {

    /**
     * Controllers in start order; closeScreens walks the list backwards, so the screen opened last
     * is closed first.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void resetStandIns() {
        // JUnit runs a superclass's @Before methods before a subclass's, so the subclasses' setup
        // code writes into state that was just reset.
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        FirebaseMessaging.reset();
        FirebaseInstanceId.reset();
        InMemoryServer.reset();
    }

    /** Starts a screen as Android does; it is closed after the test, as Android ends the app. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return screen(type, intent).get();
    }

    /** Starts a screen as {@link #start} does, handing its controller for a turn or a close. */
    protected <T extends Activity> ActivityController<T> screen(Class<T> type, Intent intent) {
        // setup runs create, start and resume and makes the window visible. idle then delivers
        // database listeners the screen registered, so the returned screen already shows stored
        // data.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        idle();
        return screen;
    }

    @After
    public void closeScreens() {
        // Closing in reverse start order and then idling runs each screen's teardown, and what it
        // posts, before the next test resets state.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).close();
        }
        idle();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static String string(int id) {
        return app().getString(id);
    }

    /** Runs what is posted to the main thread: database callbacks, task results, clicks. */
    protected static void idle() {
        // Runs every task due now on the main looper; work posted with a delay waits for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The host's part in the Wear link: starts each service the Wearable stand-in asked Android to
     * start, until all is delivered. WearSync's AsyncTask runs at once.
     */
    static void deliver() {
        // Nothing here restores the executor, so later AsyncTasks in the same test also run on the
        // calling thread.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // Each round idles, then starts every queued service with one start command. A round that
        // started any service is followed by another, since those services may queue more starts
        // or post more work. The loop ends on the first round that finds no start.
        boolean started = true;
        while (started) {
            idle();
            started = false;
            Intent service;
            while ((service = shadowOf(app()).getNextStartedService()) != null) {
                try {
                    // The class comes from the intent's component name; a name that cannot be
                    // loaded fails the test with an AssertionError.
                    Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                    Robolectric.buildService(type, service).create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                started = true;
            }
        }
    }

    protected static void idleFor(long millis) {
        // Moves the looper clock ahead by that many milliseconds and runs what falls due, such as
        // animation frames or delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String signIn() {
        // Creating the account also signs it in, so the current user can be read right after idle.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("driver@example.com", "secret1");
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    protected static void set(String path, Object value) {
        // Writing and then idling means that listeners on the path, including those of screens
        // already running, see the value before this returns.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** The value stored at a path, read through a single-value listener as the app reads. */
    protected static <T> T read(String path, Class<T> type) {
        return snapshot(path).getValue(type);
    }

    protected static long count(String path) {
        return snapshot(path).getChildrenCount();
    }

    protected static DataSnapshot snapshot(String path) {
        // A one-element array lets the anonymous listener hand the snapshot out. It stays null if
        // no callback runs during idle, and read or count then throw a NullPointerException.
        final DataSnapshot[] value = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot;
            }

            // A cancelled read is ignored and leaves the result null.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    protected static void click(View view) {
        // performClick runs the click listener without touch handling; idle then runs what the
        // listener posted.
        view.performClick();
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        // Searching from the decor view covers the whole window, not only the content view.
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        // Only the latest toast is returned, so a test reads it right after the action that shows
        // it.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the app's message dialog on top. */
    protected static String dialogText() {
        return dialogText(R.id.tv_message);
    }

    protected static String dialogText(int id) {
        // The lookup starts at the latest dialog's content view, so ids are found in the layout
        // that dialog shows.
        return text(dialog().findViewById(android.R.id.content), id);
    }

    protected static void clickDialog(int buttonId) {
        click(dialog().findViewById(buttonId));
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The next start of that service or activity, passing over the starts of others. */
    protected static Intent nextStarted(Class<?> type) {
        // Services and activities are in separate queues, and the type decides which one is read.
        // Starts of other classes, and starts with no component, are taken off the queue and lost
        // while searching. Null means the queue ran out.
        boolean service = Service.class.isAssignableFrom(type);
        Intent intent;
        while ((intent = service ? shadowOf(app()).getNextStartedService() : nextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }
}
