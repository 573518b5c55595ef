/*
 * Holds one node of an entry's content tree. Gson fills it from JSON, and it is passed between
 * Android components as a Parcelable. A node carries a type, text, color and size, media
 * locations, and an optional list of child nodes of the same class, so a whole tree travels in one
 * parcel. writeToParcel and the Parcel constructor must keep the same field order, because the
 * parcel stores values only, not field names.
 */
package net.jalnedor.www.gameband.network.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class EntryContent implements Parcelable {
    private String type;
    /**
     * Child nodes, which stay null when the JSON had no contents array. They are kept as a list so
     * that writeTypedList and createTypedArrayList can carry them.
     */
    private List<EntryContent> contents;
    private String content;
    private int color;
    private int size;
    private String src;
    private String local;
    @SerializedName("video_local")
    private String videoLocal;
    @SerializedName("video_src")
    private String videoSrc;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Copies the list into a new array on each call, and returns null rather than an empty array
     * when there are no children.
     */
    public EntryContent[] getContents() {
        return contents == null ? null : contents.toArray(new EntryContent[contents.size()]);
    }

    public void setContents(EntryContent[] contents) {
        // Arrays.asList wraps the given array without copying it, so the list has a fixed size and
        // later writes to the caller's array show through.
        this.contents = Arrays.asList(contents);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getColor() {
        return color;
    }

    /**
     * Returns this so the color and size setters can be chained, for example new
     * EntryContent().setColor(c).setSize(s).
     */
    public EntryContent setColor(int color) {
        this.color = color;

        return this;
    }

    public int getSize() {
        return size;
    }

    public EntryContent setSize(int size) {
        this.size = size;

        return this;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getVideoLocal() {
        return videoLocal;
    }

    public void setVideoLocal(String videoLocal) {
        this.videoLocal = videoLocal;
    }

    public String getVideoSrc() {
        return videoSrc;
    }

    public void setVideoSrc(String videoSrc) {
        this.videoSrc = videoSrc;
    }

    @Override
    public String toString() {
        return "EntryContent{" +
                "type='" + type + '\'' +
                ", contents=" + contents +
                ", content='" + content + '\'' +
                ", color=" + color +
                ", size=" + size +
                ", src='" + src + '\'' +
                ", local='" + local + '\'' +
                ", videoLocal='" + videoLocal + '\'' +
                ", videoSrc='" + videoSrc + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        // A null list is written as a -1 length marker, which createTypedArrayList reads back as
        // null, so a missing child list survives the round trip.
        dest.writeTypedList(contents);
        dest.writeString(this.content);
        dest.writeInt(this.color);
        dest.writeInt(this.size);
        dest.writeString(this.src);
        dest.writeString(this.local);
        dest.writeString(this.videoLocal);
        dest.writeString(this.videoSrc);
    }

    public EntryContent() {
    }

    private EntryContent(Parcel in) {
        this.type = in.readString();
        // Reads the children recursively through CREATOR. Each child consumes its own fields in
        // the same order before the parent goes on to read content.
        this.contents = in.createTypedArrayList(CREATOR);
        this.content = in.readString();
        this.color = in.readInt();
        this.size = in.readInt();
        this.src = in.readString();
        this.local = in.readString();
        this.videoLocal = in.readString();
        this.videoSrc = in.readString();
    }

    public static final Creator<EntryContent> CREATOR = new Creator<EntryContent>() {
        @Override
        public EntryContent createFromParcel(Parcel source) {
            return new EntryContent(source);
        }

        @Override
        public EntryContent[] newArray(int size) {
            return new EntryContent[size];
        }
    };
}
