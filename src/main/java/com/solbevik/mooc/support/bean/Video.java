package com.solbevik.mooc.support.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 视频地址, one per clarity. Held by Courseware, which travels as an intent extra.
 */
public class Video implements Serializable {
    private static final long serialVersionUID = -3911912323611448418L;

    @SerializedName("low")
    protected String low;

    @SerializedName("medium")
    protected String medium;

    @SerializedName("high")
    protected String high;

    public String getLow() {
        return low;
    }

    public String getMedium() {
        return medium;
    }

    public String getHigh() {
        return high;
    }
}
