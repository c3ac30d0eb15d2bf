/*
 * Gson-mapped forum post carrying its text, author, image URLs, board, counters, timestamps and
 * the current user's favorite and favour flags. Gson fills every field, and only the two flags can
 * be changed afterwards, through their setters.
 */
package com.solbevik.mooc.support.bean.discuss;

import com.google.gson.annotations.SerializedName;
import com.solbevik.mooc.support.bean.User;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 帖子. It is passed in fragment arguments, so it must be Serializable.
 */
public class Post implements Serializable {
    /**
     * Keep this value fixed so previously serialized posts stay readable.
     */
    private static final long serialVersionUID = -6651705248564936857L;

    @SerializedName("id")
    protected long id;

    @SerializedName("title")
    protected String title;

    @SerializedName("body")
    protected String body;

    @SerializedName("author")
    protected User author;

    /**
     * Image URLs as plain strings; this stays null when the JSON has no images key.
     */
    @SerializedName("images")
    protected List<String> images;

    /**
     * 帖子所在板块
     */
    @SerializedName("forum_board")
    protected PostCategory category;

    @SerializedName("comments_count")
    protected int commentCount;

    /**
     * This class has no setters for the counts, so toggling favorite or favour does not change
     * favoritesCount or commentCount.
     */
    @SerializedName("favorites_count")
    protected int favoritesCount;

    /**
     * The Date fields are parsed by whatever Date adapter the Gson instance uses, and stay null
     * when their key is absent.
     */
    @SerializedName("created_at")
    protected Date createdAt;

    @SerializedName("updated_at")
    protected Date updatedAt;

    @SerializedName("last_comment_at")
    protected Date lastCommentAt;

    @SerializedName("is_favorite")
    protected boolean favorite;

    /**
     * is_favorite maps to favorite and is_favour maps to favour; the two are separate flags with
     * similar names.
     */
    @SerializedName("is_favour")
    protected boolean favour;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public User getAuthor() {
        return author;
    }

    public List<String> getImages() {
        return images;
    }

    public PostCategory getCategory() {
        return category;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getFavoritesCount() {
        return favoritesCount;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Date getLastCommentAt() {
        return lastCommentAt;
    }

    /**
     * Only favorite and favour have setters; the holder flips them before the server answers.
     */
    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavour() {
        return favour;
    }

    public void setFavour(boolean favour) {
        this.favour = favour;
    }
}
