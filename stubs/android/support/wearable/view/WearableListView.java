// Stand-in for the Wear UI library's WearableListView, which is not served: a small replacement holding
// only its ViewHolder, a RecyclerView ViewHolder.
package android.support.wearable.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class WearableListView {

    private WearableListView() {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
