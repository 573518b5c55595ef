/*
 * Gson-mapped account fields, where userId is read from the JSON key id.
 */
package net.jalnedor.www.gameband.network.entity;

import com.google.gson.annotations.SerializedName;

public class SignUpUser {
    public String login;
    public String nickname;
    @SerializedName("id")
    public String userId;
}
