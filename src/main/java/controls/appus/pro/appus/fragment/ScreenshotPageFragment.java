/*
 * Shows one full-size screenshot as a page of the screenshot pager. newInstance stores the image
 * URI in the arguments, and onCreate reads it into a field before onCreateView runs. onCreateView
 * starts an ImageLoader request that shows or hides a progress layout as loading proceeds.
 */
package controls.appus.pro.appus.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import controls.appus.pro.appus.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import controls.appus.pro.appus.util.ImageOptions;

public class ScreenshotPageFragment extends Fragment {

    private String imageUri;

    public static ScreenshotPageFragment newInstance(String imageUri) {
        ScreenshotPageFragment fragment = new ScreenshotPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("image_uri", imageUri);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_screen_slide_page, container, false);
        // Shown while loading. Only a completed load hides it, so after a failure or cancellation
        // it stays visible.
        final LinearLayout progressLayout = (LinearLayout) rootView.findViewById(R.id.progress_layout);

        final ImageView imageView = (ImageView) rootView.findViewById(R.id.iv_app_image);
        // Uses the display options from ImageOptions, the same ones the details screen uses for
        // the app icon.
        ImageLoader.getInstance().displayImage(imageUri, imageView, ImageOptions.getOptions(),
            new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressLayout.setVisibility(View.VISIBLE);
            }
        });
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a default given, getString never returns null here, even when the argument is
        // missing.
        imageUri = getArguments().getString("image_uri", "");
    }
}
