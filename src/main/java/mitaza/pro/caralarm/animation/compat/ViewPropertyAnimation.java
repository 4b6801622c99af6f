/*
 * Emulates view property setters on platforms older than Honeycomb. It attaches a zero-length,
 * fill-after Animation to each view and folds the stored alpha, rotation, scale, pivot and
 * translation into the Transformation on each draw. getInstance keeps one instance per view in a
 * weak map and replaces it when the view's current animation is a different object. Alpha changes
 * repaint only the view. Translation changes record the old transformed bounds first, change the
 * value, then invalidate the parent over the union of old and new bounds so both positions redraw.
 */
package mitaza.pro.caralarm.animation.compat;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * A backward compatible animation for manipulating common view properties.
 */
public final class ViewPropertyAnimation extends Animation {

    /**
     * True when the SDK level parsed from Build.VERSION.SDK is below Honeycomb;
     * ViewAnimationHelper uses it to choose this class over the native View setters.
     */
    public static final boolean isLegacy = Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;
    /**
     * Tracks the animation instance of each view.
     */
    private static final WeakHashMap<View, ViewPropertyAnimation> animations = new WeakHashMap<View, ViewPropertyAnimation>();
    private final Camera camera = new Camera();
    private final RectF bounds = new RectF();
    /**
     * Receives the new bounds in invalidateBounds, so the pre-change bounds held in bounds survive
     * until the union.
     */
    private final RectF tempBounds = new RectF();
    /**
     * Scratch matrix shared by computeBounds; it is reset before each use.
     */
    private final Matrix matrix = new Matrix();
    private final WeakReference<View> viewRef;
    /**
     * View properties.
     */
    private float translationX, translationY;
    private float alpha = 1.0f;
    private float scaleX = 1.0f, scaleY = 1.0f;
    private float rotationX, rotationY, rotationZ;
    private float pivotX, pivotY;
    private boolean pivotSet;

    /**
     * Protects instance creation, use {@link #getInstance(View)} to obtain new instance.
     *
     * @param view for which to modify the view properties.
     */
    private ViewPropertyAnimation(final View view) {
        // Zero duration with fill-after makes the transformation take effect at once and stay
        // applied, so the stored properties persist.
        setDuration(0L);
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    /**
     * Obtains new instance of animation or retrieves already created.
     *
     * @param view for which to modify the view properties.
     * @return view property manipulator animation.
     */
    public static ViewPropertyAnimation getInstance(final View view) {

        ViewPropertyAnimation animation = animations.get(view);

        // If the view's animation was replaced or cleared, the cached instance no longer draws, so
        // a new one with default properties is created and attached.
        if (animation == null || animation != view.getAnimation()) {
            animation = new ViewPropertyAnimation(view);
            animations.put(view, animation);
        }

        return animation;
    }

    private void updateBounds() {

        final View view = viewRef.get();

        if (view != null) {
            computeBounds(bounds, view);
        }
    }

    /**
     * Generates transform matrix based on view properties.
     */
    private void applyMatrix(final Matrix matrix, final View view) {

        final float w = view.getWidth();
        final float h = view.getHeight();
        // The pivot defaults to the view centre unless pivotSet; e.g. a 200x100 view pivots at
        // (100, 50).
        final float px = pivotSet ? pivotX : w / 2.0f;
        final float py = pivotSet ? pivotY : h / 2.0f;
        final float rx = rotationX;
        final float ry = rotationY;
        final float rz = rotationZ;

        if (rx != 0f || ry != 0f || rz != 0f) {

            final Camera camera = this.camera;

            // save/restore returns the shared Camera to its unrotated state, so rotations do not
            // add up across calls.
            camera.save();
            camera.rotateX(rx);
            camera.rotateY(ry);
            camera.rotateZ(-rz);
            camera.getMatrix(matrix);
            camera.restore();

            // Rotate around the pivot point
            matrix.preTranslate(-px, -py);
            // Moving the pivot to the origin before the camera matrix and back after it makes the
            // rotation turn about the pivot.
            matrix.postTranslate(px, py);
        }

        final float sx = scaleX, sy = scaleY;

        if (sx != 1.0f || sy != 1.0f) {

            // Scaling about the origin shifts the pivot and the next translation moves it back;
            // e.g. w=100, px=50, sx=2 sends the pivot to 100, and the offset -(50/100)*(200-100) =
            // -50 returns it to 50.
            matrix.postScale(sx, sy);
            // Keep the pivot point in place.
            matrix.postTranslate(-(px / w) * (sx * w - w), -(py / h) * (sy * h - h));
        }

        // Translation is added last, so it is neither scaled nor rotated.
        matrix.postTranslate(translationX, translationY);
    }

    private void computeBounds(final RectF bounds, final View view) {

        bounds.set(0f, 0f, view.getWidth(), view.getHeight());

        final Matrix matrix = this.matrix;
        matrix.reset();
        applyMatrix(matrix, view);
        matrix.mapRect(bounds);
        // The mapped rect is in view-local space; offsetting by left/top puts it in parent
        // coordinates, which the parent's invalidate needs.
        bounds.offset(view.getLeft(), view.getTop());

        // Swapping keeps left <= right and top <= bottom, so the rect stays valid for union and
        // invalidate.
        if (bounds.right < bounds.left) {
            final float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }

        if (bounds.bottom < bounds.top) {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }

    private void invalidateBounds() {

        final View view = viewRef.get();

        if (view != null && view.getParent() != null) {

            final RectF bounds = tempBounds;
            computeBounds(bounds, view);

            // The union with the bounds saved by updateBounds covers both the old and new
            // positions; floor/ceil round outward so edge pixels repaint.
            bounds.union(this.bounds);

            ((View) view.getParent()).invalidate((int) Math.floor(bounds.left), (int) Math.floor(
                    bounds.top), (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom));
        }
    }

    public void setAlpha(final float value) {

        if (alpha != value) {
            alpha = value;
            final View view = viewRef.get();
            if (view != null) {
                // Alpha leaves the bounds unchanged, so invalidating the view alone is enough.
                view.invalidate();
            }
        }
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation t) {

        final View view = viewRef.get();

        if (view != null) {
            // Runs on each draw and writes the stored values; interpolatedTime is unused because
            // the values do not vary over time.
            t.setAlpha(alpha);
            applyMatrix(t.getMatrix(), view);
        }
    }

    public void setTranslationX(final float value) {

        if (translationX != value) {
            // The old bounds must be captured before the field changes, because invalidateBounds
            // unions them with the new ones.
            updateBounds();
            translationX = value;
            invalidateBounds();
        }
    }
}
