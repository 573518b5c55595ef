/*
 * Holds a game as Gson reads it from JSON, and can also be written to and rebuilt from a Parcel.
 * writeToParcel writes the five fields in a fixed order, and the private Parcel constructor reads
 * them back in that same order.
 */
package net.jalnedor.www.gameband.network.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped game; Parcelable so the game list and the current game survive recreation.
 */
public class Game implements Parcelable {
    private String id;
    private String name;
    private String abbreviation;
    private String icon;
    @SerializedName("players_flag")
    private boolean playersFlag;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getIcon() {
        return icon;
    }

    public boolean getPlayersFlag() {
        return playersFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.abbreviation);
        dest.writeString(this.icon);
        // A Parcel here carries the boolean as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.playersFlag ? (byte) 1 : (byte) 0);
    }

    /**
     * Declaring the Parcel constructor removes Java's implicit no-argument constructor, so this
     * one is written out for code that creates a Game with new Game().
     */
    public Game() {
    }

    private Game(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.abbreviation = in.readString();
        this.icon = in.readString();
        // Any nonzero byte counts as true, which matches the 1 or 0 that writeToParcel writes.
        this.playersFlag = in.readByte() != 0;
    }

    /**
     * The Parcelable machinery uses this field to rebuild single games and arrays of them.
     */
    public static final Creator<Game> CREATOR = new Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel source) {
            return new Game(source);
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };
}
