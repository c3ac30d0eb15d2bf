/*
 * On each touch, posts to the default EventBus what AttachUtil.isScrollViewAttach reports for this
 * scroll view, then scrolls as a plain ScrollView.
 */
package com.solbevik.mooc.ui.main.course.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import de.greenrobot.event.EventBus;

public class HeaderPagerScrollView extends ScrollView {
    public HeaderPagerScrollView(Context context) {
        super(context);
    }

    public HeaderPagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderPagerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Posted before scrolling handles the event, once per touch event of any action, moves
        // included.
        EventBus.getDefault().post(AttachUtil.isScrollViewAttach(this));
        return super.onTouchEvent(ev);
    }
}
