/*
 * Parcelable holder of three notification strings (sound, category and alert), with getters and
 * setters and no further logic.
 */
package mitaza.pro.caralarm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IOSNotificationModel implements Parcelable {

    private String sound, category, alert;

    /**
     * Reads sound, category and alert in the same order writeToParcel writes them; changing one
     * side alone mixes the values up.
     */
    protected IOSNotificationModel(Parcel in) {
        sound = in.readString();
        category = in.readString();
        alert = in.readString();
    }

    public static final Creator<IOSNotificationModel> CREATOR = new Creator<IOSNotificationModel>() {
        @Override
        public IOSNotificationModel createFromParcel(Parcel in) {
            return new IOSNotificationModel(in);
        }

        @Override
        public IOSNotificationModel[] newArray(int size) {
            return new IOSNotificationModel[size];
        }
    };

    /**
     * The assignment order here differs from the parameter order but has no effect; only the
     * Parcel order matters. There is no no-arg constructor, so instances come only from this
     * constructor or from CREATOR.
     */
    public IOSNotificationModel(String sound, String category, String alert) {
        this.category = category;
        this.alert = alert;
        this.sound = sound;
    }

    public String getAlert() {
        return alert;
    }

    public String getCategory() {
        return category;
    }

    public String getSound() {
        return sound;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sound);
        dest.writeString(category);
        dest.writeString(alert);
    }
}
