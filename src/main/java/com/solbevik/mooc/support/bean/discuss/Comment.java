/*
 * A discussion comment as Gson reads it: who wrote it, when, the body text, any image strings and
 * the user it replies to. Only the favour flag can be changed after parsing, through its setter.
 */
package com.solbevik.mooc.support.bean.discuss;

import com.google.gson.annotations.SerializedName;
import com.solbevik.mooc.support.bean.User;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Comment implements Serializable {
    private static final long serialVersionUID = -2479859674213617611L;
    @SerializedName("id")
    protected Integer id;

    @SerializedName("created_at")
    protected Date createdAt;

    @SerializedName("author")
    protected User author;

    @SerializedName("body")
    protected String body;

    /**
     * From "is_favour". It is the one mutable field, so the flag can be toggled locally after
     * parsing.
     */
    @SerializedName("is_favour")
    protected boolean favour;

    @SerializedName("images")
    protected List<String> images;

    /**
     * The user this comment answers, filled from "reply_to".
     */
    @SerializedName("reply_to")
    protected User replyTo;

    public Integer getId() {
        return id;
    }

    public User getAuthor() {
        return author;
    }

    public String getBody() {
        return body;
    }

    public User getReplyTo() {
        return replyTo;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * Returns the stored Date object itself, not a copy.
     */
    public Date getCreatedAt() {
        return createdAt;
    }

    public boolean isFavour() {
        return favour;
    }

    public void setFavour(boolean favour) {
        this.favour = favour;
    }
}
