/*
 * Gson-mapped description of a tree picture: two sizes, leaf and tree dimensions, four colors
 * stored as integers, three image URLs and a list of points. buildTreeConfig joins these values
 * with bitmaps already loaded by URL to produce an ImageConfig. Along the way it splits the points
 * into left and right groups and turns each color integer into an Android color.
 */
package com.solbevik.mooc.ui.main.course.bean;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.annotations.SerializedName;
import com.solbevik.mooc.support.widget.tree.ImageConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TreeData {

    @SerializedName("big")
    private int big;
    @SerializedName("small")
    private int small;
    @SerializedName("leaf_size")
    private TreeSize featureSize;
    @SerializedName("tree_size")
    private TreeSize treeSize;
    @SerializedName("skill_front_color")
    private int skillColor;
    @SerializedName("skill_back_color")
    private int skillBack;
    @SerializedName("course_front_color")
    private int courseColor;
    @SerializedName("course_back_color")
    private int courseBack;
    @SerializedName("tree_url")
    private String treeUrl;
    @SerializedName("left_leaf_url")
    private String featureLeftUrl;
    @SerializedName("right_leaf_url")
    private String featureRightUrl;
    @SerializedName("points")
    private List<TreePoint> points;
    /**
     * Has no SerializedName, so Gson fills it from a JSON key named id if one is present; setId
     * can also set it.
     */
    private int id;

    public int getId() {
        return id;
    }

    public int getBig() {
        return big;
    }

    public int getSmall() {
        return small;
    }

    public TreeSize getFeatureSize() {
        return featureSize;
    }

    public TreeSize getTreeSize() {
        return treeSize;
    }

    public int getSkillColor() {
        return skillColor;
    }

    public int getSkillBack() {
        return skillBack;
    }

    public int getCourseColor() {
        return courseColor;
    }

    public int getCourseBack() {
        return courseBack;
    }

    public String getTreeUrl() {
        return treeUrl;
    }

    public String getFeatureLeftUrl() {
        return featureLeftUrl;
    }

    public String getFeatureRightUrl() {
        return featureRightUrl;
    }

    public List<TreePoint> getPoints() {
        return points;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ImageConfig buildTreeConfig(Map<String, Bitmap> bitmapMaps) {

        List<TreePoint> leftPoint = new ArrayList<>();
        List<TreePoint> rightPoint = new ArrayList<>();
        for (TreePoint treePoint : getPoints()) {
            // Points are split at half the tree width: with a width of 600, x = 300 goes left and
            // x = 301 goes right. Both the points list and the tree size must be non-null here.
            if (treePoint.x > (getTreeSize().x / 2)) {
                rightPoint.add(treePoint);
            } else {
                leftPoint.add(treePoint);
            }
        }
        // Bitmaps are looked up by their URL strings, so the map must be keyed by the same tree
        // and leaf URLs. The first argument is the total point count, left and right together.
        ImageConfig config = new ImageConfig(getPoints().size(), bitmapMaps.get(getTreeUrl()), bitmapMaps.get(
                getFeatureLeftUrl()), bitmapMaps.get(getFeatureRightUrl()), leftPoint,
                rightPoint, getBig(), getSmall(), getFeatureSize(), intToColor(getSkillColor()),
                intToColor(getSkillBack()), intToColor(getCourseColor()), intToColor(getCourseBack()), getTreeSize());
        return config;
    }

    public int intToColor(int colorInt) {
        // Formats the integer as at least six lowercase hex digits and parses it back as an
        // Android color: 16746496 becomes "#ff8800", which parseColor reads as opaque RGB.
        return Color.parseColor("#" + String.format("%06x", colorInt));
    }

    @Override
    public String toString() {
        return "TreeData{" +
                "id=" + id +
                ", big=" + big +
                ", small=" + small +
                ", featureSize=" + featureSize +
                ", treeSize=" + treeSize +
                ", skillColor=" + skillColor +
                ", skillBack=" + skillBack +
                ", courseColor=" + courseColor +
                ", courseBack=" + courseBack +
                ", treeUrl='" + treeUrl + '\'' +
                ", featureLeftUrl='" + featureLeftUrl + '\'' +
                ", featureRightUrl='" + featureRightUrl + '\'' +
                ", points=" + points +
                '}';
    }
}
