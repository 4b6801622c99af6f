/*
 * Feeds a list of AppModel items to a RecyclerView, inflating one card layout per row and handing
 * each row's model and the host activity to AppViewHolder.bind. The list is held by reference and
 * replaced as a whole through setApps, which redraws every row.
 */
package controls.appus.pro.appus.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import controls.appus.pro.appus.R;
import controls.appus.pro.appus.activity.BaseActivity;
import controls.appus.pro.appus.holder.AppViewHolder;
import controls.appus.pro.appus.model.AppModel;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter {

    /**
     * Passed through to each holder on bind.
     */
    private BaseActivity activity;
    private List<AppModel> apps;

    public AppListAdapter(BaseActivity activity, List<AppModel> apps) {
        this.activity = activity;
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        // The cast holds because createHolder is the only source of holders here and always builds
        // an AppViewHolder.
        final AppViewHolder holder = (AppViewHolder) h;
        bindHolder(holder, position);
    }

    public AppViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.card_view_app_item, parent, false);

        final AppViewHolder holder = new AppViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return holder;
    }

    public void bindHolder(AppViewHolder holder, int position) {
        AppModel app = apps.get(position);

        holder.bind(activity, app);
    }

    public void setApps(List<AppModel> apps) {
        // The caller's list object itself is kept, so later changes to it appear only after
        // another notify call.
        this.apps = apps;

        notifyDataSetChanged();
    }
}
