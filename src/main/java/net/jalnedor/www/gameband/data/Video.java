package net.jalnedor.www.gameband.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video row of an article: the local video and thumbnail files, their size, and the URLs the
 * server gave them once uploaded (null until then).
 */
public class Video implements Parcelable {

    public String videoPath;

    public int videoWidth;

    public int videoHeight;

    public String thumbnailPath;

    public String videoUrl;

    public String thumbnailUrl;

    /**
     * The upload URLs are not set here. They stay null until assigned and are parceled as null
     * strings.
     */
    public Video(String videoPath, int width, int height, String thumbnailPath) {
        this.videoPath = videoPath;
        this.videoWidth = width;
        this.videoHeight = height;
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor.
        dest.writeString(this.videoPath);
        dest.writeInt(this.videoWidth);
        dest.writeInt(this.videoHeight);
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.videoUrl);
        dest.writeString(this.thumbnailUrl);
    }

    /**
     * Reads fields in the same order writeToParcel writes them. A new field has to be added at the
     * same position in both.
     */
    protected Video(Parcel in) {
        this.videoPath = in.readString();
        this.videoWidth = in.readInt();
        this.videoHeight = in.readInt();
        this.thumbnailPath = in.readString();
        this.videoUrl = in.readString();
        this.thumbnailUrl = in.readString();
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
