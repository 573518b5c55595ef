/*
 * Gson-mapped version check reply, with the result code from ret and the store link from
 * android_url.
 */
package net.jalnedor.www.gameband.network.entity;

import com.google.gson.annotations.SerializedName;

public class Version {
    @SerializedName("ret")
    public int resultCode;
    public String message;
    @SerializedName("android_url")
    public String marketUrl;
}
