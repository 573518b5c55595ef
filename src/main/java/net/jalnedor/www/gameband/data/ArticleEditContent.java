/*
 * Carries one item of an article being edited, holding a content type code, styled text, an image
 * path or URL, movie URLs, a Video, an Event and a play style, and lets it pass between Android
 * components as a Parcelable. writeToParcel and the protected Parcel constructor must handle the
 * fields in the same order, and CREATOR routes unparcelling through that constructor.
 */
package net.jalnedor.www.gameband.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import net.jalnedor.www.gameband.network.entity.Event;

/**
 * 記事作成の各項目のタイトルや内容、タイプ等を格納する
 */
@SuppressWarnings("unused")
public class ArticleEditContent implements Parcelable {

    // inner class:***********************************************************************************************

    public static final Creator<ArticleEditContent> CREATOR = new Creator<ArticleEditContent>() {

        // Used by the Parcel framework and by ArticleEditData's createTypedArrayList to rebuild
        // each item; newArray backs typed array creation.
        @Override
        public ArticleEditContent createFromParcel(Parcel source) {
            return new ArticleEditContent(source);
        }

        @Override
        public ArticleEditContent[] newArray(int size) {
            return new ArticleEditContent[size];
        }
    };

    // constant field:********************************************************************************************

    public static final int INDEX_TITLE = 0; // タイトルIndex

    public static final int INDEX_EVENT = 1; // イベントIndex

    public static final int INDEX_PLAY_STYLE = 2; // プレイスタイルIndex

    public static final int INDEX_FIRST_PARAGRAPH_TEXT = 3; // 一段落目Index

    // field:******************************************************************************************************

    private int dataType; // ContentType

    private Spanned text; // テキスト

    private String imagePath; // 画像パス

    private String imageUrl; // 画像URL

    private String movieThumbnailUrl; // ビデオサムネール用URL

    private String movieUrl; // ビデオURL

    private Video video; // 動画

    // イベント
    private Event event;

    // プレイスタイル
    private int playStyle;

    // accessor method:********************************************************************************************

    public Spanned getText() {
        return text;
    }

    public void setText(Spanned text) {
        this.text = text;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getMovieThumbnailUrl() {
        return movieThumbnailUrl;
    }

    public void setMovieThumbnailUrl(String movieThumbnailUrl) {
        this.movieThumbnailUrl = movieThumbnailUrl;
    }

    public String getMovieUrl() {
        return movieUrl;
    }

    public void setMovieUrl(String movieUrl) {
        this.movieUrl = movieUrl;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public int getPlayStyle() {
        return playStyle;
    }

    public void setPlayStyle(int playStyle) {
        this.playStyle = playStyle;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    // method:*****************************************************************************************************

    @Override
    public String toString() {
        return "ArticleEditContent{" +
                "dataType=" + dataType +
                ", text=" + text +
                ", imagePath='" + imagePath + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", movieThumbnailUrl='" + movieThumbnailUrl + '\'' +
                ", movieUrl='" + movieUrl + '\'' +
                ", event=" + event +
                ", playStyle=" + playStyle +
                ", video=" + video +
                '}';
    }

    // Parcelable Impl:********************************************************************************************

    public ArticleEditContent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.dataType);
        // A null text is written as an empty string, so after unparcelling text is an empty
        // SpannableString rather than null; TextUtils writes the spans it can parcel along with
        // the characters.
        TextUtils.writeToParcel(this.text != null ? text : "", dest, flags);
        dest.writeString(this.imagePath);
        dest.writeString(this.imageUrl);
        dest.writeString(this.movieThumbnailUrl);
        dest.writeString(this.movieUrl);
        // Event travels by Java serialization, so it must be Serializable, and the object read
        // back is a new copy rather than the same instance.
        dest.writeSerializable(this.event);
        dest.writeInt(this.playStyle);
        // A null video is written as null and read back as null by readParcelable.
        dest.writeParcelable(this.video, flags);
    }

    protected ArticleEditContent(Parcel in) {
        // Reads must keep the write order of int, text, four strings, event, int, video; any
        // mismatch shifts every later field.
        this.dataType = in.readInt();
        // The CharSequence read back is wrapped in a SpannableString so the Spanned field holds
        // whatever the creator returns.
        this.text = new SpannableString(TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in));
        this.imagePath = in.readString();
        this.imageUrl = in.readString();
        this.movieThumbnailUrl = in.readString();
        this.movieUrl = in.readString();
        this.event = (Event) in.readSerializable();
        this.playStyle = in.readInt();
        // Video's own class loader is passed so its class can be found when the parcel is read in
        // another component.
        this.video = in.readParcelable(Video.class.getClassLoader());
    }

}
