/*
 * Holds a reader's question as Gson maps it, with snake_case keys bound through SerializedName.
 * Every field is read-only, except the comments list, whose contents callers can edit through the
 * returned reference.
 */
package net.jalnedor.www.gameband.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson-mapped reader's question on an article; the detail response adds content, user and the
 * comments, a list that callers change in place.
 */
public class Question {
    private String id;
    @SerializedName("entry_id")
    private String entryId;
    @SerializedName("user_id")
    private String userId;
    private String title;
    @SerializedName("display_title")
    private String displayTitle;
    private String content;
    @SerializedName("short_content")
    private String shortContent;
    private String nickname;
    /**
     * The field and getter are called updateAt, without the d, even though the key is updated_at.
     */
    @SerializedName("updated_at")
    private String updateAt;
    private User user;
    /**
     * getComments hands out this same list object, so adding or removing through it changes the
     * question itself; if the JSON has no comments key, the field stays null.
     */
    private List<Comment> comments;

    public String getId() {
        return id;
    }

    public String getEntryId() {
        return entryId;
    }

    public String getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public String getContent() {
        return content;
    }

    public String getShortContent() {
        return shortContent;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public User getUser() {
        return user;
    }

    public List<Comment> getComments() {
        return comments;
    }
}
