package net.jalnedor.www.gameband.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson-mapped answer of the comment notification list, with a flag telling whether any row is
 * unread.
 */
public class Notification {
    @SerializedName("unread_flag")
    private boolean unreadFlag;
    /**
     * Stays null, not empty, when the response has no notifications key.
     */
    private ArrayList<CommentNotification> notifications;

    public boolean isUnreadFlag() {
        return unreadFlag;
    }

    public ArrayList<CommentNotification> getNotifications() {
        return notifications;
    }
}
