/*
 * An ImageView that can pulse a radially shaded circle behind its image. While showProgressing is
 * set, each onDraw works out a radius between 23 and 28 dp from the time elapsed since the first
 * progressing frame. It paints the circle and posts another invalidate, so frames keep coming
 * until the flag is cleared. setShowProgressing also decides whether the image itself is drawn
 * over the circle.
 */
package com.solbevik.mooc.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;

public class ProgressingImageView extends ImageView {

    private Paint paint;
    int minWidth;
    int maxWidth;
    int backColor;
    int destColor;
    /**
     * Time of the first progressing frame; zero means the animation has not started, and the phase
     * is measured from this moment.
     */
    long startMillion;
    protected boolean showProgressing = false;
    protected boolean showImage = true;
    /**
     * Length in milliseconds of one half-cycle, either shrinking or growing.
     */
    long wholeAnimationDuration = 3000;

    public ProgressingImageView(Context context) {
        super(context);
        init();
    }

    public ProgressingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public ProgressingImageView(Context context, AttributeSet attrs, int defStyle, int defStyle2) {
        super(context, attrs, defStyle, defStyle2);
        init();
    }

    public void init() {
        setWillNotDraw(false);
        backColor = getResources().getColor(R.color.backcolor);
        destColor = getResources().getColor(R.color.alphaall);
        minWidth = NeolionApplication.getAppContext().dp2pixel(23);
        maxWidth = NeolionApplication.getAppContext().dp2pixel(28);
        paint = new Paint();
    }

    public void setShowProgressing(boolean showProgressing, boolean showImage) {
        this.showProgressing = showProgressing;
        this.showImage = showImage;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showProgressing) {
            if (startMillion == 0) {
                startMillion = System.currentTimeMillis();
            }
            long now = System.currentTimeMillis();
            // Counts the whole 3000 ms periods elapsed; its parity chooses the direction of the
            // pulse.
            long nowSize = (now - startMillion) / wholeAnimationDuration;
            int width = getWidth();
            int height = getHeight();
            double progress = ((now - startMillion) % wholeAnimationDuration) * 1.0 / wholeAnimationDuration;
            // In even periods the progress runs backwards, so the radius shrinks from max to min,
            // then grows in odd ones. At 750 ms, progress is 1 - 0.25 = 0.75 and the radius is 23
            // + 0.75 * 5 = 26.75 dp. At 4500 ms it is 0.5, giving 25.5 dp.
            if (nowSize % 2 == 0) {
                progress = 1 - progress;
            }
            int nowWidth = (int) ((maxWidth - minWidth) * progress + minWidth);
            paint.setColor(backColor);
            // With null positions the three colours are spaced evenly, so the inner half of the
            // radius stays solid backColor and then fades to destColor at the rim.
            Shader mShader = new RadialGradient(width / 2, height / 2, nowWidth, new int[]{
                    backColor, backColor, destColor
            }, null, Shader.TileMode.REPEAT);
            paint.setShader(mShader);
            paint.setAntiAlias(true);
            canvas.drawCircle(width / 2, height / 2, nowWidth, paint);
            // Schedules the next frame, which makes the pulse self-sustaining while progressing.
            postInvalidate();
        }
        // The image is drawn after the circle so it stays on top; with showImage false, only the
        // pulse is visible.
        if (showImage) {
            super.onDraw(canvas);
        }
    }
}
