/*
 * Holds a whole article being edited (user, game, article and event ids, play style, status,
 * commentsFlg and the ordered list of ArticleEditContent items) and parcels it so it can move
 * between Android components. writeToParcel and the protected Parcel constructor handle the fields
 * in the same order, and the content list is parcelled element by element through
 * ArticleEditContent's own writeToParcel and CREATOR.
 */
package net.jalnedor.www.gameband.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 記事作成時の各項目を格納する
 */
@SuppressWarnings("unused")
public class ArticleEditData implements Parcelable {

    // inner class:***********************************************************************************************

    public static final Creator<ArticleEditData> CREATOR = new Creator<ArticleEditData>() {

        @Override
        public ArticleEditData createFromParcel(Parcel source) {
            return new ArticleEditData(source);
        }

        @Override
        public ArticleEditData[] newArray(int size) {
            return new ArticleEditData[size];
        }
    };

    // field:*****************************************************************************************************

    private String userId;

    private String gameId;

    private String id;

    private String eventId;

    private int playStyle;

    private int status;

    private int commentsFlg;

    /**
     * The order of this list is the order of the article's items, and parcelling keeps it.
     */
    private List<ArticleEditContent> content;

    // accessor method:********************************************************************************************

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public int getPlayStyle() {
        return playStyle;
    }

    public void setPlayStyle(int playStyle) {
        this.playStyle = playStyle;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCommentsFlg() {
        return commentsFlg;
    }

    public void setCommentsFlg(int commentsFlg) {
        this.commentsFlg = commentsFlg;
    }

    public List<ArticleEditContent> getContent() {
        return content;
    }

    public void setContent(List<ArticleEditContent> content) {
        this.content = content;
    }

    // method:*****************************************************************************************************

    @Override
    public String toString() {
        return "ArticleEditData{" +
                "userId='" + userId + '\'' +
                ", gameId='" + gameId + '\'' +
                ", id='" + id + '\'' +
                ", eventId='" + eventId + '\'' +
                ", playStyle=" + playStyle +
                ", status=" + status +
                ", commentsFlg=" + commentsFlg +
                ", content=" + content +
                '}';
    }

    // Parcelable Impl:********************************************************************************************

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null; writeString and readString carry null through unchanged.
        dest.writeString(this.userId);
        dest.writeString(this.gameId);
        dest.writeString(this.id);
        dest.writeString(this.eventId);
        dest.writeInt(this.playStyle);
        dest.writeInt(this.status);
        dest.writeInt(this.commentsFlg);
        // writeTypedList writes a null list as a marker that createTypedArrayList reads back as
        // null, and writes each element through ArticleEditContent.writeToParcel.
        dest.writeTypedList(this.content);
    }

    /**
     * The empty constructor leaves the strings and the list null and the ints 0 until the setters
     * fill them.
     */
    public ArticleEditData() {

    }

    /**
     * Reads must mirror writeToParcel: four strings, three ints, then the list.
     */
    protected ArticleEditData(Parcel in) {
        this.userId = in.readString();
        this.gameId = in.readString();
        this.id = in.readString();
        this.eventId = in.readString();
        this.playStyle = in.readInt();
        this.status = in.readInt();
        this.commentsFlg = in.readInt();
        // The list comes back as a new ArrayList built with ArticleEditContent.CREATOR, not as the
        // instance that was written.
        this.content = in.createTypedArrayList(ArticleEditContent.CREATOR);
    }

}
