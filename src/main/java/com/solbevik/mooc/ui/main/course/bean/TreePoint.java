package com.solbevik.mooc.ui.main.course.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One point of the tree image, in the tree's own coordinates (see TreeData "tree_size").
 */
public class TreePoint {
    @SerializedName("x")
    public int x;
    @SerializedName("y")
    public int y;
}
