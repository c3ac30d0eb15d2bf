/*
 * A LinearLayout row that draws a 3 px divider along its bottom edge in color c7. The divider is
 * dashed when setDash(true) was called and solid otherwise. The dashes come from stamping a small
 * rectangle along the path with a PathDashPathEffect. setPaddingLeft changes only the left
 * padding.
 */
package com.solbevik.mooc.ui.main.course.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solbevik.mooc.R;

/**
 * Description 自定义课程中的itemview
 */
public class DownloadedCourseItemView extends LinearLayout {

    /**
     * Set by the adapter for each row and read on every draw, so a change shows at the next
     * redraw.
     */
    private boolean dash = false ;
    private Path path;
    private Paint paint;
    /**
     * Stroke width of the divider and height passed to the dash shape, in pixels.
     */
    private static final int DOTTED_HEIGHT = 3;

    public DownloadedCourseItemView(Context context) {
        super(context);
        init();
    }

    public DownloadedCourseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadedCourseItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DownloadedCourseItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs,defStyleAttr,defStyleRes);
        init();
    }

    /**
     * The Path and Paint are reused by every draw, and onDraw resets both first.
     */
    private void init(){
        path = new Path();
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Clears any path effect from an earlier dashed draw, so the solid branch does not inherit
        // it, and the divider of an earlier draw, so only the one at the current height is drawn.
        paint.reset();
        path.reset();
        if (dash) {
            // The line runs at y = height, the row's bottom edge.
            path.moveTo(0,height);
            path.lineTo(width, height);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(DOTTED_HEIGHT);
            paint.setColor(getResources().getColor(R.color.c7));
            // Dashes are 10 px long, stamped every 20 px, starting at offset 0.
            paint.setPathEffect(createSafeDashedPathEffect(10, 10, 0, DOTTED_HEIGHT));
            canvas.drawPath(path, paint);
            canvas.save();
        }else{
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(DOTTED_HEIGHT);
            paint.setColor(getResources().getColor(R.color.c7));
            path.moveTo(0,height);
            path.lineTo(width, height);
            canvas.drawPath(path, paint);
            canvas.save();
        }
        canvas.restore();
    }

    private PathDashPathEffect createSafeDashedPathEffect(int dashLength, int spaceLength, int startOffset, int dotted) {
        Path dashPath = new Path();
        // Integer division makes 3 / 2 = 1 and -3 / 2 = -1, so the stamp spans y -1 to 1: 10 px
        // wide, 2 px tall, centred on the path.
        dashPath.moveTo(0, dotted/2);
        dashPath.lineTo(dashLength, dotted/2);
        dashPath.lineTo(dashLength, -dotted/2);
        dashPath.lineTo(0, -dotted/2);
        // ROTATE turns each stamp to follow the path's direction, and dash plus space sets the
        // repeat distance.
        return new PathDashPathEffect(dashPath, dashLength + spaceLength, startOffset, PathDashPathEffect.Style.ROTATE);
    }

    public void setDash(boolean isSelected){
        this.dash = isSelected;
    }

    /**
     * Keeps the top, right and bottom padding and sets the left padding to pxSize pixels.
     */
    public void setPaddingLeft(int pxSize){
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        setPadding(pxSize,top,right,bottom);
    }
}
