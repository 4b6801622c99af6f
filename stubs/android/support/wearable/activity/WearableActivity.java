// Stand-in for the Wear UI library's WearableActivity (android.support.wearable.activity), which is not
// served: a small replacement, a plain Activity.
package android.support.wearable.activity;

import android.app.Activity;

public class WearableActivity extends Activity {
}
