/*
 * Shows the list of cars on the watch, one row per CarModel, with the car's name and a status text
 * and color taken from the model. Tapping a row starts the car details screen for that car, and
 * setCars swaps the whole list and redraws it.
 */
package mitaza.pro.caralarm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.activity.CarDetailsActivity;
import mitaza.pro.caralarm.model.CarModel;

import java.util.List;

public class CarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private Context context;
    private List<CarModel> cars;

    /**
     * Adapter for cars list
     *
     * @param context context for view creation
     * @param cars    list of available cars
     */
    public CarListAdapter(Context context, List<CarModel> cars) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.cars = cars;
    }

    @Override
    public int getItemCount() {
        return cars.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.recycler_item_cars, parent, false);
        // Full width and content height are set in code, replacing the layout params from
        // inflation so each row spans the list.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return new WearableListView.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final CarModel car = cars.get(position);
        TextView carTitleTextView = (TextView) holder.itemView.findViewById(R.id.item_cars_car_title_textView);
        TextView carStatusTextView = (TextView) holder.itemView.findViewById(R.id.item_cars_car_status_textView);

        carTitleTextView.setText(car.getCarName());
        carStatusTextView.setText(car.getStatusText(context));
        carStatusTextView.setTextColor(car.getStatusColor(context));

        // The listener is set again on each bind, so a recycled row opens the car it now shows,
        // captured through the final car variable.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(CarDetailsActivity.createIntent(context, car));
            }
        });
    }

    public void setCars(List<CarModel> cars) {
        // The list is held by reference, not copied, so later changes to it appear only after a
        // notify call.
        this.cars = cars;
        notifyDataSetChanged();
    }
}
