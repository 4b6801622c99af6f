package mitaza.pro.caralarm.animation;

import android.view.View;

import mitaza.pro.caralarm.animation.compat.ViewPropertyAnimation;

/**
 * General view animation helper proxy.
 */
public final class ViewAnimationHelper {

    /**
     * Sets view alpha using single animation or setAlpha.
     *
     * @param view  The view you want the changes applied to.
     * @param alpha The alpha value between 0.0f and 1.0f.
     */
    public static void setAlpha(final View view, final float alpha) {

        // Before Honeycomb, View has no setAlpha or setTranslationX, so a fill-after animation
        // carries the value. Newer versions set it on the view directly.
        if (ViewPropertyAnimation.isLegacy) {
            ViewPropertyAnimation.getInstance(view).setAlpha(alpha);
        } else {
            HoneycombViewSetter.setAlpha(view, alpha);
        }
    }

    public static void setTranslationX(final View view, final float value) {

        if (ViewPropertyAnimation.isLegacy) {
            ViewPropertyAnimation.getInstance(view).setTranslationX(value);
        } else {
            HoneycombViewSetter.setTranslationX(view, value);
        }
    }

    /**
     * Used only when isLegacy is false, calling View setters added in Honeycomb.
     */
    private static final class HoneycombViewSetter {

        static void setAlpha(final View view, final float alpha) {

            view.setAlpha(alpha);
        }

        static void setTranslationX(final View view, final float value) {

            view.setTranslationX(value);
        }
    }
}
