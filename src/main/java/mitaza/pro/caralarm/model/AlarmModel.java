/*
 * Alarm event record that moves between Firebase database mapping and Android Parcels, with two
 * display helpers derived from its type string. The six plain string fields are filled by setters
 * or constructors. They are written to a Parcel in a fixed order and read back in that same order,
 * with alarmId last. getStatusColor and getTypeText both switch on type and recognise "inactive",
 * "active" and "alarm"; getStatusColor tolerates a null type, while getTypeText needs type to be
 * set.
 */
package mitaza.pro.caralarm.model;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import mitaza.pro.caralarm.R;

import com.google.firebase.database.Exclude;

public class AlarmModel implements Parcelable {

    /**
     * Every field is a free-form string; no constructor or setter checks the date format or the
     * type value.
     */
    private String carId, carName, date,deviceId, type, userId;

    @Exclude
    private String alarmId;

    /**
     * Firebase's getValue mapping needs this public no-arg constructor before it calls the
     * setters.
     */
    public AlarmModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side silently swaps field
     * values.
     */
    protected AlarmModel(Parcel in) {
        carId = in.readString();
        carName = in.readString();
        date = in.readString();
        deviceId = in.readString();
        type = in.readString();
        userId = in.readString();
        alarmId = in.readString();
    }

    public static final Creator<AlarmModel> CREATOR = new Creator<AlarmModel>() {
        @Override
        public AlarmModel createFromParcel(Parcel in) {
            return new AlarmModel(in);
        }

        @Override
        public AlarmModel[] newArray(int size) {
            return new AlarmModel[size];
        }
    };

    public AlarmModel(String carId, String carName, String date, String deviceId, String type, String userId) {
        this.carId = carId;
        this.carName = carName;
        this.date = date;
        this.deviceId = deviceId;
        this.type = type;
        this.userId = userId;
    }

    public AlarmModel(String carId, String carName, String date, String deviceId, String type, String userId, String alarmId) {
        this.carId = carId;
        this.carName = carName;
        this.date = date;
        this.deviceId = deviceId;
        this.type = type;
        this.userId = userId;
        this.alarmId = alarmId;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public String getCarId() {
        return carId;
    }

    public String getCarName() {
        return carName;
    }

    public String getDate() {
        return date;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Starts from the manatee color and overrides it by type: "alarm" gives warning_label, and
     * "inactive" and "active" give 0, which is a fully transparent color int. A null or any other
     * type keeps manatee.
     */
    @Exclude
    public int getStatusColor(Context context) {
        int color;
        int inProgressColor;
        int alarmColor;

        // getColor(int, Theme) exists from API 23 (M); older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = context.getResources().getColor(R.color.manatee, null);
            inProgressColor = context.getResources().getColor(R.color.jasmine, null);
            alarmColor = context.getResources().getColor(R.color.warning_label, null);
        } else {
            color = context.getResources().getColor(R.color.manatee);
            inProgressColor = context.getResources().getColor(R.color.jasmine);
            alarmColor = context.getResources().getColor(R.color.warning_label);
        }

        if (getType() != null) {
            switch (getType()) {
                case "inactive":
                    color = 0;
                    break;
                case "alarm":
                    color = alarmColor;
                    break;
                case "active":
                    color = 0;
                    break;
            }
        }

        return color;
    }

    public String getType() {
        return type;
    }

    @Exclude
    public String getTypeText() {
        String typeText = "";
        switch (getType()) {
            case "inactive":
                typeText = "Car became inactive";
                break;
            case "alarm":
                typeText = "Alarm received";
                break;
            case "active":
                typeText = "Car became on watch";
                break;
        }
        return typeText;
    }

    public String getUserId() {
        return userId;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(carId);
        dest.writeString(carName);
        dest.writeString(date);
        dest.writeString(deviceId);
        dest.writeString(type);
        dest.writeString(userId);
        dest.writeString(alarmId);
    }
}
