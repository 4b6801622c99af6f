/*
 * Pages through an app's screenshots full screen with the toolbar hidden. newInstance stores the
 * selected screenshot and the whole list in the arguments. findViews hides the toolbar, builds a
 * pager adapter that makes one ScreenshotPageFragment per screenshot, and finds the selected
 * item's index, which onResume then shows. onDestroyView makes the toolbar visible again.
 */
package controls.appus.pro.appus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import controls.appus.pro.appus.R;
import controls.appus.pro.appus.activity.AppListActivity;
import controls.appus.pro.appus.model.ScreenshotModel;
import controls.appus.pro.appus.util.ZoomPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class ScreenshotSlideFragment extends BaseFragment {

    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    /**
     * Index of the page shown on resume; it stays 0 on first creation when no screenshot matches
     * the selected one.
     */
    private int position = 0;


    public static ScreenshotSlideFragment newInstance(ScreenshotModel selected,
                                                      ArrayList<ScreenshotModel> screenshots) {
        ScreenshotSlideFragment fragment = new ScreenshotSlideFragment();
        Bundle args = new Bundle();
        args.putParcelable("selected_screenshot", selected);
        args.putParcelableArrayList("screenshots", screenshots);
        fragment.setArguments(args);

        return fragment;
    }

    // region <BaseFragment>
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_screen_slide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void findViews(View mainView, Bundle savedInstanceState) {
        // Hidden here and shown again in onDestroyView(), so every exit path must pass through onDestroyView().
        FragmentActivity activity = getActivity();
        if (activity instanceof AppListActivity)
            ((AppListActivity) activity).setToolbarVisible(false);

        pager = (ViewPager) mainView.findViewById(R.id.pager);

        ArrayList<ScreenshotModel> screenshots =
                getArguments().getParcelableArrayList("screenshots");
        ScreenshotModel selected = getArguments().getParcelable("selected_screenshot");
        if(screenshots != null && selected != null) {
            // Uses the child fragment manager, so the page fragments belong to this fragment and
            // go away with it.
            pagerAdapter = new ScreenshotPagerAdapter(getChildFragmentManager(), screenshots);
            pager.setAdapter(pagerAdapter);
            // true makes the pager draw pages in reverse order while the transformer animates
            // them.
            pager.setPageTransformer(true, new ZoomPageTransformer());

            // Matches by screenshot URI, and each match overwrites position, so the last match
            // decides. Example: with URIs a, b and c and b selected, position becomes 1.
            for(ScreenshotModel screenshot : screenshots) {
                if(screenshot.getScreenshot().equals(selected.getScreenshot()))
                    position = screenshots.indexOf(screenshot);
            }

        } else {
            Toast.makeText(getActivity(), "Invalid data", Toast.LENGTH_LONG).show();
            // Bad arguments show a toast and leave the screen through the host's back handling.
            getHostActivity().onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen returns the pager to the selected
        // screenshot.
        pager.setCurrentItem(position);
    }

    @Override
    public void onDestroyView() {
        FragmentActivity activity = getActivity();
        // Restores the toolbar before calling super.onDestroyView().
        if (activity instanceof AppListActivity)
            ((AppListActivity) activity).setToolbarVisible(true);

        super.onDestroyView();
    }

    private class ScreenshotPagerAdapter extends FragmentPagerAdapter {
        private List<ScreenshotModel> screenshots = new ArrayList<>();

        public ScreenshotPagerAdapter(FragmentManager fm, List<ScreenshotModel>  screenshots) {
            super(fm);
            this.screenshots = screenshots;
        }

        @Override
        public Fragment getItem(int position) {
            return ScreenshotPageFragment.newInstance(screenshots.get(position).getScreenshot());
        }

        @Override
        public int getCount() {
            return screenshots.size();
        }
    }
}
