/*
 * Holds the title row of the alarm history list and looks up its history text view once, when the
 * holder is created.
 */
package mitaza.pro.caralarm.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import mitaza.pro.caralarm.R;

public class AlarmHistoryViewHolder extends RecyclerView.ViewHolder {

    private final TextView historyText;

    public AlarmHistoryViewHolder(final View view) {
        super(view);

        historyText = (TextView) view.findViewById(R.id.tv_alarms_history);
    }
}
