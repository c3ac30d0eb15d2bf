/*
 * Gives every list item the same four margins, stored in dp and turned into pixels each time
 * offsets are asked for.
 */
package com.solbevik.mooc.support.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项四周的间距 (dp)
 */
public class BaseItemDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public BaseItemDecoration(int space) {
        this(space, space, space, space);
    }

    public BaseItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        float density = view.getResources().getDisplayMetrics().density;
        // Each side is multiplied by the screen density and truncated: 3 dp at density 1.5 is 4.5,
        // so 4 px. Neighbouring items get top plus bottom between them.
        outRect.set((int) (left * density), (int) (top * density), (int) (right * density),
                (int) (bottom * density));
    }
}
