/*
 * Draws a corner ribbon: a filled triangle carrying white text, rotated about the view's centre
 * onto the top-right corner, or onto the top-left after setLeftTop. The triangle and the text
 * position are computed once on the first draw from the size at that moment, then reused by every
 * later draw.
 */
package com.solbevik.mooc.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.util.Util;

public class PromoView extends View {

    public static final int RIGHT_TOP = 1;
    public static final int LEFT_TOP = 0;
    private Paint bgPaint;
    private TextPaint paint;
    private Path path;
    int width;
    int height;
    /**
     * Boxed so that null can mark the geometry as not yet built.
     */
    Float y;
    private String text = "特价";
    /** 右上 */
    private int type = RIGHT_TOP;

    public PromoView(Context context) {
        super(context);
        init();
    }

    public PromoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PromoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public PromoView(Context context, AttributeSet attrs, int defStyle, int defStyle2) {
        super(context, attrs, defStyle, defStyle2);
        init();
    }

    /**
     * Only changes the field; it takes effect on the next draw.
     */
    public void setLeftTop() {
        this.type = LEFT_TOP;
    }

    private void init() {
        paint = new TextPaint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(Util.dp2pixel(10));
        bgPaint = new Paint();
        bgPaint.setColor(getResources().getColor(R.color.c11));
        bgPaint.setStyle(Style.FILL);
        bgPaint.setAntiAlias(true);
    }

    private void buildWidthAbove() {
        width = getWidth();
        height = getHeight();
        float textWidth = paint.measureText(text);
        // The text is centred on the vertical centre line, which the rotation turns onto the
        // triangle's axis.
        y = width / 2 - textWidth / 2;
        path = new Path();

        // For a 100 by 100 view, the apex lies at (50, -20.7) and the base runs along y = 50 from
        // -20.7 to 120.7. These are the corner-to-centre distance of 70.7 on each side of the
        // centre.
        path.moveTo(width / 2, (float) (height * (0.5 - Math.sqrt(2) / 2)));
        path.lineTo((float) (width * (0.5 - Math.sqrt(2) / 2)), height / 2);
        path.lineTo((float) (width * (0.5 + Math.sqrt(2) / 2)), height / 2);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Geometry depends on getWidth and getHeight, which are only valid once layout has run, so
        // it is built here instead of in init.
        if (y == null) {
            // first invoke this method
            buildWidthAbove();
        }
        if (type == RIGHT_TOP) {
            // A clockwise 45-degree turn moves the apex onto the top-right corner and the base
            // onto the main diagonal, for a square view.
            canvas.rotate(45, width / 2, height / 2);
            canvas.drawPath(path, bgPaint);
            // The baseline sits at a third of the height in the rotated frame, inside the triangle
            // above the diagonal.
            canvas.drawText(text, y, height / 3, paint);
        } else {
            // The opposite turn mirrors the same triangle onto the top-left corner.
            canvas.rotate(-45, width / 2, height / 2);
            canvas.drawPath(path, bgPaint);
            canvas.drawText(text, y, height / 3, paint);
        }
    }
}
