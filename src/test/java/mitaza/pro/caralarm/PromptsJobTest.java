/*
 * Checks the two prompts that follow turning a car's status switch off: the our-apps message
 * dialog and the rate dialog, a fragment tagged rate_dialog. In these tests the rate dialog shows
 * on the disarm that brings the launch count to five. Before each test, a signed-in user's active
 * car on another phone is open on CarViewActivity. disarm turns its switch the way a user would.
 */
package mitaza.pro.caralarm;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;

import controls.appus.pro.appus.activity.AppListActivity;
import mitaza.pro.caralarm.activity.CarViewActivity;
import mitaza.pro.caralarm.util.Preferences;

import static org.junit.Assert.*;

/** Job 6 of issue 6: the rate prompt and the "our apps" prompt on disarming. */
public class PromptsJobTest extends CarJobTestCase {

    private CarViewActivity screen;

    @Before
    public void carOfAnotherPhoneOnItsScreen() {
        String uid = signIn();
        seedCar("c1", "Van", "active", uid, "other-phone");
        screen = open("c1");
    }

    /** Turns the switch off (first on, when it is off) as the user does. */
    private void disarm() {
        // A switch that is off is turned on first, so the second toggle is a disarm.
        if (!((SwitchCompat) screen.findViewById(R.id.sw_status)).isChecked()) {
            toggle(screen);
        }
        toggle(screen);
    }

    /**
     * Null when no fragment has that tag, so tests can assert that the rate dialog never showed.
     */
    private Dialog shown(String tag) {
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    @Test
    public void fifthDisarmAsksForARatingAndEveryDisarmOffersOurApps() {
        // With four launches already counted, this disarm is the fifth, and the rate dialog shows
        // along with the our-apps message.
        Preferences.setRaterLaunchCount(4);
        disarm();
        assertEquals(string(R.string.msg_show_our_apps), dialogText());
        clickDialog(R.id.btn_ok);
        assertEquals(AppListActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // The rate button opens the store page for this package and sets the don't-show-again
        // flag.
        click(shown("rate_dialog").findViewById(R.id.btn_ok_rate));
        Intent store = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=mitaza.pro.caralarm", store.getDataString());
        assertTrue(Preferences.getDontShowAgain());
    }

    @Test
    public void rateCountRules() {
        // Four disarms, each answered by cancelling the our-apps dialog, stay below the count. The
        // fifth shows the rate dialog, and Later resets the count to 0.
        for (int i = 0; i < 4; i++) {
            disarm();
            clickDialog(R.id.btn_cancel);
            assertNull(shown("rate_dialog"));
        }
        disarm();
        click(shown("rate_dialog").findViewById(R.id.btn_later_rate));
        assertEquals(0, Preferences.getRaterLaunchCount());

        Preferences.setRaterLaunchCount(4);
        disarm();
        // After Cancel on the rate dialog, another disarm at a count of four shows no rate dialog
        // and starts no activity.
        click(shown("rate_dialog").findViewById(R.id.btn_cancel_rate));
        Preferences.setRaterLaunchCount(4);
        disarm();
        assertNull(shown("rate_dialog"));
        assertNull(nextStartedActivity());
    }
}
