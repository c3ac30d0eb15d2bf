/*
 * Text view for the download page's title bar that forces a single centered line.
 */
package com.solbevik.mooc.ui.main.course.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 下载管理页顶部的标题条，显示存储卡剩余空间，单行居中。
 */
public class DownloadCourseTitle extends TextView {

    public DownloadCourseTitle(Context context) {
        super(context);
        init();
    }

    public DownloadCourseTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadCourseTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor, so the view is single-line and centered however it is
     * created. Later setters can still change this.
     */
    private void init() {
        setSingleLine(true);
        setGravity(Gravity.CENTER);
    }
}
