package net.jalnedor.www.gameband.network.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Login id kept as JSON in the "login_id" preference; parsed with a plain Gson.
 */
public class LoginAccountId {
    /**
     * Null when the stored JSON has no login_id key.
     */
    @SerializedName("login_id")
    private String loginId;

    public String getLoginId() {
        return loginId;
    }
}
