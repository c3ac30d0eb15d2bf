/*
 * A frame layout that holds a header, a title bar, a view pager and a bottom bar, all supplied
 * through setters. It measures itself taller than the space it is given by the header height less
 * the title bar height, sizes the pager to what is left above the bottom bar, and lays the pager
 * out under the header. Children can be dragged vertically through ViewDragHelper, settling by
 * fling direction. showHeader and hideHeader animate this view's own scroll, and computeScroll
 * advances both kinds of motion. Once a finger moves, touch events are also forwarded to the
 * pager.
 */
package com.solbevik.mooc.ui.main.course.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.Scroller;

import com.solbevik.mooc.support.util.SMLogger;

@RemoteViews.RemoteView
public class HeadViewPager extends FrameLayout {
    private static final String TAG = "HeadViewPager";

    /**
     * Set to this view's height on every layout; a non-zero range lets the helper treat vertical
     * motion as a drag.
     */
    private int dragRange;
    private ViewDragHelper dragHelper;
    private Scroller scroller;
    private int headerHeight = 0;
    private int titleBarHeight = 0;
    private int headerHeightWithoutTitleBar = 0;
    private static final int DURATION = 1000;
    private boolean shouldIntercept = true;
    /**
     * Pixels below the top padding where a dragged child stops when collapsed.
     */
    private int collapseOffset = 100;

    /**
     * State of forwarding touch events to the view pager
     */
    private boolean dispatchingChildrenDownFaked = false;
    /**
     * True from the first move until up, cancel or a move below the start point; while it is true
     * the drag helper gets no events.
     */
    private boolean dispatchingChildrenContentView = false;
    private float dispatchingChildrenStartedAtY = Float.MAX_VALUE;

    private ViewPager viewPager;
    private ViewGroup headerView;
    private ViewGroup titleBar;
    private ViewGroup bottomBar;

    private static final int POSITION_OFFSET = 20;

    private ViewDragHelper.Callback callback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            SMLogger.d(TAG, "class : " + child.getClass().getSimpleName());
            return true;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return dragRange;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the child's top between the top padding plus collapseOffset and
            // headerHeightWithoutTitleBar. With a 300 px header, a 60 px title bar and no padding,
            // a requested top of 50 becomes 100 and a requested top of 400 becomes 240.
            return Math.min(headerHeightWithoutTitleBar, Math.max(top, getPaddingTop() + collapseOffset));
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int top;
            // A downward fling settles the child at the expanded top, and any other velocity, zero
            // included, settles it collapsed. The settle animation then runs through
            // computeScroll.
            if (yvel > 0) {
                top = headerHeightWithoutTitleBar + getPaddingTop();
            } else {
                top = getPaddingTop() + collapseOffset;
            }
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);
            postInvalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
        }
    };

    public HeadViewPager(Context context) {
        super(context);
        init();
    }

    public HeadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeadViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HeadViewPager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        scroller = new Scroller(getContext());
        dragHelper = ViewDragHelper.create(this, 1f, callback);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Shadows the field; a NullPointerException from the helper counts as no interception.
        boolean shouldIntercept = false;
        try {
            if (this.shouldIntercept) {
                shouldIntercept = dragHelper.shouldInterceptTouchEvent(ev);
            }
            SMLogger.e(TAG, "intercept in header view : " + shouldIntercept);
        } catch (NullPointerException e) {
            e.printStackTrace();
            shouldIntercept = false;
        }
        return shouldIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        // While events are being forwarded to the pager, the drag helper sees none of them.
        if (!dispatchingChildrenContentView) {
            try {
                dragHelper.processTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Now dispatch it to children
        if (action == MotionEvent.ACTION_MOVE) {
            SMLogger.e(TAG, "move in header view pager.");
            dispatchingChildrenContentView = true;

            if (!dispatchingChildrenDownFaked) {
                // Hand the first move to the pager as a down event
                @SuppressLint("Recycle")
                MotionEvent fakeMotion = event;
                // fakeMotion is the same object as event, so the action is rewritten in place and
                // the pager receives this event as a down, while the local action still holds the
                // move.
                dispatchingChildrenStartedAtY = fakeMotion.getY();
                fakeMotion.setAction(MotionEvent.ACTION_DOWN);
                dispatchingChildrenDownFaked = true;
            }
            viewPager.dispatchTouchEvent(event);
        }

        // A move whose Y is greater than where forwarding started ends forwarding. The next move
        // then goes to the drag helper and starts forwarding again with a fresh fake down.
        if (dispatchingChildrenContentView && dispatchingChildrenStartedAtY < event.getY()) {
            resetDispatchingContentView();
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            resetDispatchingContentView();
            // The pager receives the up or cancel after the reset, which ends the gesture it was
            // given.
            viewPager.dispatchTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int realHeight = height;
        // titleBar must be set whenever headerView is, and bottomBar whenever viewPager is. The
        // heights read here come from an earlier pass, because children are measured only in
        // super.onMeasure below.
        if (headerView != null) {
            headerHeight = headerView.getMeasuredHeight();
            titleBarHeight = titleBar.getMeasuredHeight();
            headerHeightWithoutTitleBar = headerHeight - titleBarHeight;
            // With a given height of 800, a 300 px header and a 60 px title bar, the view reports
            // 1040 tall; a 100 px bottom bar then gives the pager 640.
            realHeight += headerHeightWithoutTitleBar;
        }

        if (viewPager != null) {
            LayoutParams params = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
            int childHeight = height - bottomBar.getMeasuredHeight() - titleBarHeight;
            if (params == null) {
                params = new FrameLayout.LayoutParams(width, childHeight);
            } else {
                params.width = width;
                params.height = childHeight;
            }
            viewPager.setLayoutParams(params);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, realHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        dragRange = getHeight();
        if (viewPager != null) {
            // The pager is placed directly below the header, replacing the frame layout's
            // placement. The bounds are given in this view's own coordinates.
            viewPager.layout(0, headerHeight, right - left, bottom - top);
        }
    }

    /**
     * Starts a 1000 ms scroll from headerHeightWithoutTitleBar to 0, always from that fixed start
     * rather than the current scroll. abortAnimation first ends any running scroll.
     */
    public void showHeader() {
        if (!isHeaderShowing()) {
            postInvalidate();
            scroller.abortAnimation();
            scroller.startScroll(0, headerHeightWithoutTitleBar, 0, -headerHeightWithoutTitleBar, DURATION);
        }
    }
    public void hideHeader() {
        if (isHeaderShowing()) {
            postInvalidate();
            scroller.abortAnimation();
            scroller.startScroll(0, 0, 0, headerHeightWithoutTitleBar, DURATION);
        }
    }

    @Override
    public void computeScroll() {
        // showHeader and hideHeader scroll this view through the scroller.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
        // Also drives the settle started in onViewReleased, requesting another frame until it
        // finishes.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void resetDispatchingContentView() {
        dispatchingChildrenDownFaked = false;
        dispatchingChildrenContentView = false;
        dispatchingChildrenStartedAtY = Float.MAX_VALUE;
    }

    public void setHeaderView(ViewGroup headerView) {
        this.headerView = headerView;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setTitleBar(ViewGroup titleBar) {
        this.titleBar = titleBar;
    }

    public void setBottomBar(ViewGroup bottomBar) {
        this.bottomBar = bottomBar;
    }

    public boolean isHeaderShowing() {
        int currentScrollY = this.getScrollY();
        // True while scrollY is under 20 or under headerHeightWithoutTitleBar minus 20. With that
        // height at 240, a scroll of 200 counts as showing and 230 as hidden.
        return currentScrollY < POSITION_OFFSET || currentScrollY < (headerHeightWithoutTitleBar - POSITION_OFFSET);
    }
}
