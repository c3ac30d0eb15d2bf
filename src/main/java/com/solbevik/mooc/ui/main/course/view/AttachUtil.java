package com.solbevik.mooc.ui.main.course.view;

import android.support.v7.widget.RecyclerView;
import android.widget.ScrollView;

/**
 * 判断滚动控件是否停在最顶部，顶部时 DragTopLayout 才能被拖动。
 */
public class AttachUtil {

    private AttachUtil() {
    }

    /**
     * True while the scroll view is scrolled to its very top.
     */
    public static boolean isScrollViewAttach(ScrollView scrollView) {
        return scrollView.getScrollY() <= 0;
    }

    /**
     * True while the list cannot scroll further up, an empty list included.
     */
    public static boolean isRecyclerViewAttach(RecyclerView recyclerView) {
        return !recyclerView.canScrollVertically(-1);
    }
}
