/*
 * Holds one comment as Gson fills it from JSON: the snake_case keys map to fields through
 * SerializedName, and every field can only be read through its getter, because no setters exist.
 */
package net.jalnedor.www.gameband.network.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped comment on a question; user is null for comments written on the web without an
 * account.
 */
public class Comment {
    private String id;
    @SerializedName("question_id")
    private String questionId;
    @SerializedName("entry_id")
    private String entryId;
    @SerializedName("user_id")
    private String userId;
    private String nickname;
    private String content;
    @SerializedName("display_title")
    private String displayTitle;
    /**
     * Kept in the exact string form the server sends; nothing here parses it.
     */
    @SerializedName("updated_at")
    private String updatedAt;
    /**
     * A nested object that Gson fills from the comment's JSON.
     */
    private User user;

    public String getId() {
        return id;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getEntryId() {
        return entryId;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public User getUser() {
        return user;
    }
}
