/*
 * Shows "per/whole" text over a circle that fills from the bottom in proportion to per/whole.
 * setNum stores the counts and turns them into a whole-number percentage. setColor swaps the two
 * colours and clears inited. onDraw rebuilds the paints and the bounding rect when inited is
 * false, draws the filled and unfilled arcs, and then lets TextView draw the text on top.
 */
package com.solbevik.mooc.support.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solbevik.mooc.R;

public class ProgressTextView extends TextView{

    public ProgressTextView(Context context) {
        super(context);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    int per;
    public void setNum(int per,int whole){
        this.per = per;
        this.whole = whole;

        if (whole == 0){
            progress = 0;
        }else{
            // Integer division truncates, so per=3 and whole=8 give 300/8 = 37.
            progress = per*100/whole;
        }

        setText(per+"/"+whole);
    }

    /**
     * These colour values are read from resources when the view is constructed; setColor replaces
     * them.
     */
    private int progressResColor = getResources().getColor(R.color.c12);
    private int backResColor = getResources().getColor(R.color.c1);
    /**
     * Takes colours, not resource ids, as the defaults above hold. Clearing inited makes the next
     * onDraw rebuild both paints with these values.
     */
    public void setColor(int progressRes,int backRes){
        this.progressResColor = progressRes;
        this.backResColor= backRes;
        inited = false;
    }

    private RectF rectF;

    private Paint progressPaint = new Paint();
    private Paint backPaint = new Paint();

    /**
     * Until setNum runs, the circle is drawn 80% full.
     */
    private int progress = 80;
    boolean inited = false ;
    int whole = 1;

    private void buildPaint(){
        progressPaint.setColor(progressResColor);
        progressPaint.setAntiAlias(true);

        backPaint.setColor(backResColor);
        backPaint.setAntiAlias(true);

        // The bounds take the view size at the draw that rebuilds the paints, and are only
        // refreshed after setColor clears inited.
        rectF = new RectF(0,0, getWidth(),getHeight());
    }
    @Override
    protected void onDraw(Canvas canvas) {

        if (!inited){
            buildPaint();
            inited = true;
        }

        int prog = progress;

        // Fill the circle from the bottom up: the arc angle is derived from the fill height
        if (prog > 50){
            prog = prog - 50;

            // For progress 75, prog becomes 25, so 1 - 50/100 = 0.5 and asin gives 30°. The fill
            // then sweeps 240° from -30°, leaving a 120° arc at the top for the background; the
            // two sweeps always add up to 360.
            float start = (float) (Math.asin(1 - (100 - prog * 2)/100.0)*180 / Math.PI);

            // With useCenter false and the paint's default fill style, each arc paints the region
            // cut off by its chord, so the chord is the fill line.
            canvas.drawArc(rectF,-start,180+2*start,false,progressPaint);
            canvas.drawArc(rectF,180+start,180-2*start,false,backPaint);

        }else{
            // For progress 25, 1 - 50/100 = 0.5 gives 30°, so the fill arc starts at 30° and
            // sweeps 120° around the bottom (90° points down). Its chord sits half a radius below
            // the centre, which is a quarter of the circle's height.
            float start = (float) (Math.asin(1 -  (prog * 2)/100.0)*180 / Math.PI);

            canvas.drawArc(rectF,start,180-2*start,false,progressPaint);
            canvas.drawArc(rectF,180-start,180+2*start,false,backPaint);
        }
        // The text is drawn last so it stays visible over both arcs.
        super.onDraw(canvas);
    }
}
