/*
 * Holds one home page block from the server: a type, a title, a course list and the banner topics
 * that Gson reads from course_topics.
 */
package com.solbevik.mooc.support.bean;

import com.google.gson.annotations.SerializedName;
import com.solbevik.mooc.support.bean.banner.TopicItem;

import java.io.Serializable;
import java.util.List;

public class HomePageResponse implements Serializable {
    private static final long serialVersionUID = 242763965220234196L;
    @SerializedName("type")
    public String type;

    @SerializedName("title")
    public String title;

    @SerializedName("courses")
    public List<Course> courses;

    @SerializedName("course_topics")
    public List<TopicItem> bannerItems;
}
