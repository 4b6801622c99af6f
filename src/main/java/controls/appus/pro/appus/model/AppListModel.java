/*
 * Holds a list of AppModel entries that can be passed through a Parcel and searched by link.
 */
package controls.appus.pro.appus.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AppListModel implements Parcelable {

    private ArrayList<AppModel> apps = new ArrayList<>();

    public AppListModel() {

    }

    public AppListModel(ArrayList<AppModel> apps) {
        // The caller's list is stored as given, so later changes to it show up here; setAppModels
        // does the same.
        this.apps = apps;
    }

    protected AppListModel(Parcel in) {
        // Pairs with writeTypedList in writeToParcel, restoring the entries in order through
        // AppModel.CREATOR; a null list written there comes back as null.
        apps = in.createTypedArrayList(AppModel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(apps);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AppListModel> CREATOR = new Parcelable.Creator<AppListModel>() {
        @Override
        public AppListModel createFromParcel(Parcel in) {
            return new AppListModel(in);
        }

        @Override
        public AppListModel[] newArray(int size) {
            return new AppListModel[size];
        }
    };

    /**
     * Linear scan that returns the first app whose link equals the argument. Entries with a null
     * link are skipped, and a null argument or no match gives null.
     */
    public AppModel getApp(String link) {
        for (AppModel appModel : apps) {
            String appLink = appModel.getLink();
            if (appLink != null && appLink.equals(link)) {
                return appModel;
            }
        }

        return null;
    }

    public ArrayList<AppModel> getAppModels() {
        return apps;
    }

    public void setAppModels(ArrayList<AppModel> apps) {
        this.apps = apps;
    }
}
