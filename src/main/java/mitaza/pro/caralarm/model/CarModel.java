/*
 * Car record for Firebase database mapping and Android Parcels, whose status string drives the
 * activity flag, color and text helpers. Five status values are handled: "inactive", "active",
 * "alarm", and the transitional "active_in_progress" and "inactive_in_progress", which setActive
 * and setActiveInProgress write. isActive, getStatusWithoutInProgress, getStatusColor and
 * getStatusText all read that one field, so any other string falls through to their defaults.
 * Parcel writing and reading share a fixed field order, with the nested location in the middle and
 * carId last.
 */
package mitaza.pro.caralarm.model;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.util.Logger;

import com.google.firebase.database.Exclude;

public class CarModel implements Parcelable {

    private String carName;
    private String status;
    private String userId;
    private String deviceName;
    private String deviceId;
    private LocationModel location;

    /**
     * carId is set only by the seven-argument constructor, setCarId or unparcelling; the other
     * constructors leave it null.
     */
    @Exclude
    private String carId;

    /**
     * Firebase's getValue mapping needs this no-arg constructor; it then fills the fields through
     * the setters.
     */
    public CarModel() {
    }

    public CarModel(String carName, LocationModel location, String status, String userId, String deviceName, String deviceId) {
        this.carName = carName;
        this.location = location;
        this.status = status;
        this.userId = userId;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
    }

    public CarModel(String carName, LocationModel location, String status, String userId, String deviceName, String deviceId, String carId) {
        this.carName = carName;
        this.location = location;
        this.status = status;
        this.userId = userId;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.carId = carId;
    }

    /**
     * Field order must mirror writeToParcel exactly; location is read with LocationModel's class
     * loader so its CREATOR can be found.
     */
    protected CarModel(Parcel in) {
        carName = in.readString();
        status = in.readString();
        userId = in.readString();
        deviceName = in.readString();
        deviceId = in.readString();
        location = in.readParcelable(LocationModel.class.getClassLoader());
        carId = in.readString();
    }

    public static final Creator<CarModel> CREATOR = new Creator<CarModel>() {
        @Override
        public CarModel createFromParcel(Parcel in) {
            return new CarModel(in);
        }

        @Override
        public CarModel[] newArray(int size) {
            return new CarModel[size];
        }
    };

    public String getCarId() {
        return carId;
    }

    public String getCarName() {
        return carName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public LocationModel getLocation() {
        return location;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Defaults to manatee. "inactive_in_progress" and "active" switch to jasmine, and "alarm"
     * switches to warning_label. "inactive", "active_in_progress", null and unknown statuses all
     * keep manatee.
     */
    @Exclude
    public int getStatusColor(Context context) {
        int color;
        int inProgressColor;
        int alarmColor;

        // The two-argument getColor with a Theme exists only from API 23; earlier versions need
        // the one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = context.getResources().getColor(R.color.manatee, null);
            inProgressColor = context.getResources().getColor(R.color.jasmine, null);
            alarmColor = context.getResources().getColor(R.color.warning_label, null);
        } else {
            color = context.getResources().getColor(R.color.manatee);
            inProgressColor = context.getResources().getColor(R.color.jasmine);
            alarmColor = context.getResources().getColor(R.color.warning_label);
        }

        if (getStatus() != null) {
            switch (getStatus()) {
                case "inactive":
                    break;
                case "active_in_progress":
                    break;
                case "inactive_in_progress":
                    color = inProgressColor;
                    break;
                case "alarm":
                    color = alarmColor;
                    break;
                case "active":
                    color = inProgressColor;
                    break;
            }
        }

        return color;
    }


    /**
     * A null status returns "" early. Both in-progress statuses share the car_status_in_progress
     * string, and an unknown status also yields "".
     */
    @Exclude
    public String getStatusText(Context context) {
        String statusText = "";
        if (status == null) {
            return statusText;
        }
        switch (status) {
            case "inactive":
                statusText = context.getString(R.string.car_status_inactive);
                break;
            case "active_in_progress":
                statusText = context.getString(R.string.car_status_in_progress);
                break;
            case "inactive_in_progress":
                statusText = context.getString(R.string.car_status_in_progress);
                break;
            case "alarm":
                statusText = context.getString(R.string.car_status_alarm);
                break;
            case "active":
                statusText = context.getString(R.string.car_status_active);
                break;
        }
        return statusText;
    }

    /**
     * Collapses every status to "active" or "inactive" through isActive; for example,
     * "inactive_in_progress" becomes "inactive" and "alarm" becomes "active".
     */
    @Exclude
    public String getStatusWithoutInProgress() {
        if (isActive()) {
            return "active";
        } else {
            return "inactive";
        }
    }

    public String getUserId() {
        return userId;
    }

    /**
     * True for "active", "active_in_progress" and "alarm". False for "inactive",
     * "inactive_in_progress", any other string, and null, which is also logged.
     */
    @Exclude
    public boolean isActive() {
        boolean active = false;
        if (getStatus() == null) {
            Logger.logInfo("getStatus() = null");
            return false;
        }
        switch (getStatus()) {
            case "active_in_progress":
                active = true;
                break;
            case "active":
                active = true;
                break;
            case "alarm":
                active = true;
                break;
        }
        return active;
    }

    public void setActive(boolean active) {
        if (active) {
            setStatus("active");
        } else {
            setStatus("inactive");
        }
    }

    /**
     * Marks a transition rather than a settled state: true writes "active_in_progress" and false
     * writes "inactive_in_progress". isActive then reads them as true and false respectively.
     */
    public void setActiveInProgress(boolean active) {
        if (active) {
            setStatus("active_in_progress");
        } else {
            setStatus("inactive_in_progress");
        }
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setLocation(LocationModel location) {
        this.location = location;
    }

    public void setStatus(String status) {
        this.status = status;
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
        dest.writeString(carName);
        dest.writeString(status);
        dest.writeString(userId);
        dest.writeString(deviceName);
        dest.writeString(deviceId);
        // location is nested as a Parcelable between deviceId and carId, so the Parcel constructor
        // has to read it at that same position.
        dest.writeParcelable(location, flags);
        dest.writeString(carId);
    }
}
