/*
 * Shared base for the app's activities: it runs subclass setup hooks after onCreate, swaps
 * fragments into a container, and offers keyboard and progress-dialog helpers. onPostCreate calls
 * initContent and then initData, so those hooks can rely on the layout and views set up in a
 * subclass's onCreate.
 */
package controls.appus.pro.appus.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public abstract class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;

    protected void initContent(Bundle savedInstances) {}
    protected void initData(Bundle savedInstances) {}

    /**
     * A null fragment is ignored. With addToBackStack the entry is named after the fragment's
     * simple class name, so back returns to the previous fragment. commit schedules the
     * transaction rather than running it at once.
     */
    public void replaceFragment(int containerId, Fragment fragment, boolean addToBackStack) {
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            fragmentTransaction.replace(containerId, fragment);

            if (addToBackStack)
                fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());

            fragmentTransaction.commit();
        }
    }

    public void dismissProgress() {
        // Does nothing when no dialog exists or it is already hidden, which lets onDestroy call it
        // unconditionally.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            // Hiding needs the focused view's window token; when nothing has focus there is no
            // token to use and the step is skipped.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initContent(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
