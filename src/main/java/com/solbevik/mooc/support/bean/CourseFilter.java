package com.solbevik.mooc.support.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 课程筛选条件. Gson fills tags with an ArrayList, which the filter screen adds to.
 */
public class CourseFilter implements Serializable {
    private static final long serialVersionUID = 1403662674779863978L;

    @SerializedName("tags")
    protected List<Tag> tags;

    public List<Tag> getTags() {
        return tags;
    }
}
