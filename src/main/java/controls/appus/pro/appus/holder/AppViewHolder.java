/*
 * Fills one row of a RecyclerView list of apps. The constructor looks up the row's container, icon
 * and two text views once, and bind copies an AppModel into them. It also makes a tap on the row
 * open AppDetailsFragment for that model through the given BaseActivity.
 */
package controls.appus.pro.appus.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import controls.appus.pro.appus.R;
import controls.appus.pro.appus.activity.BaseActivity;
import controls.appus.pro.appus.fragment.AppDetailsFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import controls.appus.pro.appus.model.AppModel;
import controls.appus.pro.appus.util.ImageOptions;

public class AppViewHolder extends RecyclerView.ViewHolder {

    private final RelativeLayout container;
    private final ImageView icon;
    private final TextView publisher;
    private final TextView title;

    public AppViewHolder(View v) {
        super(v);

        container = (RelativeLayout)v.findViewById(R.id.rl_app_model);
        icon = (ImageView)v.findViewById(R.id.iv_app_image);
        publisher = (TextView)v.findViewById(R.id.tv_app_publisher);
        title = (TextView)v.findViewById(R.id.tv_app_title);

    }

    public void bind(final BaseActivity activity, final AppModel model) {
        // A null model leaves the row as it was, keeping any text, image and click listener from
        // its previous binding.
        if (model == null) {
            return;
        }

        // Every app shows the same fixed publisher string; no model field is read for it.
        publisher.setText("Sample Publisher");
        // A null name or icon clears the recycled view's earlier text or image.
        title.setText(model.getName());
        ImageLoader.getInstance().displayImage(model.getIcon(), icon, ImageOptions.getOptions());

        // Each bind sets a new listener, replacing the one captured for the row's previous model,
        // so a recycled row opens the right app.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppDetailsFragment fragment = AppDetailsFragment.newInstance(model);
                activity.replaceFragment(R.id.controls_content_main, fragment, true);
            }
        });
    }

}
