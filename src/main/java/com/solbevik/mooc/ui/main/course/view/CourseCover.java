/*
 * Image view for course covers that crops to fill its box and sizes itself 16:9 from whatever
 * width its parent gives.
 */
package com.solbevik.mooc.ui.main.course.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 课程封面：高度随宽度按 16:9 计算，图片裁剪铺满。
 */
public class CourseCover extends ImageView {

    private static final int RATIO_WIDTH = 16;
    private static final int RATIO_HEIGHT = 9;

    public CourseCover(Context context) {
        super(context);
        init();
    }

    public CourseCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CourseCover(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Applied in every constructor, so the picture fills the 16:9 box without distortion.
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An unbounded width (e.g. in a horizontal scroller) keeps the normal measuring.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Integer math rounds down: width 320 gives 180, and width 100 gives 56. The parent's
        // height spec is ignored in this path.
        int height = width * RATIO_HEIGHT / RATIO_WIDTH;
        setMeasuredDimension(width, height);
    }
}
