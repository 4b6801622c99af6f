/*
 * Makes a horizontal ProgressBar animate without end while it is on screen. The constructor reads
 * two colours and a duration from the MaterialProgressBar styleable and replaces the platform
 * drawable's layers with solid shapes. Attaching to a window builds and starts an AnimatorSet over
 * progress and secondaryProgress, and detaching cancels it. The animator field is what
 * setIndeterminate checks to avoid starting a second set.
 */
package controls.appus.pro.appus.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

import controls.appus.pro.appus.R;

/**
 * Progress bar that always animates while attached to a window: two bars sweep 0 to 1000 together,
 * one decelerating and one accelerating.
 */
public class MaterialProgressBar extends ProgressBar {
    /**
     * Null until the first attachment. After cancel on detach it is kept but no longer started,
     * which lets the next attachment build a fresh set.
     */
    private Animator animator = null;
    private final int duration;

    public MaterialProgressBar(Context context) {
        this(context, null, -1);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialProgressBar, defStyle, 0);
        int backgroundColour = 0;
        int progressColour = 0;

        try {
            backgroundColour = a.getColor(R.styleable.MaterialProgressBar_backgroundColour, 0);
            progressColour = a.getColor(R.styleable.MaterialProgressBar_progressColour, 0);
            // Without a duration attribute, the platform's medium animation time is used; the
            // value is fixed for the instance's lifetime.
            duration = a.getInteger(R.styleable.MaterialProgressBar_duration, context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        } finally {
            a.recycle();
        }
        Resources res = context.getResources();

        // The platform horizontal drawable is a LayerDrawable with background, secondaryProgress
        // and progress layers, which setColours casts to and replaces.
        Drawable progressDrawable = res.getDrawable(android.R.drawable.progress_horizontal);
        setProgressDrawable(progressDrawable);
        setColours(backgroundColour, progressColour);

        // Matches the 0 to 1000 range of the animators, so a full sweep fills the bar exactly.
        setMax(1000);

        // The super call turns off the base class's own indeterminate mode; the override below
        // then asks for this class's animation instead, which starts once the bar is attached.
        super.setIndeterminate(false);
        setIndeterminate(true);
    }

    private ObjectAnimator createAnimator(String property, Interpolator interpolator) {
        // On each frame, ofInt calls setProgress or setSecondaryProgress by property name. RESTART
        // with INFINITE repeat jumps back to 0 after 1000.
        final ObjectAnimator animator = ObjectAnimator.ofInt(this, property, 0, 1000);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }

    private Drawable createClipDrawable(int colour) {
        final Drawable shape = createShapeDrawable(colour);
        // ClipDrawable shows a share of the shape set by its level, which the bar sets from the
        // current value, filling from the start edge.
        return new ClipDrawable(shape, Gravity.START, ClipDrawable.HORIZONTAL);
    }

    private void setColours(int backgroundColour, int progressColour) {
        final LayerDrawable progressDrawable = (LayerDrawable) getProgressDrawable();
        if (progressDrawable != null) {
            // mutate keeps these colour changes from reaching other users of the same platform
            // drawable.
            progressDrawable.mutate();
            progressDrawable.setDrawableByLayerId(android.R.id.background, createShapeDrawable(backgroundColour));
            // The progress layer gets the background colour and is drawn above the secondary
            // layer. The visible colour is therefore the band between the leading decelerating
            // secondary value and the trailing accelerating progress value.
            progressDrawable.setDrawableByLayerId(android.R.id.progress, createClipDrawable(backgroundColour));
            progressDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, createClipDrawable(progressColour));
        }
    }

    private void setShapeColour(ShapeDrawable drawable, int colour) {
        final Paint paint = drawable.getPaint();
        paint.setColor(colour);
    }

    private boolean isAnimatorRunning() {
        return animator != null && animator.isStarted();
    }

    private Animator createAnimatorSet() {
        final Animator secondaryProgress = createAnimator("secondaryProgress", new DecelerateInterpolator()),
                progress = createAnimator("progress", new AccelerateInterpolator());

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(secondaryProgress, progress);
        // The set's duration is applied to both child animators, overriding their own.
        animatorSet.setDuration(duration);
        return animatorSet;
    }

    private ShapeDrawable createShapeDrawable(int colour) {
        final ShapeDrawable shape = new ShapeDrawable();
        setShapeColour(shape, colour);
        return shape;
    }

    // Always runs the indeterminate animation while attached, whatever the argument. The base
    // constructor calls this too, before the fields are set, and is not attached then.
    @Override
    public synchronized void setIndeterminate(boolean indeterminate) {
        // The running check keeps repeated calls from stacking sets, and the attached check defers
        // the start until onAttachedToWindow.
        if (!isAnimatorRunning() && isAttachedToWindow()) {
            animator = createAnimatorSet();
            animator.setTarget(this);
            animator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setIndeterminate(true);
    }

    // Stops the endless animation, which would otherwise hold this view and its screen.
    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }
}
