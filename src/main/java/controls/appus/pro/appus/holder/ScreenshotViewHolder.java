/*
 * Shows one screenshot in a RecyclerView item. The constructor finds the ImageView once, and bind
 * loads the model's screenshot URI into it through the shared ImageLoader with the common
 * ImageOptions.
 */
package controls.appus.pro.appus.holder;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import controls.appus.pro.appus.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import controls.appus.pro.appus.model.ScreenshotModel;
import controls.appus.pro.appus.util.ImageOptions;

public class ScreenshotViewHolder extends RecyclerView.ViewHolder {

    private final ImageView screenshotView;

    public ScreenshotViewHolder(View v) {
        super(v);

        screenshotView = (ImageView) v.findViewById(R.id.iv_screenshot);
    }

    public void bind(ScreenshotModel model) {
        if (model == null) {
            return;
        }

        String image = model.getScreenshot();
        // Unlike AppViewHolder, a null URI skips the load entirely, so a recycled view keeps its
        // previous screenshot. The listener's four callbacks are all empty, so start, success,
        // failure and cancellation change nothing here.
        if (image != null) ImageLoader.getInstance().displayImage(image, screenshotView, ImageOptions.getOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) { }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }

            @Override
            public void onLoadingCancelled(String imageUri, View view) { }
        });
    }
}
