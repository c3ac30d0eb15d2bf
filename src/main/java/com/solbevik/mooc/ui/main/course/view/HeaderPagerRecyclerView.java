package com.solbevik.mooc.ui.main.course.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import de.greenrobot.event.EventBus;

/**
 * RecyclerView inside the course pager. Like HeaderPagerScrollView it tells the page, through a
 * Boolean on the default EventBus, whether it is at its top, so the header can be dragged.
 */
public class HeaderPagerRecyclerView extends RecyclerView {
    public HeaderPagerRecyclerView(Context context) {
        super(context);
    }

    public HeaderPagerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderPagerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        EventBus.getDefault().post(AttachUtil.isRecyclerViewAttach(this));
        return super.onTouchEvent(e);
    }
}
