/*
 * Describes one app: its name, long and short descriptions, icon URI, link and screenshots. It is
 * Parcelable, so it can travel alone or inside AppListModel's typed list. AppViewHolder displays
 * the name and icon, AppDetailsFragment.newInstance receives the whole model, and AppListModel
 * finds entries by link.
 */
package controls.appus.pro.appus.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AppModel implements Parcelable {

    private String name;
    private String description;
    private String shortDescription;
    private String icon;
    private String link;
    /**
     * Starts empty, so a model from the no-argument constructor has a non-null list. The
     * six-argument constructor and setScreenshots store whatever they are given, null included.
     */
    private List<ScreenshotModel> screenshots = new ArrayList<>();

    public AppModel() {

    }

    public AppModel(String name, String description, String shortDescription, String icon, String link, List<ScreenshotModel> screenshots) {
        this.name = name;
        this.description = description;
        this.shortDescription = shortDescription;
        this.icon = icon;
        this.link = link;
        this.screenshots = screenshots;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. readList needs
     * ScreenshotModel's class loader to find its CREATOR for each element. A null list written as
     * -1 leaves the fresh list empty.
     */
    protected AppModel(Parcel in) {
        name = in.readString();
        description = in.readString();
        shortDescription = in.readString();
        icon = in.readString();
        link = in.readString();
        screenshots = new ArrayList<>();
        in.readList(screenshots, ScreenshotModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(shortDescription);
        dest.writeString(icon);
        dest.writeString(link);
        // writeList sends each screenshot through writeValue, which records the element's class
        // name ahead of its own writeToParcel data; readList relies on that.
        dest.writeList(screenshots);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AppModel> CREATOR = new Parcelable.Creator<AppModel>() {
        @Override
        public AppModel createFromParcel(Parcel in) {
            return new AppModel(in);
        }

        @Override
        public AppModel[] newArray(int size) {
            return new AppModel[size];
        }
    };

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public List<ScreenshotModel> getScreenshots() {
        return screenshots;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScreenshots(List<ScreenshotModel> screenshots) {
        this.screenshots = screenshots;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }
}
