/*
 * Shows screenshot thumbnails in a RecyclerView and forwards every item click to one listener
 * supplied by the owner. Each row inflates screenshot_item and is filled by
 * ScreenshotViewHolder.bind. The clicked item's view is passed on, so the owner can map it back to
 * a position.
 */
package controls.appus.pro.appus.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import controls.appus.pro.appus.R;
import controls.appus.pro.appus.holder.ScreenshotViewHolder;
import controls.appus.pro.appus.model.ScreenshotModel;

import java.util.List;

public class ScreenshotAdapter extends RecyclerView.Adapter {
    private List<ScreenshotModel> screenshots;
    /**
     * Called with the clicked item view; it must be non-null because onClick calls it without a
     * check.
     */
    private View.OnClickListener clickListener;

    public ScreenshotAdapter(List<ScreenshotModel> screenshots, View.OnClickListener clickListener) {
        this.screenshots = screenshots;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return screenshots.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        final ScreenshotViewHolder holder = (ScreenshotViewHolder) h;
        bindHolder(holder, position);
    }

    public ScreenshotViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.screenshot_item, parent, false);

        final ScreenshotViewHolder holder = new ScreenshotViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row view itself reaches the listener, so
                // RecyclerView.getChildAdapterPosition can resolve it, as AppDetailsFragment does.
                clickListener.onClick(v);
            }
        });

        return holder;
    }

    public void bindHolder(ScreenshotViewHolder holder, int position) {
        holder.bind(screenshots.get(position));
    }

    public void setScreenshots(List<ScreenshotModel> screenshots) {
        // Kept by reference. AppDetailsFragment passes the same list it indexes on click, so
        // positions in both stay aligned.
        this.screenshots = screenshots;
        notifyDataSetChanged();
    }
}
