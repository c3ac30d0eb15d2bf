/*
 * Bundles what a tree drawing needs: the tree and feature bitmaps, two lists of anchor points,
 * point and feature sizes, the reference tree size, and four colour values. The constructor
 * converts TreePoint and TreeSize beans into android Point objects once. The getters return the
 * stored objects themselves, so the lists a caller receives are the same lists on every call, and
 * TreeView sorts them in place.
 */
package com.solbevik.mooc.support.widget.tree;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.solbevik.mooc.ui.main.course.bean.TreePoint;
import com.solbevik.mooc.ui.main.course.bean.TreeSize;

import java.util.ArrayList;
import java.util.List;

public class ImageConfig {

    private int size;
    private Bitmap treeBitmap;
    private Bitmap featureLeftBitmap;
    private Bitmap featureRightBitmap;
    private List<Point> leftPoints;
    private List<Point> rightPoints;
    /**
     * Big and small are dot diameters in tree coordinates; TreeView halves them to get a radius.
     */
    private int big;
    private int small;
    private Point featureSize;
    private int skillColor;
    private int skillBack;

    private int courseColor;
    private int courseBack;
    /**
     * This is the coordinate space for every point and size here, and TreeView divides by its x
     * and y to scale to the view. Zero in either would divide by zero there.
     */
    private Point treeSize;

    public int getSize() {
        return size;
    }

    public Bitmap getTreeBitmap() {
        return treeBitmap;
    }

    public Bitmap getFeatureLeftBitmap() {
        return featureLeftBitmap;
    }

    public Bitmap getFeatureRightBitmap() {
        return featureRightBitmap;
    }

    public List<Point> getLeftPoints() {
        return leftPoints;
    }

    public List<Point> getRightPoints() {
        return rightPoints;
    }

    public int getBig() {
        return big;
    }

    public int getSmall() {
        return small;
    }

    /**
     * This returns skillBack, the same value as getSkillBack.
     */
    public int getPointColor() {
        return skillBack;
    }

    public Point getFeatureSize() {
        return featureSize;
    }

    public int getSkillColor() {
        return skillColor;
    }

    public int getSkillBack() {
        return skillBack;
    }

    public int getCourseBack() {
        return courseBack;
    }

    public int getCourseColor() {
        return courseColor;
    }

    public Point getTreeSize() {
        return treeSize;
    }

    /**
     * Keeps the input order and builds a new list, so later sorting leaves the TreePoint list
     * untouched.
     */
    private static List<Point> revert(List<TreePoint> treePs){
        List<Point> points = new ArrayList<>();
        for (TreePoint tp : treePs){
            points.add(new Point(tp.x,tp.y));
        }
        return points;
    }

    private static Point revert(TreeSize size){
        return new Point(size.x,size.y);
    }

    @SuppressWarnings("all")
    public ImageConfig(int size, Bitmap tree, Bitmap left, Bitmap right, List<TreePoint> leftPoints, List<TreePoint> rightPoints, int big, int small, TreeSize featureSize ,int textColorRes,int textBackRes,int courseColorRes,int courseBackRes,TreeSize treeSize) {
        this.size = size;
        this.treeBitmap = tree;
        this.featureLeftBitmap = left;
        this.featureRightBitmap = right;
        this.leftPoints = revert(leftPoints);
        this.rightPoints = revert(rightPoints);
        this.big = big;
        this.small = small;
        this.featureSize = revert(featureSize);
        this.skillColor = textColorRes;
        this.skillBack = textBackRes;
        this.courseColor = courseColorRes;
        this.courseBack = courseBackRes;

        this.treeSize = revert(treeSize);
    }

    @Override
    public String toString() {
        return "ImageConfig{" +
                "size=" + size +
                ", treeBitmap=" + treeBitmap +
                ", featureLeftBitmap=" + featureLeftBitmap +
                ", featureRightBitmap=" + featureRightBitmap +
                ", leftPoints=" + leftPoints +
                ", rightPoints=" + rightPoints +
                ", big=" + big +
                ", small=" + small +
                ", featureSize=" + featureSize +
                ", treeSize=" + treeSize +
                ", skillColor=" + skillColor +
                ", skillBack=" + skillBack +
                ", courseColor=" + courseColor +
                ", courseBack=" + courseBack +
                '}';
    }
}
