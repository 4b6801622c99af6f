package mitaza.pro.caralarm;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quickblox.core.server.InMemoryServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: every stand-in's state starts empty. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestCase {

    @Before
    public void resetStandIns() {
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        FirebaseMessaging.reset();
        FirebaseInstanceId.reset();
        InMemoryServer.reset();
    }

    /** Runs what is posted to the main thread: database callbacks, task results, clicks. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value stored at a path, read through a single-value listener as the app reads. */
    protected static <T> T read(String path, Class<T> type) {
        return snapshot(path).getValue(type);
    }

    protected static DataSnapshot snapshot(String path) {
        final DataSnapshot[] value = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }
}
