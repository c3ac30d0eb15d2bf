/*
 * Row holder for one courseware or homework entry in a course outline, showing a type icon,
 * numbered title, connector lines, and either a download control or a size or trial label. refresh
 * or refreshHomework sets what the row shows. For an enabled courseware, refresh loads stored
 * progress from CourseDownloadManager and calls refreshIcon. The holder registers on the default
 * EventBus when built, and onEvent applies download events for its current courseware by posting
 * refreshIcon to the download view.
 */
package com.solbevik.mooc.ui.main.course.course;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.bean.Homework;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.course.detail.supportView.DownLoadView;

import de.greenrobot.event.EventBus;

public class CoursewareItemView extends RecyclerView.ViewHolder{
    @InjectView(R.id.courseware_name_tv)
    TextView mNameTv;
    @InjectView(R.id.courseware_icon_img)
    ImageView mIconImg;
    @InjectView(R.id.progress_up_v)
    View mUpv;
    @InjectView(R.id.progress_down_v)
    View mDownv;
    @InjectView(R.id.download_v)
    DownLoadView mDownloadV;
    @InjectView(R.id.courseware_size_tv)
    TextView mSizeV;
    /**
     * Set by refresh and read by onEvent and refreshIcon; null while the row shows homework.
     */
    Courseware courseware;
    Homework homework;
    View.OnClickListener onClickListener;
    /**
     * Boxed, so the if(!disable) checks in refresh and refreshHomework unbox it and need a
     * non-null value.
     */
    Boolean disable;

    public CoursewareItemView(View itemView) {
        super(itemView);
        ButterKnife.inject(CoursewareItemView.this,itemView);
        // Registering here lets onEvent receive download events from the default bus.
        EventBus.getDefault().register(CoursewareItemView.this);
    }
    /**
     * Ignores events for other coursewares. Downloaded, paused and can-load statuses are always
     * stored. A value from 0 to 100 is stored only when the current progress is negative or above
     * 100, so stored 30 with event 40 leaves 30. Because the first block updates progress before
     * the second test, a downloaded status (101) also passes the above-100 check and posts a
     * second refresh.
     */
    public  void onEvent(CourseDownloadManager.CoursewaeDownloadEvent event) {
        if(courseware!= null && courseware.getId() == event.getCoursewareId()) {
            if(event.getProgress() == CourseDownloadManager.STATUS_DOWNLOADED ||
                    event.getProgress() == CourseDownloadManager.STATUS_PAUSE ||
                    event.getProgress() == CourseDownloadManager.STATUS_CAN_LOAD) {
                courseware.progress = event.getProgress();
                // Posting to the view runs refreshIcon on the UI thread, since EventBus calls
                // onEvent on the thread that posted the event.
                mDownloadV.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshIcon();
                        mDownloadV.setTag(courseware);
                    }
                });

            }
            if((event.getProgress() >=0 && event.getProgress() <= 100 && courseware.progress <0 )||
                    courseware.progress > 100) {
                courseware.progress = event.getProgress();
                mDownloadV.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshIcon();
                        mDownloadV.setTag(courseware);
                    }
                });

            }
        }

    }
    // Returns false once the courseware is fully downloaded (progress 101).
    public boolean refreshIcon() {
        // With no courseware (homework rows), nothing changes and true is returned.
        if(courseware != null) {

            // A downloaded row swaps the control for the stored file size converted to MB.
            if(courseware.progress == CourseDownloadManager.STATUS_DOWNLOADED) {
                mDownloadV.setVisibility(View.GONE);
                mSizeV.setVisibility(View.VISIBLE);

                mSizeV.setText(Util.byteToMB(CourseDownloadManager.getInstance().getCoursewareSize(courseware)));
                return false;
            }else{
                mSizeV.setVisibility(View.GONE);
                mDownloadV.setVisibility(View.VISIBLE);
                // Listener and tag are set again on every call, so a click on the control carries
                // the current courseware.
                mDownloadV.setOnClickListener(onClickListener);
                mDownloadV.setTag(courseware);
                SMLogger.e("coursewareitem", "mDownloadV.setVisibility(View.VISIBLE) "+courseware.getTitle());
                mDownloadV.setVisibility(View.VISIBLE);
                mDownloadV.setCoursewareid(courseware.getId());
                // Both branches set the same progress; the else branch only adds a log when the
                // download URL list is null, empty or holds a null.
                if(courseware.getCanDownloadUrls() != null&&
                        courseware.getCanDownloadUrls().size()>0&&
                        !courseware.getCanDownloadUrls().contains(null)) {
                    mDownloadV.setProgress(courseware.progress);
                }else{
                    mDownloadV.setProgress(courseware.progress);
                    SMLogger.e("courseware urls error",courseware.getTitle()+" size " + (courseware.getCanDownloadUrls() == null?"null":""+courseware.getCanDownloadUrls().size()));

                }
                mDownloadV.refresh();

            }
        }
        return true;

    }

    /**
     * wholeSize is the index of the last row, not a count; showLine compares position against it.
     */
    public void refresh(Courseware courseware,int position,int wholeSize,
                        Boolean disable,
                        View.OnClickListener onClickListener) {
        this.courseware = courseware;
        this.onClickListener = onClickListener;
        this.disable = disable;
        SMLogger.e("coursewareitem", " disable =" + disable);
        showLine(position, wholeSize);

            // Comic and video coursewares get a done or gray icon depending on completion; any
            // other type gets a blank shape.
            if(courseware.isComic()) {
                if(courseware.isComplete()){
                    mIconImg.setImageResource(R.drawable.icon_photo_done);
                }else{
                    mIconImg.setImageResource(R.drawable.icon_photo_gray);
                }
            }else if(courseware.isVideo()) {
                if(courseware.isComplete()){
                    mIconImg.setImageResource(R.drawable.icon_video_done);
                }else {
                    mIconImg.setImageResource(R.drawable.icon_video_gray);
                }
            }else {
                mIconImg.setImageResource(R.drawable.shape_white);
            }

        SMLogger.e("coursewareitem", "mNameTv set settext" + courseware.getTitle());
        mNameTv.setText(NeolionApplication.getAppContext().getString(R.string.list_courseware_title,position+1,courseware.getTitle()));
        // Both extras start hidden and the branches below show only what applies, so nothing stays
        // visible from the row's previous content.
        mDownloadV.setVisibility(View.GONE);
        mSizeV.setVisibility(View.GONE);

        // Enabled rows are clickable and show download state. Disabled rows are clickable only
        // when free, labelled with the trial text; otherwise they are dimmed and have no listener
        // or tag.
        if(!disable) {
            SMLogger.e("coursewareitem", "able" + courseware.getTitle());
            mNameTv.setTextColor(NeolionApplication.getAppContext().getResources().getColor(R.color.c3));
            itemView.setOnClickListener(onClickListener);
            itemView.setTag(courseware);
            // Progress comes from the manager's stored state and overwrites whatever the bean
            // held, before the icon is drawn.
            courseware.progress = CourseDownloadManager.getInstance().loadProgress(courseware.getId());
            refreshIcon();
        }else{
            if(courseware.isFree()){
                SMLogger.e("coursewareitem", "mSizeV.setVisibility(View.VISIBLE) " + courseware.getTitle());
                itemView.setOnClickListener(onClickListener);
                itemView.setTag(courseware);
                mNameTv.setTextColor(NeolionApplication.getAppContext().getResources().getColor(R.color.c3));
                mSizeV.setVisibility(View.VISIBLE);
                mSizeV.setTextColor(NeolionApplication.getAppContext().getResources().getColor(R.color.c13));
                mSizeV.setText(NeolionApplication.getAppContext().getString(R.string.test_learning));
            }else {
                mNameTv.setTextColor(NeolionApplication.getAppContext().getResources().getColor(R.color.c4));
                itemView.setOnClickListener(null);
                itemView.setTag(null);
                SMLogger.e("coursewareitem", "mSizeV  not free" + courseware.getTitle());
            }

        }
    }

    public void refreshHomework(Homework homework,int position,int wholeSize,
                                Boolean disable,
                                View.OnClickListener onClickListener) {
        this.homework = homework;
        // No courseware any more, so onEvent and refreshIcon leave this row alone.
        this.courseware = null;
        this.onClickListener = onClickListener;
        this.disable = disable;
        showLine(position,wholeSize);
        if(homework != null && homework.isComplete()){
            mIconImg.setImageResource(R.drawable.icon_task_done);
        }else {
            mIconImg.setImageResource(R.drawable.icon_task_gray);
        }
        mNameTv.setText(NeolionApplication.getAppContext().getString(R.string.list_courseware_title,position+1,"作业"));
        // Replaces any courseware id the download view kept from earlier content with
        // Integer.MAX_VALUE.
        mDownloadV.setCoursewareid(Integer.MAX_VALUE);
        mDownloadV.setVisibility(View.GONE);
        mSizeV.setVisibility(View.GONE);
        mDownloadV.setOnClickListener(null);
        mDownloadV.setTag(null);
        mNameTv.setTextColor(NeolionApplication.getAppContext().getResources().getColor(R.color.c3));
        if(!disable) {
            itemView.setOnClickListener(onClickListener);
            itemView.setTag(homework);
        }else{
            mNameTv.setTextColor(NeolionApplication.getAppContext().getResources().getColor(R.color.c4));
            itemView.setOnClickListener(null);
            itemView.setTag(null);
        }

    }

    /**
     * Hides the connector above the first row and below the last, so lines join only between rows.
     * With rows 0..2 and wholeSize 2, row 0 hides the upper line and row 2 the lower; wholeSize 0
     * (a single row) hides both.
     */
    protected void showLine(int position,int wholeSize) {
        if(position==0||wholeSize==0) {
            mUpv.setVisibility(View.INVISIBLE);
        }else {
            mUpv.setVisibility(View.VISIBLE);
        }

        if(wholeSize == position){
            mDownv.setVisibility(View.INVISIBLE);
        }else {
            mDownv.setVisibility(View.VISIBLE);
        }
    }
}
