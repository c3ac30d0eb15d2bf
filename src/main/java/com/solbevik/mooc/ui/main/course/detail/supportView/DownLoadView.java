/*
 * Shows a courseware item's download state as an icon over a circular progress ring. While
 * attached to a window it listens on the default EventBus for download events. An event whose id
 * matches coursewareid updates progress. The ring is redrawn on every matching event, but refresh
 * swaps the icon only when needRefresh reports a change of state. onDraw paints the ring for
 * progress 0..100 and then lets ImageView draw the icon on top.
 */
package com.solbevik.mooc.ui.main.course.detail.supportView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.ui.main.course.course.CourseDownloadManager;

import de.greenrobot.event.EventBus;

public class DownLoadView extends ImageView {
    /**
     * Holds either a percentage in 0..100 or one of CourseDownloadManager's status codes; refresh
     * and onDraw both branch on which it is.
     */
    public int progress;
    /**
     * Width of the progress ring, in pixels
     */
    protected int borderWidth = 5;
    /**
     * Color of the progress ring
     */
    protected int color;
    /**
     * Color of the inner fill
     */
    protected int innerColor;

    private Paint paint;


    /**
     * Events are matched against this id; until it is set, only events carrying -1 match.
     */
    protected long coursewareid = -1;
    public long getCoursewareid() {
        return coursewareid;
    }

    public void setCoursewareid(long coursewareid) {
        this.coursewareid = coursewareid;
    }

    /**
     * Every constructor applies the same defaults (progress 0, an opaque blue ring, the c10
     * resource color for the fill) and then calls init.
     */
    public DownLoadView(Context context) {
        super(context);
        progress = 0;
        color = 0xFF4EA1EE;
        innerColor = getContext().getResources().getColor(R.color.c10);
        init();
    }

    public DownLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = 0;
        color = 0xFF4EA1EE;
        innerColor = getContext().getResources().getColor(R.color.c10);
        init();
    }

    public DownLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progress = 0;
        color = 0xFF4EA1EE;
        innerColor = getContext().getResources().getColor(R.color.c10);
        init();

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DownLoadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        progress = 0;
        color = 0xFF4EA1EE;
        innerColor = getContext().getResources().getColor(R.color.c10);
        init();

    }

    /**
     * EventBus finds this method by its onEvent name and calls it on the posting thread, which
     * need not be the UI thread. That is why the icon change goes through post and the ring redraw
     * through postInvalidate.
     */
    public void onEvent(CourseDownloadManager.CoursewaeDownloadEvent event){
        SMLogger.e("downloadcourseview","DownLoadView onEvent" + event.getCoursewareId()+" "+event.getProgress() );
        if (event.getCoursewareId() == coursewareid) {
            int orgProgress = progress;
            setProgress(event.getProgress());
            if (needRefresh(orgProgress,event.getProgress())) {
                post(new Runnable() {
                    @Override
                    public void run() {
                      refresh();
                    }
                });
            }
          postInvalidate();
        }

    }

    /**
     * True when progress enters 1..100 from outside that range, or when a value outside 1..100
     * differs from the old one. For example, 0 to 5 gives true (clock icon to pause icon), 5 to 6
     * gives false because only the ring changes, and 40 to 0 gives true.
     */
    public boolean needRefresh(int oldProgress, int newProgress){
        boolean ret = false;

        if (newProgress >0 && newProgress <=100){
            if (oldProgress <= 0 || oldProgress>100){
                ret = true;
            }
        }else if(newProgress != oldProgress){
            ret = true;
        }
        return  ret;

    }

    /**
     * Maps STATUS_CAN_LOAD, STATUS_PAUSE, 0 and 1..100 to icons. STATUS_DIABLE, STATUS_DOWNLOADED
     * and any other value clear the image. Touches the view, so it must run on the UI thread.
     */
    public void refresh() {
        SMLogger.e("downloadcourseview"," refresh:"+ coursewareid + " progress:" + progress + "  ;"+ hashCode());
        switch (progress) {
            case CourseDownloadManager.STATUS_CAN_LOAD:
                setImageResource(R.drawable.icon_download_mormal);
                break;
            case CourseDownloadManager.STATUS_PAUSE:
                setImageResource(R.drawable.icon_download_start);
                break;
            case CourseDownloadManager.STATUS_DIABLE:
                setImageResource(0);
                break;
            case CourseDownloadManager.STATUS_DOWNLOADED:
                setImageResource(0);
                break;
            default:
                if (progress == 0) {
                    setImageResource(R.drawable.icon_download_clock);
                }else if(progress >0 && progress<=100) {
                    setImageResource(R.drawable.icon_download_pause);
                }else{
                    setImageResource(0);
                }
                break;
        }

    }

    public void init() {
        setWillNotDraw(false);
        paint = new Paint();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check keeps repeated attaches from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops the bus from holding and updating a view that is no longer
        // in a window.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress >= 0 && progress <= 100) {
            float initGap = 2;
            float width = getWidth(); //换成宽度，因为如果长宽不一会影响圆的位置
            paint.setColor(color);
            paint.setAntiAlias(true);
            RectF rectF = new RectF();
            rectF.set(0 + initGap, 0 + initGap, width
                      - initGap, width - initGap);
            // A filled wedge starts at 12 o'clock and sweeps progress*360/100 degrees with integer
            // division, so 25 gives 90 degrees and 100 a full disc.
            canvas.drawArc(rectF, -90, progress * 360
                                                  / 100, true, paint);
            // A circle shrunk by borderWidth on each side covers the wedge's center, leaving a
            // ring borderWidth pixels thick visible.
            rectF.set(0 +  initGap + borderWidth, 0 +  initGap + borderWidth , width
                    - initGap - borderWidth, width - initGap - borderWidth );
            paint.setColor(innerColor);
            paint.setAntiAlias(true);
            canvas.drawOval(rectF, paint);
            canvas.save();
        }

        // Runs after the ring so the icon lands on top; for values outside 0..100 only the icon is
        // drawn.
        super.onDraw(canvas);
    }

    /**
     * Only stores the value; callers must call refresh and invalidate to make it visible, as
     * onEvent does.
     */
    public void setProgress(int mprogress) {
        this.progress = mprogress;
    }


}
