package mitaza.pro.caralarm.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;

public class CustomCoordinatorLayout extends CoordinatorLayout {

    private SoftKeyboardListener softKeyboardListener;

    public CustomCoordinatorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Compares the new height offer with the size from the previous pass, so this must run
        // before super.onMeasure replaces it. A smaller offer calls onKeyboardShown. An equal or
        // larger offer, including the first pass, calls onKeyboardHidden.
        if (softKeyboardListener != null) {

            final int proposedHeight = MeasureSpec.getSize(heightMeasureSpec);
            final int actualHeight = getMeasuredHeight();

            if (actualHeight > proposedHeight) {
                softKeyboardListener.onKeyboardShown();
            } else {
                softKeyboardListener.onKeyboardHidden();
            }

        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public final void setOnSoftKeyboardListener(SoftKeyboardListener l) {
        softKeyboardListener = l;
    }


    public interface SoftKeyboardListener {
        void onKeyboardHidden();

        void onKeyboardShown();
    }

}
