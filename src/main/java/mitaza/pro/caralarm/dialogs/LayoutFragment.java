/*
 * Fragment that inflates the layout resource id passed to newInstance, which it carries in its
 * arguments bundle.
 */
package mitaza.pro.caralarm.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutFragment extends Fragment {

    public static LayoutFragment newInstance(int layoutId) {

        LayoutFragment fragment = new LayoutFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("layoutId", layoutId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The id is read back from the arguments, which survive fragment re-creation; the view is
        // not attached to container.
        return inflater.inflate(getArguments().getInt("layoutId", -1), container, false);
    }
}
