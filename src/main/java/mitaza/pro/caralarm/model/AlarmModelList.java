/*
 * Carries a whole list of AlarmModel objects through a single Parcel: writeToParcel emits it with
 * writeTypedList, and the Parcel constructor rebuilds it element by element through
 * AlarmModel.CREATOR.
 */
package mitaza.pro.caralarm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AlarmModelList implements Parcelable {

    public final ArrayList<AlarmModel> alarmModels;

    protected AlarmModelList(Parcel in) {
        alarmModels = in.createTypedArrayList(AlarmModel.CREATOR);
    }

    public static final Creator<AlarmModelList> CREATOR = new Creator<AlarmModelList>() {
        @Override
        public AlarmModelList createFromParcel(Parcel in) {
            return new AlarmModelList(in);
        }

        @Override
        public AlarmModelList[] newArray(int size) {
            return new AlarmModelList[size];
        }
    };

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * alarmModels.
     */
    public AlarmModelList(ArrayList<AlarmModel> alarmModels) {
        this.alarmModels = alarmModels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(alarmModels);
    }

}
