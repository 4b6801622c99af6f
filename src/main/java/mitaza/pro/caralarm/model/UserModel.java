/*
 * User profile record that travels through Android Parcels: five strings set by the constructor or
 * setters, then written and read in one fixed order. currentCarId is only stored; nothing here
 * links it to a car record.
 */
package mitaza.pro.caralarm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserModel implements Parcelable {

    private String currentCarId, email, phoneNumber, userId, userName;

    /**
     * The empty constructor leaves all five fields null until setters fill them, so getters return
     * null for anything unset.
     */
    public UserModel() {
    }

    public UserModel(String currentCarId, String email, String phoneNumber, String userId, String userName) {
        this.currentCarId = currentCarId;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.userId = userId;
        this.userName = userName;
    }

    /**
     * Reads currentCarId, email, phoneNumber, userId and userName in exactly writeToParcel's
     * order; a field added to one method must be added at the same position in the other.
     */
    protected UserModel(Parcel in) {
        currentCarId = in.readString();
        email = in.readString();
        phoneNumber = in.readString();
        userId = in.readString();
        userName = in.readString();
    }

    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    public String getCurrentCarId() {
        return currentCarId;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setCurrentCarId(String currentCarId) {
        this.currentCarId = currentCarId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeString accepts null, so unset fields round-trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currentCarId);
        dest.writeString(email);
        dest.writeString(phoneNumber);
        dest.writeString(userId);
        dest.writeString(userName);
    }
}
