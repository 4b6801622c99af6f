/*
 * Hosts the fragment_content_activity layout as a plain FragmentActivity. It tells
 * CarAlarmApplication when it comes to the foreground or leaves it, calling activate in onResume
 * and deactivate in onPause.
 */
package mitaza.pro.caralarm.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.app.CarAlarmApplication;

public class DeleteDialogActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_content_activity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CarAlarmApplication.deactivate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CarAlarmApplication.activate();
    }
}
