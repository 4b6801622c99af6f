/*
 * Runs a six-page swipeable introduction. ScreensAdapter supplies one layout per page, and
 * ParallaxPageTransformer shifts and fades parts of each page. A page-change listener keeps five
 * indicator dots and the skip and done buttons in step with the current page. Index 4 shows the
 * done button; swiping on to index 5, or tapping skip or done, closes the screen with a fade. The
 * done button's label depends on a static flag that createIntent sets before the activity starts.
 */
package mitaza.pro.caralarm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.animation.ViewAnimationHelper;
import mitaza.pro.caralarm.dialogs.LayoutFragment;

public class WelcomeScreenActivity extends AppCompatActivity {
    ViewPager pager;
    PagerAdapter pagerAdapter;
    LinearLayout indicatorContainer;
    Button skipButton;
    Button doneButton;

    /**
     * Records whether the pager currently has its opaque background, so onPageScrolled changes the
     * color only when the state flips.
     */
    boolean buttonsVisibleBackground = true;

    /**
     * Static so that createIntent can set it before any instance exists. onCreate reads it, and it
     * keeps its last value for later launches.
     */
    private static boolean showLoginButton = true;

    /**
     * The five dots cover pages 0 to 4. On page 5 every dot is set inactive, and positions 6 and
     * above are ignored.
     */
    private void updateIndicators(int pos) {
        if (pos < 6) {
            for (int index = 0; index < 5; index++) {
                ImageView imageView = (ImageView) indicatorContainer.getChildAt(index);
                if (index == pos) {
                    imageView.setImageResource(R.drawable.pagination_active);
                } else {
                    imageView.setImageResource(R.drawable.pagination_inactive);
                }
            }
        }
    }

    private void setupIndicators() {
        indicatorContainer = LinearLayout.class.cast(findViewById(R.id.circles));
        // Converts 16 dp to pixels with rounding: at density 2.0 this is 32 + 0.5 = 32.5,
        // truncated to 32; at 1.5 it is 24 + 0.5 = 24.5, truncated to 24.
        int padding = (int) (16 * getResources().getDisplayMetrics().density + 0.5f);

        for (int index = 0; index < 5; index++) {
            ImageView imageView = new ImageView(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setAdjustViewBounds(true);
            imageView.setPadding(padding, 0, padding, 0);

            // The dots exist only once this loop has run, so updateIndicators must not be called
            // before it, since it reads the first five children.
            indicatorContainer.addView(imageView);
        }

        updateIndicators(0);
    }

    /**
     * Writes the static flag, so the label choice applies to whichever instance starts next.
     */
    public static Intent createIntent(Context context, boolean showLoginButton) {
        Intent intent = new Intent(context, WelcomeScreenActivity.class);
        WelcomeScreenActivity.showLoginButton = showLoginButton;
        return intent;
    }

    private void closeScreen() {
        finish();
        // Called right after finish so the fade replaces the default exit animation.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    @Override
    public void onBackPressed() {
        // Back steps to the previous page and leaves the screen only from the first page.
        if (pager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.welcome_layout);

        skipButton = Button.class.cast(findViewById(R.id.btn_skip));
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeScreen();
            }
        });

        doneButton = Button.class.cast(findViewById(R.id.done));

        // True shows a log-in label and false a close label; both labels lead to closeScreen.
        if (showLoginButton) {
            doneButton.setText(R.string.log_in);
        } else {
            doneButton.setText(R.string.close);
        }
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeScreen();
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new ScreensAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(true, new ParallaxPageTransformer());

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While dragging from page 4 toward page 5 (offset above 0), the pager's
                // background becomes transparent; any other scroll state restores the light
                // background. For example, position 4 with offset 0.3 makes it transparent, and
                // position 3 with offset 0.9 restores it.
                if (position == 4 && positionOffset > 0) {
                    if (buttonsVisibleBackground) {
                        pager.setBackgroundColor(Color.TRANSPARENT);
                        buttonsVisibleBackground = false;
                    }
                } else if (!buttonsVisibleBackground) {
                    pager.setBackgroundColor(getResources().getColor(R.color.primary_material_light));
                    buttonsVisibleBackground = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);
                // Page 4 swaps skip for done, and pages 0 to 3 show skip. Reaching page 5 closes
                // the screen, so that page serves only as an exit swipe.
                if (position == 4) {
                    skipButton.setVisibility(View.GONE);
                    doneButton.setVisibility(View.VISIBLE);
                } else if (position < 4) {
                    skipButton.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.GONE);
                } else if (position == 5) {

                    closeScreen();
                }
            }
        });

        // Builds the dots and marks the first one, matching the pager's initial page 0.
        setupIndicators();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pager != null) {
            // Removes the page-change listener, which holds references to this activity's buttons
            // and indicators.
            pager.clearOnPageChangeListeners();
        }
    }

    private class ScreensAdapter extends FragmentPagerAdapter {

        public ScreensAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions map to layouts out of numeric order: pages 0 and 1 use screen5 and screen6,
         * and pages 2 to 5 use screen1 to screen4. A position outside 0 to 5 returns null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0: {
                    fragment = LayoutFragment.newInstance(R.layout.fragment_screen5);
                    break;
                }
                case 1: {
                    fragment = LayoutFragment.newInstance(R.layout.fragment_screen6);
                    break;
                }
                case 2: {
                    fragment = LayoutFragment.newInstance(R.layout.fragment_screen1);
                    break;
                }
                case 3: {
                    fragment = LayoutFragment.newInstance(R.layout.fragment_screen2);
                    break;
                }
                case 4: {
                    fragment = LayoutFragment.newInstance(R.layout.fragment_screen3);
                    break;
                }
                case 5: {
                    fragment = LayoutFragment.newInstance(R.layout.fragment_screen4);
                    break;
                }
                default:
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // This count must stay at six, because the listener treats index 4 as the last real
            // page and index 5 as the exit page.
            return 6;
        }
    }

    /**
     * position is the page's offset from the center in page widths: 0 is centered, -1 is one page
     * to the left and 1 is one page to the right.
     */
    public class ParallaxPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            View welcomeFragment = view.findViewById(R.id.welcome_fragment);
            View screenDesc = view.findViewById(R.id.screen_desc);

            if (0 <= position && position < 1) {
                // For a page within one width of the center, the whole page is shifted against the
                // swipe. This cancels the pager's own movement, so the page holds still while the
                // next one comes in.
                ViewAnimationHelper.setTranslationX(view, pageWidth * -position);
            }

            if (-1 < position && position < 0) {
                ViewAnimationHelper.setTranslationX(view, pageWidth * -position);
            }

            if (position <= -1 || position >= 1) {
                // This page is off-screen.
            } else if (position == 0) {
                // This page is in the center
            } else {
                // This page is moving in or out of the center
                if (welcomeFragment != null)
                    ViewAnimationHelper.setAlpha(welcomeFragment, 1 - Math.abs(position));

                // screenDesc is moved back by the same amount, so it still slides with the swipe,
                // and it and welcomeFragment fade with distance. Example: with width 1000 and
                // position 0.25, the page is translated by -250, screenDesc by +250, and both get
                // alpha 0.75.
                if (screenDesc != null) {
                    ViewAnimationHelper.setTranslationX(screenDesc, pageWidth * position);
                    ViewAnimationHelper.setAlpha(screenDesc, 1 - Math.abs(position));
                }
            }
        }
    }


}
