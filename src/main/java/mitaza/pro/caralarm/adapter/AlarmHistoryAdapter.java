/*
 * Feeds a wearable list of past alarms that starts with a title row. The constructor and setAlarms
 * insert an empty AlarmModel at index 0 of the given list. Position 0 is typed as the title and
 * inflated with the title layout, and every other position is bound from its AlarmModel with a
 * date, a status text and a color.
 */
package mitaza.pro.caralarm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.adapter.holder.AlarmHistoryViewHolder;
import mitaza.pro.caralarm.model.AlarmModel;
import mitaza.pro.caralarm.util.DateFormatter;

import java.util.List;

public class AlarmHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private Context context;
    private List<AlarmModel> alarms;

    /**
     * Adapter for alarm history list
     *
     * @param context context for view creation
     * @param alarms  list of alarms; a title item is inserted at the top
     */
    public AlarmHistoryAdapter(Context context, List<AlarmModel> alarms) {
        // Changes the caller's list in place, so with three alarms the list grows to four items
        // and the alarms sit at positions 1 to 3.
        alarms.add(0, new AlarmModel());
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.alarms = alarms;
    }

    @Override
    public int getItemCount() {
        return alarms.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case 3:

                return new WearableListView.ViewHolder(inflater.inflate(R.layout.recycler_item_alarm, parent, false));
            default:

                return new AlarmHistoryViewHolder(inflater.inflate(R.layout.nav_recycler_item_alarms_title, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only alarm rows are bound; the placeholder title item is never read, so its empty fields
        // are never shown.
        switch (holder.getItemViewType()) {
            case 3:
                TextView dateTextView = (TextView) holder.itemView.findViewById(R.id.item_alarm_date_textView);
                TextView statusTextView = (TextView) holder.itemView.findViewById(R.id.item_alarm_status_textView);

                AlarmModel alarmModel = alarms.get(position);

                dateTextView.setText(DateFormatter.formatTimestampString(alarmModel.getDate()));
                statusTextView.setText(alarmModel.getTypeText());

                // Alarms of type alarm get red status text and all other types get white. The
                // color is set on every bind because row views are recycled.
                if (alarmModel.getType().equals("alarm")) {
                    statusTextView.setTextColor(Color.RED);
                } else {
                    statusTextView.setTextColor(Color.WHITE);
                }
                break;
            default:
                break;
        }
    }

    public void setAlarms(List<AlarmModel> alarms) {
        // Each call inserts a new placeholder, so the list passed in must not already start with
        // one.
        alarms.add(0, new AlarmModel());
        this.alarms = alarms;
        notifyDataSetChanged();
    }
}
