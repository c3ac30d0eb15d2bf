/*
 * A TextView that paints a disc behind its own text: an outer circle in the buy_up colour with an
 * inner circle in buy_back inset by a 5 dp border, both centred horizontally and 8 dp above the
 * bottom edge.
 */
package com.solbevik.mooc.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;

public class BuyBackTextView extends TextView {

    private Paint paint;
    int borderWidth;
    int circleWidth;
    int backColor;
    int destColor;
    int bottomPadding;
    protected boolean showProgressing = false;

    public BuyBackTextView(Context context) {
        super(context);
        init();
    }

    public BuyBackTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BuyBackTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public BuyBackTextView(Context context, AttributeSet attrs, int defStyle, int defStyle2) {
        super(context, attrs, defStyle, defStyle2);
        init();
    }

    public void init() {
        // Clears the will-not-draw flag so that onDraw runs and paints the circles.
        setWillNotDraw(false);
        paint = new Paint();
        backColor = getResources().getColor(R.color.buy_back);
        destColor = getResources().getColor(R.color.buy_up);
        borderWidth = NeolionApplication.getAppContext().dp2pixel(5);
        circleWidth = NeolionApplication.getAppContext().dp2pixel(48);
        bottomPadding = NeolionApplication.getAppContext().dp2pixel(8);
    }

    public void setShowProgressing(boolean showProgressing) {
        this.showProgressing = showProgressing;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The radius is half the width but never under 48 dp, so a view 60 dp wide gets max(30,
        // 48) = 48 dp and the disc spills past its sides.
        int nowRidus = Math.max(width / 2, circleWidth);
        // draw solid circle
        paint.setColor(destColor);
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        canvas.drawCircle(width / 2, height - bottomPadding, nowRidus, paint); // 大圆
        paint.setColor(backColor);
        // The smaller circle paints over the centre of the first, leaving only a borderWidth-thick
        // ring in destColor.
        canvas.drawCircle(width / 2, height - bottomPadding, nowRidus - borderWidth, paint); // 小圆
        // The text is drawn after both circles so that it sits on top of them.
        super.onDraw(canvas);
    }
}
