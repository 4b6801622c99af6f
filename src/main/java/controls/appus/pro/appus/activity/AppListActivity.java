/*
 * Hosts the app list and the screens opened from it in one container, R.id.controls_content_main.
 * onCreate sets the layout and then initializes the shared ImageLoader and the toolbar.
 * BaseActivity then calls initData from onPostCreate, which either puts back the fragment that
 * onSaveInstanceState stored under "mFragment" or creates a new AppListFragment. The toolbar's up
 * button leads to onBackPressed. Fragments can hide or show the toolbar through setToolbarVisible.
 */
package controls.appus.pro.appus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import controls.appus.pro.appus.R;
import controls.appus.pro.appus.fragment.AppListFragment;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import controls.appus.pro.appus.util.Debug;

import java.io.File;

public class AppListActivity extends BaseActivity{

    /**
     * Assigned in initToolbar, which onCreate calls, so setToolbarVisible must not run before
     * onCreate has finished.
     */
    private Toolbar toolbar;

    public static Intent newIntent(Context context) {
        return new Intent(context, AppListActivity.class);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Read from the launching intent and passed to AppListFragment.newInstance only on a fresh
        // start, because a restored fragment keeps its own arguments.
        String appIds = getIntent().getStringExtra("arg_idS_activity");
        if (savedInstanceState != null) {
            // Fetches the fragment instance that onSaveInstanceState registered under the same
            // key, so the screen that was on top when state was saved is shown again.
            Fragment fragment = getSupportFragmentManager().getFragment(savedInstanceState, "mFragment");

            replaceFragment(R.id.controls_content_main,
                fragment, false);
        } else {
            AppListFragment appListFragment = AppListFragment.newInstance(appIds);
            replaceFragment(R.id.controls_content_main,
                appListFragment, false);
        }

    }

    public void setToolbarVisible(boolean visible) {
        if (visible) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            // GONE also frees the toolbar's layout space, so the content below can use the full
            // height.
            toolbar.setVisibility(View.GONE);
        }
    }

    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.controls_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Example Publisher");
    }

    protected void initImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
        // Images written to disk are limited to 480x800. Memory holds one size per image URI
        // through weak references, so the system can reclaim them. The disk size passed is 100 *
        // 1024 * 1024 = 104857600 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
            .diskCacheExtraOptions(480, 800, null)
            .denyCacheImageMultipleSizesInMemory()
            .memoryCache(new WeakMemoryCache())
            .diskCache(new UnlimitedDiskCache(cacheDir)).diskCacheSize(100 * 1024 * 1024)
            .writeDebugLogs().build();
        imageLoader.init(config);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controls_main);

        // Runs before any fragment is attached, which only happens later in onPostCreate, so image
        // loading in the list and detail screens finds the loader initialized.
        initImageLoader();
        initToolbar();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                Debug.log(" *** home **");
                // The up arrow behaves like the back key: it pops the top back stack entry, or
                // finishes the activity when the stack is empty, and the item is reported as
                // handled.
                onBackPressed();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Stores a reference to the fragment currently in the content container, so initData can
        // restore it under the same key.
        getSupportFragmentManager().putFragment(state, "mFragment",
            getSupportFragmentManager().findFragmentById(R.id.controls_content_main));
    }
}
