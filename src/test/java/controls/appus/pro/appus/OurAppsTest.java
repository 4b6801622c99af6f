/*
 * Robolectric tests of the app list screens against a local publisher API server. The server's
 * address becomes the "appus.api.base" property, so ApiClient sends its requests there. The tests
 * walk through the prompt, list, details, read-more dialog, install intent and screenshot pager.
 * They also check that the ids extra narrows the list, that a stopped server leaves an empty list,
 * and that a fetch survives recreation. Background work is awaited by queueing behind AsyncTask's
 * serial executor and by polling image views while idling the main looper. PNG files of the list
 * and details are written under target.
 */
package controls.appus.pro.appus;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import controls.appus.pro.appus.activity.AppListActivity;
import controls.appus.pro.appus.stub.PublisherApiServer;
import mitaza.pro.caralarm.StandInTestCase;
import mitaza.pro.caralarm.util.AppsAdHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Job 14: the "our apps" screens against the publisher API stand-in, images through Universal Image Loader. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OurAppsTest extends StandInTestCase {

    /**
     * Started before each test, so every test begins with a fresh server and base address.
     */
    @Before
    public void startServer() throws Exception {
        System.setProperty("appus.api.base", PublisherApiServer.start(0));
    }

    @After
    public void stopServer() {
        PublisherApiServer.stop();
        // Cleared so that later requests use their urls as given.
        System.clearProperty("appus.api.base");
    }

    @Test
    public void promptYesListDetailsReadMoreScreenshotsInstall() throws Exception {
        AppCompatActivity host = start(AppCompatActivity.class, null);
        // After the looper has run, the helper's dialog is found by its "apps_ad_dialog" tag.
        AppsAdHelper.showAppsAdDialog(host);
        idle();
        DialogFragment prompt = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("apps_ad_dialog");
        click(prompt.getDialog().findViewById(mitaza.pro.caralarm.R.id.btn_ok));

        // The OK button's launch is captured as the next started intent rather than run, and then
        // started by hand.
        Intent opened = nextStartedActivity();
        assertEquals(AppListActivity.class.getName(), opened.getComponent().getClassName());

        AppListActivity activity = start(AppListActivity.class, opened);
        awaitFetch();
        RecyclerView apps = (RecyclerView) activity.findViewById(R.id.rv_apps);
        // With no ids sent, the server answers with four apps.
        assertEquals(4, apps.getAdapter().getItemCount());
        // Rows are checked only after their images load, so the screenshot shows them drawn.
        awaitImages(apps, R.id.iv_app_image);
        View row = apps.getChildAt(1);
        assertEquals("Parking Timer", text(row, R.id.tv_app_title));
        assertEquals("Sample Publisher", text(row, R.id.tv_app_publisher));
        screenshot(activity.getWindow().getDecorView(), "our-apps-list.png");

        // Tapping a row shows the details view inside the same activity.
        click(row);
        View details = activity.findViewById(R.id.sv_root);
        assertEquals("Parking Timer", text(details, R.id.tv_app_title));
        assertFalse(text(details, R.id.tv_app_publisher).isEmpty());
        assertEquals("Never overstay a parking meter.", text(details, R.id.tv_app_short_description));
        RecyclerView strip = (RecyclerView) details.findViewById(R.id.rv_screenshots);
        assertEquals(3, strip.getAdapter().getItemCount());
        awaitImage((ImageView) details.findViewById(R.id.iv_app_image));
        awaitImages(strip, R.id.iv_screenshot);
        screenshot(activity.getWindow().getDecorView(), "our-apps-details.png");

        click(details.findViewById(R.id.tv_read_more));
        Fragment detailsFragment = activity.getSupportFragmentManager().findFragmentById(R.id.controls_content_main);
        // The read-more dialog belongs to the details fragment, so it is found through that
        // fragment's child manager.
        Dialog readMore = ((DialogFragment) detailsFragment.getChildFragmentManager().findFragmentByTag("read_more_dialog")).getDialog();
        assertTrue(text(readMore.getWindow().getDecorView(), R.id.tv_description).startsWith("Parking Timer counts down"));
        click(readMore.findViewById(R.id.iv_exit));
        assertFalse(readMore.isShowing());

        click(details.findViewById(R.id.btn_app_install));
        Intent install = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install button opens the store page for the app's package id.
        assertEquals("market://details?id=sample.publisher.parkingtimer", install.getDataString());

        // Tapping the second screenshot opens the pager at index 1 and hides the toolbar; back
        // must show the toolbar again.
        click(strip.getChildAt(1));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        View toolbar = activity.findViewById(R.id.controls_toolbar);
        assertEquals(View.GONE, toolbar.getVisibility());
        awaitImages(pager, R.id.iv_app_image);
        // Each loaded page must have hidden its progress layout.
        for (int i = 0; i < pager.getChildCount(); i++)
            assertEquals(View.GONE, pager.getChildAt(i).findViewById(R.id.progress_layout).getVisibility());

        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    @Test
    public void requestCarriesIdsAndServerDownLeavesListEmpty() throws Exception {
        Intent intent = AppListActivity.newIntent(app())
                .putExtra("arg_idS_activity", "fuel_log,road_weather");
        AppListActivity activity = start(AppListActivity.class, intent);
        awaitFetch();
        RecyclerView apps = (RecyclerView) activity.findViewById(R.id.rv_apps);
        assertEquals(2, apps.getAdapter().getItemCount());
        assertEquals("Fuel Log", text(apps.getChildAt(0), R.id.tv_app_title));
        assertEquals("Road Weather", text(apps.getChildAt(1), R.id.tv_app_title));

        // With the server stopped the request fails, ApiClient.parse turns the null body into an
        // empty list, and the screen stays open with zero rows.
        PublisherApiServer.stop();
        activity = start(AppListActivity.class, AppListActivity.newIntent(activity));
        awaitFetch();
        apps = (RecyclerView) activity.findViewById(R.id.rv_apps);
        assertEquals(0, apps.getAdapter().getItemCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void turnDuringFetchStillShowsList() throws Exception {
        // Holds the serial executor, so the fetch is still waiting while the screen turns.
        CountDownLatch hold = new CountDownLatch(1);
        // Occupies the single serial thread for up to ten seconds, so the fetch queued by the
        // screen waits behind it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        ActivityController<AppListActivity> screen = screen(AppListActivity.class, AppListActivity.newIntent(app()));
        // Recreated while the fetch is still queued; the new instance must still show the list.
        screen.recreate();
        // Releasing the latch lets the queued fetch run.
        hold.countDown();
        awaitFetch();
        RecyclerView apps = (RecyclerView) screen.get().findViewById(R.id.rv_apps);
        assertEquals(4, apps.getAdapter().getItemCount());
    }

    @Test
    public void progressBarStopsOffWindowAndRunsAgainOnIt() {
        ViewGroup content = (ViewGroup) start(AppCompatActivity.class, null).findViewById(android.R.id.content);
        View page = LayoutInflater.from(content.getContext()).inflate(R.layout.fragment_screen_slide_page, content, false);
        content.addView(page);
        // The animators running on this thread (a hidden platform count): the bar's one set.
        assertEquals(1, ValueAnimator.getCurrentAnimationsCount());
        // Detaching the page must stop the bar's animation, and attaching it again must restart
        // it.
        content.removeView(page);
        assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
        content.addView(page);
        assertEquals(1, ValueAnimator.getCurrentAnimationsCount());
    }

    /** AppListFragment fetches on AsyncTask's serial executor: a task queued behind it runs once it has posted its result. */
    private static void awaitFetch() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // idle then runs the result the fetch posted to the main looper.
        idle();
    }

    /** Universal Image Loader loads on its own threads and posts the bitmap to the main looper. */
    private static void awaitImage(ImageView view) throws InterruptedException {
        // Checks every 10 ms and gives up after ten seconds, idling each time so that posted
        // bitmaps get applied.
        long deadline = System.currentTimeMillis() + 10000;
        while (view.getDrawable() == null) {
            if (System.currentTimeMillis() > deadline)
                fail("image not loaded");
            Thread.sleep(10);
            idle();
        }
    }

    private static void awaitImages(ViewGroup list, int id) throws InterruptedException {
        // Waits only on rows currently attached as children, not on every item in the adapter.
        for (int i = 0; i < list.getChildCount(); i++)
            awaitImage((ImageView) list.getChildAt(i).findViewById(id));
    }

    private static void screenshot(View root, String name) throws Exception {
        // Measured and laid out at exactly 480 by 800, so the drawing has a fixed size whatever
        // the window is.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory is created if absent, and the PNG is written at quality 100.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
