package controls.appus.pro.appus.util;

import android.graphics.Bitmap;

import controls.appus.pro.appus.lib.imageloader.ImageConfig;

public class ImageOptions {

    private static ImageConfig options = null;

    /**
     * Built once on first call and shared by every later caller; RGB_565 drops the alpha channel.
     */
    public static ImageConfig getOptions() {
        if (options == null) {
            options = new ImageConfig.Builder()
                    .setCacheInMemory(true)
                    .setCacheOnDisk(true)
                    .setPixelConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return options;
    }

}
