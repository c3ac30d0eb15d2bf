package com.solbevik.mooc.ui.main.course.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Width (x) and height (y), used for TreeData "tree_size" and "leaf_size".
 */
public class TreeSize {
    @SerializedName("x")
    public int x;
    @SerializedName("y")
    public int y;
}
