/*
 * Holds a user account as Gson maps it. id, nickname, account, email and profile have setters, so
 * a parsed user can be edited in memory. icon can only be read.
 */
package net.jalnedor.www.gameband.network.entity;

/**
 * Gson-mapped account; the profile texts arrive nested under "profile".
 */
public class User {
    private String id;
    private String nickname;
    private String account;
    private String email;
    private String icon;
    /**
     * Filled from the nested "profile" object instead of from top-level keys.
     */
    private Profile profile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * No setter exists, so an icon can only come from parsing.
     */
    public String getIcon() {
        return icon;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
