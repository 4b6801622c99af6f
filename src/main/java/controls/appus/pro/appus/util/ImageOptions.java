/*
 * Lazily builds one set of display options, with memory and disk caching on and RGB_565 bitmaps at
 * two bytes per pixel. Both view holders share this set for their image loads.
 */
package controls.appus.pro.appus.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptions {

    private static DisplayImageOptions options = null;

    public static DisplayImageOptions getOptions() {
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return options;
    }

}
