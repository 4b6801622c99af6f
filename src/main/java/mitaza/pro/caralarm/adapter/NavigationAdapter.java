/*
 * Adapter for the drawer. One flat list holds the cars, then one add-car row, then an alarms
 * title, then the alarms. getItemViewType maps each position to one of the four types from the two
 * list sizes, and onBindViewHolder reverses that mapping to find the car or alarm index. setCars
 * and setAlarms swap in a list and redraw everything, so positions always follow the current
 * sizes.
 */
package mitaza.pro.caralarm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.activity.CarViewActivity;
import mitaza.pro.caralarm.activity.MainActivity;
import mitaza.pro.caralarm.adapter.holder.AlarmHistoryViewHolder;
import mitaza.pro.caralarm.callbacks.Tagged;
import mitaza.pro.caralarm.model.AlarmListState;
import mitaza.pro.caralarm.model.AlarmModel;
import mitaza.pro.caralarm.model.CarListState;
import mitaza.pro.caralarm.model.CarModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the navigation drawer: the user's cars, a row that adds a car, the alarms title and the
 * recent alarms.
 */
public class NavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on when creating and binding rows.
     */
    private static final int TYPE_CAR = 0;
    private static final int TYPE_ADD_CAR = 1;
    private static final int TYPE_ALARMS_TITLE = 2;
    private static final int TYPE_ALARM = 3;

    private final LayoutInflater inflater;
    private Context context;
    private Tagged host;
    private ArrayList<CarModel> cars;
    private List<AlarmModel> alarms;

    /**
     * @param host the screen that hosts the drawer; the add row opens its new-car screen when it
     *             is the main screen. The list states carry no data.
     */
    public NavigationAdapter(Context context, CarListState carListState, ArrayList<CarModel> cars,
                             AlarmListState alarmListState, List<AlarmModel> alarms, Tagged host) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.cars = cars;
        this.alarms = alarms;
        this.host = host;
    }

    @Override
    public int getItemCount() {
        // The add-car and title rows are always present, so with no cars and no alarms the count
        // is 2.
        return cars.size() + 2 + alarms.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 2 cars and 3 alarms: positions 0 and 1 are cars, 2 is the add row, 3 is the
        // title, and 4 to 6 are the alarms, for a count of 7.
        if (position < cars.size()) {
            return TYPE_CAR;
        } else if (position == cars.size()) {
            return TYPE_ADD_CAR;
        } else if (position == cars.size() + 1) {
            return TYPE_ALARMS_TITLE;
        } else {
            return TYPE_ALARM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_CAR:
                // RecyclerView.ViewHolder is abstract, so empty anonymous subclasses are used;
                // binding then finds the child views by id each time.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.recycler_item_cars, parent, false)) {
                };
            case TYPE_ADD_CAR:
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.nav_recycler_item_add_car, parent, false)) {
                };
            case TYPE_ALARMS_TITLE:
                // Only the title row uses a dedicated holder class.
                return new AlarmHistoryViewHolder(inflater.inflate(R.layout.nav_recycler_item_alarms_title, parent, false));
            default:
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.recycler_item_alarm_history, parent, false)) {
                };
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_CAR:
                // Car rows come first, so the position is the car index.
                final CarModel car = cars.get(position);
                TextView nameView = (TextView) holder.itemView.findViewById(R.id.item_cars_car_title_textView);
                TextView statusView = (TextView) holder.itemView.findViewById(R.id.item_cars_car_status_textView);

                nameView.setText(car.getCarName());
                statusView.setText(car.getStatusText(context));
                statusView.setTextColor(car.getStatusColor(context));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click passes the whole current list as well as the tapped car.
                        context.startActivity(CarViewActivity.getLaunchIntent(context, cars, car));
                    }
                });
                break;
            case TYPE_ADD_CAR:
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks on the add row are ignored when the host is anything other than
                        // MainActivity.
                        if (host instanceof MainActivity) {
                            ((MainActivity) host).openCarDetails();
                        }
                    }
                });
                break;
            case TYPE_ALARM:
                // Subtracting the cars and the two fixed rows gives the alarm index: with 2 cars,
                // position 4 is alarm 0. The binding is shared with AlarmAdapter, so drawer rows
                // and history rows look alike.
                AlarmAdapter.bindAlarm(holder.itemView, alarms.get(position - cars.size() - 2));
                break;
            // The title row needs no binding.
            default:
                break;
        }
    }

    public void setCars(ArrayList<CarModel> cars) {
        this.cars = cars;
        // The whole list is redrawn because every row after the cars shifts when the car count
        // changes.
        notifyDataSetChanged();
    }

    public void setAlarms(List<AlarmModel> alarms) {
        this.alarms = alarms;
        notifyDataSetChanged();
    }
}
