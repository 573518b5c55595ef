/*
 * Holds an article as Gson maps it from JSON, with nested user, game and event objects, counters
 * and share texts. Eight fields have setters: id, shortTitle, content, event, status, webUrl and
 * the two share texts, and the rest can only be read after parsing. Missing numeric keys leave
 * their int fields at 0.
 */
package net.jalnedor.www.gameband.network.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped article. content is a string that holds the JSON array of content items; the
 * timestamps stay strings as the server sends them.
 */
public class Entry {
    private String id;
    private String title;
    @SerializedName("short_title")
    private String shortTitle;
    private String content;
    @SerializedName("short_content")
    private String shortContent;
    private User user;
    private Game game;
    private Event event;
    /**
     * Stored as the raw int from the server, with no meaning checked here.
     */
    private int status;
    private int players;
    /**
     * An int from the server, not a boolean, so callers compare numbers.
     */
    @SerializedName("comments_flag")
    private int commentsFlag;
    @SerializedName("page_view")
    private int pageView;
    @SerializedName("like_nums")
    private int likeNums;
    /**
     * Read through getiCanNums, whose lowercase i follows the field name.
     */
    @SerializedName("i_can_nums")
    private int iCanNums;
    /**
     * The JSON key is plural, while the field and its getter are singular.
     */
    @SerializedName("question_nums")
    private int questionNum;
    @SerializedName("web_url")
    private String webUrl;
    @SerializedName("twitter_share_content")
    private String twitterShareContent;
    @SerializedName("line_share_content")
    private String lineShareContent;
    /**
     * Both timestamps are left as strings; any date handling happens outside this class.
     */
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("updated_at")
    private String updatedAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShortContent() {
        return shortContent;
    }

    public User getUser() {
        return user;
    }

    public Game getGame() {
        return game;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPlayers() {
        return players;
    }

    public int getCommentsFlag() {
        return commentsFlag;
    }

    public int getPageView() {
        return pageView;
    }

    public int getLikeNums() {
        return likeNums;
    }

    /**
     * The getter name is kept as written, so anything that looks it up by name must use
     * getiCanNums.
     */
    public int getiCanNums() {
        return iCanNums;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getTwitterShareContent() {
        return twitterShareContent;
    }

    public void setTwitterShareContent(String twitterShareContent) {
        this.twitterShareContent = twitterShareContent;
    }

    public String getLineShareContent() {
        return lineShareContent;
    }

    public void setLineShareContent(String lineShareContent) {
        this.lineShareContent = lineShareContent;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
