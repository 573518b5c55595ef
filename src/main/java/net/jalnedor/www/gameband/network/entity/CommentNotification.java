/*
 * Holds one comment notification as parsed by Gson, with the related comment nested inside. status
 * is the only field that has a setter, so a row's read state can be changed in memory after
 * parsing.
 */
package net.jalnedor.www.gameband.network.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped notification row about a comment; status 1 means read.
 */
public class CommentNotification {
    @SerializedName("question_id")
    private String questionId;
    private int status;
    private String information;
    private Comment comment;

    public String getQuestionId() {
        return questionId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Lets the caller flip a row's state locally, for example to 1, without fetching the list
     * again.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getInformation() {
        return information;
    }

    public Comment getComment() {
        return comment;
    }
}
