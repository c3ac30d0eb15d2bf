package com.solbevik.mooc.support.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 课程讲师. Sent under "teacher" in Course, so it must be Serializable like Course.
 */
public class Teacher implements Serializable {
    private static final long serialVersionUID = 2997404553131287941L;

    @SerializedName("id")
    protected long id;

    @SerializedName("user")
    protected User user;

    @SerializedName("desc")
    protected String desc;

    public long getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public String getDesc() {
        return desc;
    }
}
