/*
 * Shows one app's details: publisher, title, short description, icon and a horizontal strip of
 * screenshots, with buttons to read the full description and to open the app's link. BaseFragment
 * calls findViews and then setupViews. setupViews wires the screenshot list and click handlers and
 * only then calls loadApp, which reads the AppModel from the arguments and fills the views.
 * Tapping a screenshot replaces the container with ScreenshotSlideFragment on the back stack.
 */
package controls.appus.pro.appus.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import controls.appus.pro.appus.R;
import controls.appus.pro.appus.activity.BaseActivity;
import controls.appus.pro.appus.adapter.ScreenshotAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import controls.appus.pro.appus.model.AppModel;
import controls.appus.pro.appus.model.ScreenshotModel;
import controls.appus.pro.appus.util.ImageOptions;

import java.util.ArrayList;

public class AppDetailsFragment extends BaseFragment {

    private AppModel app;

    private RecyclerView screenshotsView;
    private TextView publisherView;
    private Button installButton;
    private TextView titleView;
    private TextView shortDescriptionView;
    private TextView readMoreView;
    private ImageView iconView;
    private ScrollView scrollView;

    /**
     * Shared with screenshotAdapter so that a clicked adapter position indexes the same list.
     * loadApp swaps in a new list and hands it to the adapter to keep that link.
     */
    private ArrayList<ScreenshotModel> screenshots = new ArrayList<>();
    private ScreenshotAdapter screenshotAdapter;

    private void loadApp() {
        app = getArguments().getParcelable("app_model");
        // A missing model shows a toast and leaves the screen through the host's back handling.
        if (app == null) {
            Toast.makeText(getActivity(), "Invalid data", Toast.LENGTH_LONG).show();
            getHostActivity().onBackPressed();
        } else {
            String name = app.getName();
            BaseActivity activity = getHostActivity();
            // The support action bar can be absent, so the title is set only when it exists.
            if (activity.getSupportActionBar() != null)
                activity.getSupportActionBar().setTitle(name);

            publisherView.setText("Example Publisher");
            titleView.setText(name);
            shortDescriptionView.setText(app.getShortDescription().trim());

            String iconUri = app.getIcon();
            // Without an icon URI the image view keeps whatever its layout shows.
            if (iconUri != null) {
                ImageLoader.getInstance().displayImage(iconUri, iconView, ImageOptions.getOptions());
            }
            screenshots = new ArrayList<>();
            screenshots.addAll(app.getScreenshots());
            screenshotAdapter.setScreenshots(screenshots);
        }
    }

    public static AppDetailsFragment newInstance(AppModel appModel) {
        AppDetailsFragment fragment = new AppDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("app_model", appModel);
        fragment.setArguments(args);
        return fragment;
    }

    // region <BaseFragment>
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_details;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupViews() {
        LinearLayoutManager horizontalManager = new LinearLayoutManager(getHostActivity());
        horizontalManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalManager.setAutoMeasureEnabled(true);
        // Created before loadApp runs, because loadApp pushes the screenshots into this adapter.
        screenshotAdapter = new ScreenshotAdapter(screenshots, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Example: tapping the third thumbnail gives position 2, so screenshots.get(2)
                // becomes the selected item and the whole list is passed along for paging.
                int adapterPosition = screenshotsView.getChildAdapterPosition(view);

                // Added to the back stack, so back returns here. This fragment's view is then
                // rebuilt, and setupViews and loadApp run again from the arguments.
                showFragment(R.id.controls_content_main,
                    ScreenshotSlideFragment.newInstance(
                        screenshots.get(adapterPosition), screenshots), true);
            }
        });
        screenshotsView.setLayoutManager(horizontalManager);
        screenshotsView.setAdapter(screenshotAdapter);

        readMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfoDialog dialog = AppInfoDialog.newInstance(app);
                // Shown through the child fragment manager, so the dialog belongs to this
                // fragment.
                dialog.show(getChildFragmentManager(),
                    "read_more_dialog");
            }
        });

        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app's link is opened by whichever activity handles ACTION_VIEW for that URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getLink())));
            }
        });

        // Must follow the adapter and listener setup above, since it fills the views and the
        // adapter.
        loadApp();

        // Moves the scroll position back to the top after the content has been filled.
        scrollView.fullScroll(View.FOCUS_UP);
    }

    @Override
    protected void findViews(View mainView, Bundle savedInstanceState) {
        scrollView = (ScrollView) mainView.findViewById(R.id.sv_root);
        screenshotsView = (RecyclerView) mainView.findViewById(R.id.rv_screenshots);
        publisherView = (TextView) mainView.findViewById(R.id.tv_app_publisher);
        installButton = (Button) mainView.findViewById(R.id.btn_app_install);
        titleView = (TextView) mainView.findViewById(R.id.tv_app_title);
        shortDescriptionView = (TextView) mainView.findViewById(R.id.tv_app_short_description);
        readMoreView = (TextView) mainView.findViewById(R.id.tv_read_more);
        iconView = (ImageView) mainView.findViewById(R.id.iv_app_image);
    }
    // endregion </BaseFragment>
}
