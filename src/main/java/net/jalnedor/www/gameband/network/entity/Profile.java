/*
 * Gson-mapped user profile holding an introduction text and four external link URLs, with plain
 * getters, setters and a debug toString.
 */
package net.jalnedor.www.gameband.network.entity;

import com.google.gson.annotations.SerializedName;

public class Profile {
    /**
     * Each field starts as null, so a field missing from the JSON stays null and toString prints
     * it as the text null.
     */
    private String introduction = null;
    /**
     * SerializedName maps snake_case JSON keys such as twitter_url onto these camelCase fields,
     * while the introduction key already matches its field name.
     */
    @SerializedName("twitter_url")
    private String twitterUrl = null;
    @SerializedName("youtube_url")
    private String youtubeUrl = null;
    @SerializedName("lobi_url")
    private String lobiUrl = null;
    @SerializedName("kamcord_url")
    private String kamcordUrl = null;

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
    }

    public String getLobiUrl() {
        return lobiUrl;
    }

    public void setLobiUrl(String lobiUrl) {
        this.lobiUrl = lobiUrl;
    }

    public String getKamcordUrl() {
        return kamcordUrl;
    }

    public void setKamcordUrl(String kamcordUrl) {
        this.kamcordUrl = kamcordUrl;
    }

    @Override
    public String toString() {
        return "Profile{" +
                "introduction='" + introduction + '\'' +
                ", twitterUrl='" + twitterUrl + '\'' +
                ", youtubeUrl='" + youtubeUrl + '\'' +
                ", lobiUrl='" + lobiUrl + '\'' +
                ", kamcordUrl='" + kamcordUrl + '\'' +
                '}';
    }
}
