/*
 * Animates ViewPager page changes by shrinking, fading and nudging pages as they move away from
 * the centre.
 */
package controls.appus.pro.appus.util;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        final float MIN_SCALE = 0.85f;
        final float MIN_ALPHA = 0.5f;

        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();

        // Pages more than one width to either side are made fully transparent.
        if (position < -1) {
            page.setAlpha(0);
        } else if (position <= 1) {
            // Scale drops from 1 at the centre to a floor of 0.85 once a page is 0.15 of a width
            // away. At position 0.1 the scale is 0.9 and the alpha below is 0.5 + (0.05 / 0.15) ×
            // 0.5 ≈ 0.67. Neighbouring pages at rest sit at 0.85 scale and half alpha.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));

            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;

            // Shifts a shrunken page back toward the centre: a left page moves right and a right
            // page moves left, each by its side margin less half the top margin.
            if (position < 0) {
                page.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                page.setTranslationX(-horzMargin + vertMargin / 2);
            }

            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);

            page.setAlpha(MIN_ALPHA +
                    (scaleFactor - MIN_SCALE) /
                            (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        } else {
            page.setAlpha(0);
        }
    }

}
