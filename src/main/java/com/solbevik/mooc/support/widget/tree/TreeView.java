/*
 * Shows a tree bitmap and overlays one marker for each anchor point in an ImageConfig.
 * setTreeConfig installs the config and bitmap and marks the draw helpers for rebuild.
 * setCompleteSize sets how many points count as completed. On each draw, the first pass after a
 * new config builds the paint and drawables and sorts both point lists. The completed count is
 * then split between the right and left lists: the first points of each list get a feature image
 * and the rest get dots. All positions are in tree coordinates scaled to the current view size.
 */
package com.solbevik.mooc.support.widget.tree;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solbevik.mooc.support.util.SMLogger;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TreeView extends ImageView {

    private ImageConfig config = null;

    public TreeView(Context context) {
        super(context);
    }

    public TreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TreeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Scales tree coordinates to pixels with integer math. With tree size 400x800 and a view of
     * 200x400, rx=100 becomes x=50. A left rect has its bottom-right corner on the point and a
     * right rect its bottom-left, so features hang outward from each branch and sit above the
     * point.
     */
    private Rect getPosition(int rx,int ry,int width,int height,boolean left){
        Rect rect = new Rect();
        int x = getWidth()*rx/config.getTreeSize().x ;
        int y = getHeight()*ry/config.getTreeSize().y ;

        int smartWidth = getWidth()*width/config.getTreeSize().x;
        int smartHeight = getHeight()*height/config.getTreeSize().y ;

        if (left){
            rect.left = x - smartWidth ;
            rect.right = x;
            rect.top = y - smartHeight ;
            rect.bottom = y;
        }else{
            rect.left = x;
            rect.right = x+smartWidth;
            rect.top = y - smartHeight;
            rect.bottom = y ;
        }
        return rect;
    }

    public int getSkillColor(){
        return config.getSkillColor();
    }

    public int getSkillBackColor(){
        return config.getSkillBack();
    }

    public int getCourseColor(){
        return config.getCourseColor();
    }

    public int getCourseBackColor(){
        return config.getCourseBack();
    }

    private void drawDrawable(Canvas canvas, Drawable drawable, Point position, Point size, boolean left){
        drawDrawable(canvas,drawable,position.x,position.y,size.x,size.y,left);
    }

    private void drawDrawable(Canvas canvas,Drawable drawable,int rx,int ry,int width,int height,boolean left){
        Rect rect = getPosition(rx,ry,width,height,left);
        drawable.setBounds(rect.left,rect.top,rect.right,rect.bottom);
        drawable.draw(canvas);
    }

    private Paint pointPaint;
    private Drawable featureLeftDrawable;
    private Drawable featureRightDrawable;

    public void buildDrawHelper(){
        pointPaint  = new Paint();
        pointPaint.setColor(config.getPointColor());
        pointPaint.setAntiAlias(true);

        featureLeftDrawable = new BitmapDrawable(getContext().getResources(),config.getFeatureLeftBitmap());
        featureRightDrawable = new BitmapDrawable(getContext().getResources(),config.getFeatureRightBitmap());

        // The left points sort by ascending x+y and the right points by descending x+y. Because
        // completed features are assigned in list order, this order decides which points show
        // features first.
        Collections.sort(config.getLeftPoints(), new Comparator<Point>() {
            @Override
            public int compare(Point lhs, Point rhs) {
                return lhs.x + lhs.y - rhs.x - rhs.y;
            }
        });

        Collections.sort(config.getRightPoints(), new Comparator<Point>() {
            @Override
            public int compare(Point lhs, Point rhs) {
                return -(lhs.x + lhs.y - rhs.x - rhs.y);
            }
        });
    }

    public void drawPoint(Canvas canvas,Point position,int size){
        drawPoint(canvas,position.x,position.y,size);
    }

    /**
     * The radius uses only the horizontal scale, so dots stay circular even when the view's aspect
     * differs from the tree's.
     */
    private void drawPoint(Canvas canvas,float rx,float ry,float width){
        float x = getWidth()*rx/config.getTreeSize().x ;
        float y = getHeight()*ry/config.getTreeSize().y ;

        float radius = width/2 * getWidth()/config.getTreeSize().x;
        canvas.drawCircle(x,y,radius,pointPaint);
    }

    private Boolean helpInited = false;

    /**
     * On null the previous config stays, and false is returned.
     */
    public boolean setTreeConfig(ImageConfig imageConfig){
        if (imageConfig != null){
            config = imageConfig;
            helpInited = false;
            setImageBitmap(config.getTreeBitmap());
            return true;
        }else {
            return false;
        }
    }

    private int completeSize = 0;

    /**
     * Only stores the count; the new value shows at the next draw.
     */
    public void setCompleteSize(int size){
        this.completeSize = size;
        SMLogger.e("spart","setCompleteSize :" + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is drawn first so the markers sit on top of it.
        super.onDraw(canvas);

        if (config != null){

            if (!helpInited){
                buildDrawHelper();
                helpInited = true;
            }
            // Split the completed count between the right and left branches, capped by their point counts
            int rightCompelted = Math.min(completeSize / 2, config.getRightPoints().size());
            int leftCompleted = completeSize - rightCompelted;
            if (leftCompleted > config.getLeftPoints().size()){
                leftCompleted = config.getLeftPoints().size();
            }
            rightCompelted = completeSize - leftCompleted;

            SMLogger.e("spart","onDraw :" +rightCompelted +"/"+leftCompleted);

            drawPointsAndFeatures(canvas,config.getLeftPoints(),leftCompleted,config.getFeatureSize(),featureLeftDrawable,true);
            drawPointsAndFeatures(canvas,config.getRightPoints(),rightCompelted,config.getFeatureSize(),featureRightDrawable,false);

        }
    }

    private void drawPointsAndFeatures(Canvas canvas,List<Point> points ,int featureCount,Point featureSize,Drawable drawable,boolean left){
        for (int i = 0 ; i < points.size() ; i ++){
            Point point = points.get(i);

            if (featureCount > 0){
                drawDrawable(canvas,drawable,point,featureSize,left);
                featureCount--;
            }else{
                // The index counts feature points too, so dot sizes alternate by position: even
                // indexes are small and odd indexes are big.
                drawPoint(canvas,point,(i & 1)==0? config.getSmall():config.getBig());
            }
        }
    }
}
