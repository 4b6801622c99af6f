// Stand-in for the Wear UI library's DismissOverlayView, which is not served: a small replacement, a
// FrameLayout over the screen. showIntroIfNecessary() shows the intro text the first time only (kept in
// SharedPreferences); show() shows a dismiss control that finishes the activity. A tap elsewhere on the
// overlay hides it.
package android.support.wearable.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

public class DismissOverlayView extends FrameLayout {

    private static final String PREFERENCES = "android.support.wearable.view.DismissOverlayView";
    private static final String INTRO_SHOWN = "intro_shown";

    private final TextView introView;
    private final ImageButton dismissButton;

    public DismissOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.argb(0xCC, 0x00, 0x00, 0x00));

        introView = new TextView(context);
        introView.setTextColor(Color.WHITE);
        introView.setGravity(Gravity.CENTER);
        addView(introView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        dismissButton = new ImageButton(context);
        dismissButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        addView(dismissButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
        setVisibility(GONE);
    }

    public void setIntroText(int textId) {
        introView.setText(textId);
    }

    public void showIntroIfNecessary() {
        SharedPreferences preferences = getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (!preferences.getBoolean(INTRO_SHOWN, false)) {
            preferences.edit().putBoolean(INTRO_SHOWN, true).apply();
            dismissButton.setVisibility(GONE);
            introView.setVisibility(VISIBLE);
            setVisibility(VISIBLE);
        }
    }

    public void show() {
        introView.setVisibility(GONE);
        dismissButton.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }
}
