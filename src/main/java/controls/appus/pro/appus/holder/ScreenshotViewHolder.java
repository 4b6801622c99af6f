package controls.appus.pro.appus.holder;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import controls.appus.pro.appus.AppResources;
import controls.appus.pro.appus.lib.imageloader.ImageLoader;
import controls.appus.pro.appus.lib.imageloader.assist.FailReason;
import controls.appus.pro.appus.lib.imageloader.listener.ImageLoadingListener;
import controls.appus.pro.appus.model.ScreenshotModel;
import controls.appus.pro.appus.util.ImageOptions;

/**
 * Holder for one screenshot; the image view is found once per holder.
 */
public class ScreenshotViewHolder extends RecyclerView.ViewHolder {

    private final ImageView screenshotView;

    public ScreenshotViewHolder(View v) {
        super(v);

        screenshotView = (ImageView) v.findViewById(AppResources.id.iv_screenshot);
    }

    /**
     * A null model or null screenshot string leaves the recycled image view unchanged.
     */
    public void bind(ScreenshotModel model) {
        if (model == null) {
            return;
        }

        String image = model.getScreenshot();
        // Every loading event is ignored, so start, completion, failure and cancellation have no
        // effect here.
        if (image != null) ImageLoader.getInstance().display(image, screenshotView, ImageOptions.getOptions(), new ImageLoadingListener() {
            @Override
            public void onStarted(String imageUri, View view) { }

            @Override
            public void onComplete(String imageUri, View view, Bitmap loadedImage) { }

            @Override
            public void onFailed(String imageUri, View view, FailReason failReason) { }

            @Override
            public void onCancelled(String imageUri, View view) { }
        });
    }
}
