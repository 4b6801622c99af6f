/*
 * Carries one screenshot's image URI together with a title and a description, and makes them
 * Parcelable so AppModel can write it inside its screenshot list. ScreenshotViewHolder loads the
 * URI from getScreenshot; the title and description are only stored and parcelled here.
 */
package controls.appus.pro.appus.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ScreenshotModel implements Parcelable {

    private String screenshot;
    private String imageTitle;
    private String imageDescription;

    /**
     * Leaves all three strings null, so ScreenshotViewHolder skips loading an image for such an
     * entry.
     */
    public ScreenshotModel() {

    }

    public ScreenshotModel(String screenshot, String imageTitle, String imageDescription) {
        this.screenshot = screenshot;
        this.imageTitle = imageTitle;
        this.imageDescription = imageDescription;
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them. Changing one side
     * without the other would shift every value into the wrong field, with no error raised.
     */
    protected ScreenshotModel(Parcel in) {
        screenshot = in.readString();
        imageTitle = in.readString();
        imageDescription = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(screenshot);
        dest.writeString(imageTitle);
        dest.writeString(imageDescription);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ScreenshotModel> CREATOR = new Parcelable.Creator<ScreenshotModel>() {
        @Override
        public ScreenshotModel createFromParcel(Parcel in) {
            return new ScreenshotModel(in);
        }

        @Override
        public ScreenshotModel[] newArray(int size) {
            return new ScreenshotModel[size];
        }
    };

    public String getImageDescription() {
        return imageDescription;
    }

    public String getImageTitle() {
        return imageTitle;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public void setImageDescription(String imageDescription) {
        this.imageDescription = imageDescription;
    }

    public void setImageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }
}
