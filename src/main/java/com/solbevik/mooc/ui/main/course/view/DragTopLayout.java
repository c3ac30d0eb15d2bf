package com.solbevik.mooc.ui.main.course.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Two children: the first is the top view, the second the content. Dragging the content up
 * slides it over the top view until the top view is hidden (COLLAPSED); dragging down brings the
 * top view back (EXPANDED). Dragging is allowed only while the touch mode is on.
 */
public class DragTopLayout extends FrameLayout {

    public enum PanelState {
        EXPANDED, COLLAPSED, SLIDING
    }

    public interface PanelListener {
        void onPanelStateChanged(PanelState panelState);

        /**
         * 1 is fully expanded, 0 fully collapsed.
         */
        void onSliding(float ratio);
    }

    /**
     * Empty listener, override only what is needed.
     */
    public static class SimplePanelListener implements PanelListener {
        @Override
        public void onPanelStateChanged(PanelState panelState) {
        }

        @Override
        public void onSliding(float ratio) {
        }
    }

    private ViewDragHelper dragHelper;
    private View topView;
    private View dragContentView;
    private int topViewHeight;
    /**
     * Current top of the content view, from 0 (collapsed) to topViewHeight (expanded).
     */
    private int contentTop;
    private PanelState panelState = PanelState.EXPANDED;
    private boolean touchMode = true;
    private PanelListener panelListener;

    private ViewDragHelper.Callback callback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // A drag that starts on the top view moves the content as well.
            if (child == topView) {
                dragHelper.captureChildView(dragContentView, pointerId);
                return false;
            }
            return child == dragContentView;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return topViewHeight;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The top view sits topViewHeight above the content.
            int offset = child == topView ? topViewHeight : 0;
            return Math.min(topViewHeight, Math.max(top + offset, 0)) - offset;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentTop = top;
            requestLayout();
            if (panelListener != null && topViewHeight > 0) {
                panelListener.onSliding((float) top / topViewHeight);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling decides; without one the nearer end wins.
            int top;
            if (yvel > 0 || (yvel == 0 && contentTop > topViewHeight / 2)) {
                top = topViewHeight;
            } else {
                top = 0;
            }
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);
            ViewCompat.postInvalidateOnAnimation(DragTopLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                if (contentTop <= 0) {
                    setPanelState(PanelState.COLLAPSED);
                } else if (contentTop >= topViewHeight) {
                    setPanelState(PanelState.EXPANDED);
                }
            } else {
                setPanelState(PanelState.SLIDING);
            }
        }
    };

    public DragTopLayout(Context context) {
        super(context);
        init();
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        dragHelper = ViewDragHelper.create(this, 1f, callback);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() < 2) {
            throw new IllegalStateException("DragTopLayout needs a top view and a content view.");
        }
        topView = getChildAt(0);
        dragContentView = getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The content fills the whole layout, so it fits exactly once the top view is hidden.
        dragContentView.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        topViewHeight = topView.getMeasuredHeight();
        if (panelState == PanelState.EXPANDED) {
            contentTop = topViewHeight;
        } else if (panelState == PanelState.COLLAPSED) {
            contentTop = 0;
        }
        int width = right - left;
        // The top view moves up together with the content.
        int topViewTop = contentTop - topViewHeight;
        topView.layout(0, topViewTop, width, topViewTop + topViewHeight);
        dragContentView.layout(0, contentTop, width, contentTop + dragContentView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchMode) {
            dragHelper.cancel();
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void setPanelState(PanelState state) {
        if (panelState == state) {
            return;
        }
        panelState = state;
        if (panelListener != null) {
            panelListener.onPanelStateChanged(state);
        }
    }

    private void slideTo(boolean open, boolean anim) {
        int top = open ? topViewHeight : 0;
        // Before the first layout there is nothing to animate; the state alone places the views.
        if (anim && topViewHeight > 0 && dragHelper.smoothSlideViewTo(dragContentView, 0, top)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            setPanelState(open ? PanelState.EXPANDED : PanelState.COLLAPSED);
            requestLayout();
        }
    }

    /**
     * Hides the top view.
     */
    public void closeTopView(boolean anim) {
        slideTo(false, anim);
    }

    /**
     * Shows the top view.
     */
    public void openTopView(boolean anim) {
        slideTo(true, anim);
    }

    /**
     * Hides the top view when it shows, shows it otherwise.
     */
    public void toggleTopView(boolean anim) {
        if (panelState == PanelState.COLLAPSED) {
            openTopView(anim);
        } else {
            closeTopView(anim);
        }
    }

    /**
     * False stops dragging, e.g. while the list inside is not at its top.
     */
    public void setTouchMode(boolean touchMode) {
        this.touchMode = touchMode;
    }

    public void setPanelListener(PanelListener panelListener) {
        this.panelListener = panelListener;
    }
}
