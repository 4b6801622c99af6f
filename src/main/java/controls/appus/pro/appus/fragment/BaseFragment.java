/*
 * Base for the app's fragments: it inflates the layout a subclass names, then calls findViews and
 * setupViews in that order. It also gives access to the host BaseActivity for fragment swaps and
 * hiding the keyboard.
 */
package controls.appus.pro.appus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import controls.appus.pro.appus.activity.BaseActivity;

public abstract class BaseFragment extends Fragment {

    private View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        int layoutId = getLayoutId();
        // A layout id of 0 or less means no layout: onCreateView then returns null and neither
        // hook runs.
        if (layoutId > 0)
            return inflater.inflate(layoutId, container, false);
        else
            return null;
    }

    protected abstract void setupViews();
    protected abstract void findViews(View mainView, Bundle savedInstanceState);

    protected int getLayoutId() {
        return 0;
    }

    public void hideKeyboard() {
        BaseActivity activity = getHostActivity();
        if (activity != null)
            activity.hideKeyboard();
    }

    /**
     * Final, so every subclass goes through the same inflate, find and set-up order.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View mainView = inflateLayout(inflater, container);
        if (mainView != null) {

            // Views are found first so that setupViews can use the fields set here.
            findViews(mainView, savedInstanceState);

            setupViews();
        }
        return mainView;
    }

    protected void showFragment(int containerId, Fragment fragment, boolean addToBackStack) {
        getHostActivity().replaceFragment(containerId, fragment, addToBackStack);
    }

    public BaseActivity getHostActivity() {
        FragmentActivity activity = getActivity();
        // Returns null when the fragment is detached or hosted by another activity type;
        // hideKeyboard checks for that.
        return (activity != null && (activity instanceof BaseActivity)) ?
                ((BaseActivity) activity) : null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the soft keyboard whenever the fragment pauses, for example when it is swapped
        // out.
        hideKeyboard();
    }

}
