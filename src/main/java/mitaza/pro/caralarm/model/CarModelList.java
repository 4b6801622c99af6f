/*
 * Carries a list of CarModel objects through one Parcel: writeTypedList writes each car through
 * its writeToParcel, and createTypedArrayList rebuilds them with CarModel.CREATOR, nested
 * locations included.
 */
package mitaza.pro.caralarm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CarModelList implements Parcelable {

    public final ArrayList<CarModel> carModels;

    protected CarModelList(Parcel in) {
        carModels = in.createTypedArrayList(CarModel.CREATOR);
    }

    public static final Creator<CarModelList> CREATOR = new Creator<CarModelList>() {
        @Override
        public CarModelList createFromParcel(Parcel in) {
            return new CarModelList(in);
        }

        @Override
        public CarModelList[] newArray(int size) {
            return new CarModelList[size];
        }
    };

    /**
     * Keeps the caller's list by reference, so edits to that list appear in carModels.
     */
    public CarModelList(ArrayList<CarModel> carModels) {
        this.carModels = carModels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(carModels);
    }
}
