package mitaza.pro.caralarm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.model.AlarmModel;
import mitaza.pro.caralarm.util.DateFormatter;

import java.util.List;

public class AlarmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AlarmModel> alarms;

    /**
     * Adapter for a car's alarm history
     *
     * @param alarms list of alarms, newest first
     */
    public AlarmAdapter(List<AlarmModel> alarms) {
        this.alarms = alarms;
    }

    @Override
    public int getItemCount() {
        return alarms.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_alarm_history, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAlarm(holder.itemView, alarms.get(position));
    }

    /**
     * A date or type that is not one of the app's (the placeholder rows of an empty history) shows
     * as empty text. getStatusColor is 0 for ordinary events, so only alarms get a marked type.
     */
    static void bindAlarm(View itemView, AlarmModel alarm) {
        Context context = itemView.getContext();
        TextView dateView = (TextView) itemView.findViewById(R.id.tv_alarm_date);
        TextView typeView = (TextView) itemView.findViewById(R.id.tv_alarm_type);

        dateView.setText(DateFormatter.formatTimestampString(alarm.getDate()));
        typeView.setText(alarm.getTypeText());
        typeView.setBackgroundColor(alarm.getStatusColor(context));
    }

    public void setAlarms(List<AlarmModel> alarms) {
        this.alarms = alarms;
        notifyDataSetChanged();
    }
}
