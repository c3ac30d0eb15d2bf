/*
 * Gson-mapped home-page topic holding an id, title, image URL, summary and the courses it groups,
 * exposed through read-only getters.
 */
package com.solbevik.mooc.support.bean.banner;

import com.google.gson.annotations.SerializedName;
import com.solbevik.mooc.support.bean.Course;

import java.io.Serializable;
import java.util.List;

/**
 * 专题, shown as a home page banner. It is passed in fragment arguments, so it must be
 * Serializable.
 */
public class TopicItem implements Serializable {
    /**
     * This fixed value keeps the serialized form stable; changing it makes existing serialized
     * topics unreadable.
     */
    private static final long serialVersionUID = 8883147507902735052L;

    @SerializedName("id")
    protected int id;

    @SerializedName("title")
    protected String title;

    @SerializedName("image_url")
    protected String imageUrl;

    @SerializedName("summary")
    protected String summary;

    /**
     * Course must itself be Serializable, or serializing a topic with a non-empty course list
     * fails.
     */
    @SerializedName("courses")
    protected List<Course> courses;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSummary() {
        return summary;
    }

    public List<Course> getCourses() {
        return courses;
    }
}
