/*
 * Shows one course's chapter tree in a RecyclerView and routes clicks from its rows to downloads,
 * courseware, homework and the download-management screen. newInstance stores the Course in the
 * arguments, and onViewCreated reads it back and builds a CourseExpandableListAdapter whose
 * disable flag is the inverse of the bought state. The fragment listens on the default EventBus
 * for purchase results and completion events, changes the matching objects inside its Course in
 * place, and asks the adapter to redraw. Registration happens in onCreateView and is undone in
 * onDestroy.
 */
package com.solbevik.mooc.ui.main.course.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Chapter;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.bean.HomeAnswer;
import com.solbevik.mooc.support.bean.Homework;
import com.solbevik.mooc.support.bean.Section;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.solbevik.mooc.ui.main.charge.PurchaseCourseDialog;
import com.solbevik.mooc.ui.main.course.view.HeaderPagerRecyclerView;
import com.solbevik.mooc.ui.main.level.CourseHelper;
import com.solbevik.mooc.ui.main.level.CoursePartCompleted;
import com.solbevik.mooc.ui.main.level.homework.HomeworkActivity;

import de.greenrobot.event.EventBus;

public class CourseDicFragment extends Fragment {
    private static final String KEY_COURSE = "course";
    Course course;
    CourseExpandableListAdapter adapter;
    private RecyclerView courseRecyclerView;
    LinearLayoutManager mLayoutManager;

    /**
     * One listener is shared by every row. It dispatches on the clicked view's id, and most cases
     * take the item from the view's tag.
     */
    protected OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.download_manager_free_size_tv:
                    ActivityBridge.start(getActivity(), "DownloadCoursesManageFragment");
                    break;
                case R.id.all_download_v:
                    // Download-all is ignored until a course has been read from the arguments.
                    if (null != course)
                        CourseDownloadManager.getInstance().downloadCourses(course);
                    break;
                case R.id.courseware_click_v:
                    // A Courseware tag opens the courseware, and a Homework tag opens the homework
                    // screen; any other tag, or none, does nothing.
                    if (v.getTag() != null && (v.getTag() instanceof Courseware)) {
                        Courseware courseware = (Courseware) v.getTag();
                        jumpCourseware(courseware);
                    } else if (v.getTag() instanceof Homework) {
                        HomeworkActivity.startHomework(getActivity(), course, (Homework) v.getTag());
                    }
                    break;
                case R.id.download_v:
                    if (v.getTag() != null && (v.getTag() instanceof Courseware)) {
                        Courseware courseware = (Courseware) v.getTag();
                        // A paused item, or one that has not been downloaded yet, starts
                        // downloading; any other progress value stops its download instead.
                        switch (courseware.progress) {
                            case CourseDownloadManager.STATUS_PAUSE:
                                CourseDownloadManager.getInstance().downloadCourseware(course, courseware);
                                break;
                            case CourseDownloadManager.STATUS_CAN_LOAD:
                                CourseDownloadManager.getInstance().downloadCourseware(course, courseware);
                                break;
                            default:
                                stopCourseware(courseware);
                        }
                    }
                    break;
                case R.id.section_name_tv:
                    // Only a Homework tag reacts here; a section name carrying anything else
                    // ignores the click.
                    if (v.getTag() != null && (v.getTag() instanceof Homework)) {
                        Homework homework = (Homework) v.getTag();
                        HomeworkActivity.startHomework(getActivity(), course, homework);
                    }
                    break;
            }
        }
    };

    /**
     * The Course travels in the arguments bundle, so it is restored with the fragment rather than
     * held in a field.
     */
    public static CourseDicFragment newInstance(Course course) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_COURSE, course);
        CourseDicFragment fragment = new CourseDicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list view is built in code with no XML layout and fills its parent.
        courseRecyclerView = new HeaderPagerRecyclerView(inflater.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        courseRecyclerView.setLayoutParams(lp);
        // Registration is paired with the unregister in onDestroy; the view can be built again
        // before that, and the fragment stays registered meanwhile.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return courseRecyclerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        courseRecyclerView.setLayoutManager(mLayoutManager);
        // If no course was passed, no adapter is set and the list stays empty; the other handlers
        // check adapter for null for this reason.
        course = (Course) getArguments().getSerializable(KEY_COURSE);
        if (null != course) {
            adapter = new CourseExpandableListAdapter(course, onClickListener);
            // Rows of a course that has not been bought are drawn disabled until
            // setCourseBroughted clears the flag.
            adapter.disable = !course.isBought();
            courseRecyclerView.setAdapter(adapter);
            SMLogger.d("coursewareitem", " is brought" + course.isBought());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Redraws every row on each resume, so the rows show any changes made to the course
            // objects since the last bind.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlocks the course only when the callback's course id matches this course and it reports
     * success.
     */
    public void onEvent(PurchaseCourseDialog.PurchaseCourseCallback callback) {
        if (course != null && course.getCourseId() == callback.getCourseId()) {
            if (callback.onSuccess()) {
                setCourseBroughted();
            }
        }
    }

    public void onEvent(CoursePartCompleted completed) {
        SMLogger.e("DEBUG_refresh", completed.toString());
        switch (completed.getType()) {
            case CoursePartCompleted.HOMEWORK:
                if (course.getChapters() != null) {
                    // The label lets a match found in the inner section loop end the whole search;
                    // each search stops at its first match.
                    chapterLoop:
                    for (Chapter chapter : course.getChapters()) {
                        // A chapter's own homework is checked before the homework of its sections.
                        if (chapter.getHomework() != null && chapter.getHomework().getId() == completed.getId()) {
                            chapter.getHomework().setComplete(true);
                            // Stores the submitted content and image as the answer, so the rows
                            // can show them after the redraw.
                            chapter.getHomework().setMyAnswer(new HomeAnswer(completed.getContent(), completed.getImage()));
                            SMLogger.e("refresh", " chapter.getHomework().setComplete(true)");
                            calAdapterDataChanged();
                            break;
                        }

                        for (Section section : chapter.getSections()) {
                            if (section.getHomework() != null && section.getHomework().getId() == completed.getId()) {
                                section.getHomework().setComplete(true);
                                section.getHomework().setMyAnswer(new HomeAnswer(completed.getContent(), completed.getImage()));
                                SMLogger.e("refresh", " Section.getHomework().setComplete(true)");
                                calAdapterDataChanged();
                                break chapterLoop;
                            }
                        }
                    }
                }
                break;
            // Searches every courseware of every section of every chapter and returns on the first
            // id match, so at most one item is marked complete.
            case CoursePartCompleted.COURSEWARE:
                if (course.getChapters() != null) {
                    for (Chapter chapter : course.getChapters()) {
                        for (Section section : chapter.getSections()) {
                            for (Courseware courseware : section.getCoursewares()) {
                                if (courseware.getId() == completed.getId()) {
                                    courseware.setComplete(true);
                                    SMLogger.e("refresh", "courseware.setComplete(true)");
                                    calAdapterDataChanged();
                                    return;
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Marks the course bought and enables the adapter. It returns false only when there is no
     * course, and true even when no adapter exists yet.
     */
    public boolean setCourseBroughted() {
        boolean callback = false;
        if (null != course) {
            callback = true;
            course.setBought(true);
            if (adapter != null) {
                adapter.disable = false;
                adapter.notifyDataSetChanged();
            }
        }
        return callback;
    }

    /**
     * Returns whether a course is present; the redraw itself happens only when an adapter has been
     * set.
     */
    public boolean calAdapterDataChanged() {
        boolean callback = false;
        if (null != course) {
            callback = true;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        return callback;
    }

    protected void jumpCourseware(Courseware courseware) {
        // Opening always goes through CourseHelper with this fragment's course and its activity.
        CourseHelper.jumpCourseware(getActivity(), course, courseware);
    }

    protected void stopCourseware(Courseware courseware) {
        // Stopping goes through the shared download manager instance, with the same one used to
        // start downloads.
        CourseDownloadManager.getInstance().stop(courseware);
    }
}
