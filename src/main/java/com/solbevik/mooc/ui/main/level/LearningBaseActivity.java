/*
 * Base screen for lesson content. It reads the course, section id, courseware and homework that
 * bindArgs puts on the launching intent. It measures time in the foreground and reports it for
 * media and comic screens. It finds what follows the current courseware or homework by walking the
 * course's chapters and sections in order, then either opens that item and finishes, or asks the
 * user to buy the course. Progress is posted to the server, and course-wide state is kept current
 * through EventBus events for completed parts and purchases. The jumped flag stops a second
 * navigation once this screen has moved on.
 */
package com.solbevik.mooc.ui.main.level;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Chapter;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.bean.HomeAnswer;
import com.solbevik.mooc.support.bean.Homework;
import com.solbevik.mooc.support.bean.Section;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.charge.PurchaseCourseDialog;
import com.solbevik.mooc.ui.main.course.CourseDetailsActivity;
import com.solbevik.mooc.ui.main.level.commic.CommicActivity;
import com.solbevik.mooc.ui.main.level.homework.HomeworkActivity;
import com.solbevik.mooc.ui.main.level.media.MediaPlayerActivity;
import com.solbevik.mooc.ui.main.level.work.ExerciseActivity;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LearningBaseActivity extends AppCompatActivity
{

    public static final String TAG="LearningBaseActivity";

    /**
     * Extra keys written by bindArgs and read back by readArgs; both sides must use the same
     * constants.
     */
    public final static String COURSE_KEY = "COURSE_KEY";

    public final static String COURSEWARE_KEY = "COURSEWARE_KEY";

    public final static  String HOMEWORK = "HOMEWORK";

    public final static String SECTION_ID_KEY = "SECTION_ID_KEY";


    /**
     * Full course tree that every find method walks; readArgs must have filled it before
     * navigation or progress saving runs.
     */
    protected Course course;
    /**
     * Stays -1 when the launching intent carries no section id extra.
     */
    protected long sectionId;
    protected Courseware courseware;
    /**
     * When set, playNext treats this screen as homework, and that takes priority over courseware.
     */
    protected Homework homework;



    /**
     * Set just before finish whenever this screen opens the next item or ends the course, so a
     * later playNext call (for example, from a server callback) cannot open a second screen.
     */
    protected boolean jumped = false;
    /**
     * Time of the last onResume in milliseconds; duration sums every resume-to-pause span and is
     * never reset, so it covers the whole life of the screen.
     */
    long startTime=0;
    long duration=0;

    /**
     * Each object goes in as a Serializable, because readArgs reads them back with
     * getSerializableExtra; the same intent is returned so the call can be chained.
     */
    public static Intent bindArgs(Intent intent, Course course, long section_id, Courseware courseware, Homework homework)
    {
        intent.putExtra(COURSE_KEY, course);
        intent.putExtra(SECTION_ID_KEY, section_id);
        intent.putExtra(COURSEWARE_KEY, courseware);
        intent.putExtra(HOMEWORK, homework);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This registration is undone in onDestroy.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the display awake only while the screen is in the foreground; onPause clears the
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startTime=System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        long endTime=System.currentTimeMillis();
        // Example: resumed at 1000 and paused at 4000, then resumed at 10000 and paused at 12500,
        // gives a duration of 5500 ms.
        duration+=endTime-startTime;
        // Moving startTime up to the pause time means a second onPause with no onResume between
        // adds zero rather than counting the same span twice.
        startTime=endTime;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only media and comic screens report. Seconds are found by integer division, so 5500 ms
        // is sent as 5. The running total is sent on every stop, once as an event named with the
        // courseware id and once as a generic event with the id as its label.
        if(this instanceof MediaPlayerActivity || this instanceof CommicActivity ) {
            SMLogger.e("AVAnalytics", getString(R.string.analystic_courseware_duration, courseware.getId()) + "   duration " + duration / 1000);
            AVAnalytics.onEventDuration(this, getString(R.string.analystic_courseware_duration, courseware.getId()), duration / 1000);
            SMLogger.e("AVAnalytics", "   duration " + duration / 1000);
            AVAnalytics.onEvent(this, getString(R.string.analystic_courseware_duration), String.valueOf(courseware.getId()), (int) (duration / 1000));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registered once in onCreate, so it stays registered while stopped behind another screen
        // (a purchase made there must still reach this screen).
        EventBus.getDefault().unregister(this);
    }

    /**
     * 保存Activity启动的参数
     */
    public void readArgs()
    {
        // A missing course only shows a toast; the method goes on, and the remaining fields stay
        // unset.
        if (getIntent().hasExtra(LearningBaseActivity.COURSE_KEY))
        {
            course = (Course) getIntent().getSerializableExtra(LearningBaseActivity.COURSE_KEY);
            sectionId = getIntent().getLongExtra(LearningBaseActivity.SECTION_ID_KEY, -1);
        }
        else
        {
            Toast.makeText(this, " application error : has no course", Toast.LENGTH_LONG).show();
        }

        if (getIntent().hasExtra(LearningBaseActivity.COURSEWARE_KEY))
        {
            courseware = (Courseware) getIntent().getSerializableExtra(LearningBaseActivity.COURSEWARE_KEY);
            // The last study position is stored only for bought courses; trial viewing leaves it
            // unchanged.
            if(courseware != null && course.isBought())
                CourseHelper.saveLastStudyPosition(course.getCourseId(), courseware.getId());
        }

        if(getIntent().hasExtra( LearningBaseActivity.HOMEWORK ))
            homework = (Homework) getIntent().getSerializableExtra( LearningBaseActivity.HOMEWORK);
    }

    public void saveCoursewareProgress(final WrapperCallback<String> callback)
    {
        // nextid falls back to 0 when findNextCourseware finds no match.
        final Courseware next = findNextCourseware();
        long nextid = next == null ? 0 : next.getId();
        if(course.isBought())
            CourseHelper.saveLastStudyPosition(course.getCourseId(), nextid);
        // A non-exercise screen whose courseware has exercises moves straight on to the exercise:
        // nothing is posted and the callback is not called.
        if(!(this instanceof ExerciseActivity) && courseware.hasExercise())
        {
            playNext();
        }
        else if((!course.isBought() && courseware.isFree()) || courseware.isComplete())
        {
            // Trial viewing of a free courseware, or a courseware already complete, needs no
            // server call; the callback's onComplete runs before navigation.
            if(callback != null )
                callback.onComplete();
            playNext();
        }
        else{
            // Offline, the screen moves on without recording progress, and the callback is not
            // called.
            if (!NeolionApplication.getAppContext().hasNetwork())
            {
                playNext();
                return;
            }

            // The part is sent as "courseware:" plus its id, for example "courseware:42". On
            // success the courseware is marked complete, every registered screen (this one
            // included) gets a CoursePartCompleted event, and then playNext runs. On failure a
            // dialog is shown and the screen stays where it is.
            NeolionServiceSupport.getInstance().getCourseAction().postCourseProgress(String.valueOf(course.getCourseId()), "courseware:"+courseware.getId(), new WrapperCallback<String>(){
                @Override
                public void onSuccess(String course, Response response) {
                    courseware.setComplete(true);
                    EventBus.getDefault().post(CoursePartCompleted.getCourseware(courseware.getId()));
                    playNext();
                }

                @Override
                public void onFailed(RetrofitError error, String content) {
                    Util.dialogBuilder(LearningBaseActivity.this, null, "保存进度失败 !", null, "知道了", null, null);
                }

                @Override
                public void onComplete() {
                    // The caller's callback is told after the base onComplete runs, whether the
                    // post succeeded or failed.
                    super.onComplete();
                    if(callback != null )
                        callback.onComplete();
                }
            });

        }
    }

    /**
     * Walks chapters in order until the current homework is matched, either as a section's
     * homework or as a chapter's homework, then returns what comes after it. The result is the
     * next section (its first courseware when the section is multi, otherwise the Section itself),
     * or else that chapter's homework, or else the first section of a later chapter; null when
     * nothing follows. For example, with section S1 holding homework H1 and followed by S2, H1
     * gives S2.
     */
    public Object findHomeworkNext()
    {
        boolean find = false;
        if(course.getChapters() != null )
        {
            for (Chapter chapter : course.getChapters())
            {
                for (Section section : chapter.getSections())
                {
                    // The section after the match is the answer.
                    if (find)
                    {
                        Object obj = section;
                        if (section.isMuti())
                            obj = section.getCoursewares().get(0);
                        else if (section.isGame())
                        {
                        } else if (section.isWeb())
                        {
                        }

                        return obj;
                    } else if( section.getHomework() != null && section.getHomework().getId() == homework.getId())
                    {
                        find = true;
                    }
                }

                // 已经找到了，
                if (find)
                {
                    // Reached with find set only when the match came from this chapter's last
                    // section, so the chapter homework comes next.
                    if (chapter.getHomework() != null)
                        return chapter.getHomework();
                }
                if( chapter.getHomework() != null && chapter.getHomework().getId() == homework.getId())
                     find = true;
            }
        }
        return null;
    }


    /**
     * Walks the tree in order and returns the item after the current courseware. Within a multi
     * section that is the next courseware; after the section's last courseware it is that
     * section's homework. Game and web sections are matched by their first courseware and returned
     * whole. After that the search falls through to the chapter homework and then to later
     * sections. For example, a multi section [c1, c2] with homework H gives c2 for c1, and H for
     * c2.
     */
    public Object findCoursewareNext()
    {
        boolean find = false;
        if(course.getChapters() != null )
        {
            for (Chapter chapter : course.getChapters())
            {
                for (Section section : chapter.getSections())
                {
                    Object obj = section;
                    if (section.getCoursewares() != null)
                    {
                        if (section.isMuti())
                        {
                            for (Courseware cw : section.getCoursewares())
                            {
                                if (find)
                                {
                                    return cw;
                                }
                                else if (cw.getId() == courseware.getId())
                                    find = true;
                            }
                        }
                        else if (section.isGame())
                        {
                            if (find)
                            {
                                return obj;
                            }
                            else {
                                Courseware cw = section.getCoursewares().get(0);
                                if (cw.getId() == courseware.getId())
                                    find = true;
                            }
                        } else if (section.isWeb())
                        {
                            if (find)
                            {
                                return obj;
                            }
                            else {
                                Courseware cw = section.getCoursewares().get(0);
                                if (cw.getId() == courseware.getId())
                                    find = true;
                            }
                        }
                    }
                    // Also runs for the section that held the match, so its homework is returned
                    // before any later section.
                    if(find)
                         if(section.getHomework() != null )
                            return section.getHomework();
                }
                if (find)
                {
                    if (chapter.getHomework() != null)
                        return chapter.getHomework();
                }
            }
        }
        return null;
    }



    /**
     * Returns the course tree's entry that equals the current courseware, by Courseware.equals, or
     * null when the course has no chapters or no entry matches.
     */
    public Courseware findNextCourseware()
    {
        if(course.getChapters() != null )
        {
            for (Chapter chapter : course.getChapters())
            {
                for (Section section : chapter.getSections())
                {
                    for (Courseware cw : section.getCoursewares())
                    {
                        if (cw.equals(courseware))
                            return cw;
                    }
                }
            }
        }
        return null;
    }

    public void dealWithNextObject(Object object,boolean nextExercise)
    {
        // A game or web section comes back as the Section itself; it stands for its one courseware.
        if (object instanceof Section) object = ((Section) object).getCoursewares().get(0);
        // A null result means nothing follows, so the course is treated as finished and the screen
        // closes.
        if (object == null)
        {
            Toast.makeText(this, "您已经完成本课程", Toast.LENGTH_LONG).show();
            jumped = true;
            this.finish();
        }
        else if (object instanceof Homework)
        {
            // Homework opens only for bought courses; otherwise the buy dialog appears and the
            // screen stays open.
            if(course.isBought())
            {
                HomeworkActivity.startHomework(this, course, (Homework)object);

                jumped = true;
                this.finish();
            }
            else // 购买试学的课程
            {
                alertBuy();


            }
        }
        else if (object instanceof Courseware)
        {
            Courseware curware = (Courseware) object;
            // A courseware opens if the course is bought or that courseware is free.
            if ((course.isBought() || curware.isFree()))
            {
                Section section = searchCoursewareSection(curware);
                if (section != null)
                {

                    // nextExercise reopens the same courseware as its exercise instead of as
                    // content.
                    if(nextExercise)    // 重复运行 exercise
                    {

                        CourseHelper.jumpExercise(LearningBaseActivity.this, course, section, curware);
                        jumped = true;
                        LearningBaseActivity.this.finish();
                    }
                    else
                    {

                        CourseHelper.jumpCourseware(LearningBaseActivity.this, course,section,curware);
                        jumped = true;
                        LearningBaseActivity.this.finish();
                    }

                }
                else
                {
                    // When no section holds the courseware, only a log entry is written; jumped
                    // stays false and the screen stays open.
                    SMLogger.e(TAG, " error sear section in coursewareid   " + curware.getId() + " course " + course.getCourseId());
                }
            } else // 购买试学的课程
            {
                alertBuy();

            }

        }
        else
            SMLogger.e(TAG, " error application return " + object.getClass().getName());
    }

    /**
     * Decides what follows this screen and hands it to dealWithNextObject. Example: a video screen
     * whose courseware has exercises opens that courseware's exercise; playNext on the exercise
     * screen then moves to the item after the courseware.
     */
    public void playNext()
    {
        boolean isExercise = this instanceof ExerciseActivity;
        SMLogger.e(TAG, "isExercise=" + isExercise);
        if (jumped)
        {
            return;
        }

        if (homework!=null)        // 课程作业的下一个作业
        {

            Object object = findHomeworkNext();
            dealWithNextObject(object ,false);
        }
        else if (courseware != null)   // 课程视屏，在跳转到题目时， 题目需要计算题目的下一课
        {
            if(isExercise || !courseware.hasExercise())
            {
                Object object = findCoursewareNext();
                dealWithNextObject(object,false);
            }
            else
            {
                dealWithNextObject(courseware, true);
                return;
            }
        }
    }

    /**
     * Returns the first section, in chapter order, whose courseware list contains item by equals;
     * null if none does.
     */
    protected Section searchCoursewareSection(Courseware item)
    {
        Section sec = null;
        for (Chapter chapter : course.getChapters())
        {
            for (Section section : chapter.getSections())
            {
                if (section.getCoursewares() != null && section.getCoursewares().contains(item))
                {
                    sec = section;

                    return sec;
                }
            }
        }
        return sec;
    }

    /**
     * Of the two listeners, the one passed first closes this screen and the second starts the
     * purchase.
     */
    public void alertBuy()
    {
        Util.dialogBuilder(LearningBaseActivity.this,
                "提示",
                getString(R.string.last_free_but_not_brought_courseware_try_complete_join_title),
                getString(R.string.cancel),
                getString(R.string.string_joinin_hint),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        LearningBaseActivity.this.finish();
                    }
                }
                ,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        buyCourse();

                    }
                });
    }



    /**
     * The purchase result comes back as a PurchaseCourseCallback event, which onEvent below
     * handles.
     */
    public void buyCourse()
    {
        if (course != null) {
            CourseDetailsActivity.purchaseCourse(course,LearningBaseActivity.this);
        }
    }

    /**
     * EventBus delivers events to these onEvent methods by parameter type. Completion is copied
     * onto matching ids in the course tree, so navigation and progress checks made later see the
     * part as done.
     */
    public void onEvent(CoursePartCompleted completed)
    {
        switch (completed.getType())
        {
            case CoursePartCompleted.HOMEWORK: {
                // This screen's own homework is updated first; the tree copy is then searched,
                // chapter homework before section homework, and the search stops at the first id
                // match.
                if (homework.getId() == completed.getId())
                {
                    homework.setComplete(true);
                    homework.setMyAnswer(new HomeAnswer(completed.getContent(), completed.getImage()));
                }
                if (course.getChapters() != null)
                {
                    for (Chapter chapter : course.getChapters()) {
                        if (chapter.getHomework() != null && chapter.getHomework().getId() == completed.getId()) {
                            chapter.getHomework().setComplete(true);
                            chapter.getHomework().setMyAnswer(new HomeAnswer(completed.getContent(), completed.getImage()));
                            return;
                        }
                        for (Section section : chapter.getSections()) {
                            if (section.getHomework() != null && section.getHomework().getId() == completed.getId()) {
                                section.getHomework().setComplete(true);
                                section.getHomework().setMyAnswer(new HomeAnswer(completed.getContent(), completed.getImage()));
                                return;
                            }
                        }
                    }
                }
            }
            break;
            case CoursePartCompleted.COURSEWARE: {
                if (course.getChapters() != null)
                {
                    for (Chapter chapter : course.getChapters()) {
                        for (Section section : chapter.getSections()) {
                            // Only the first courseware with the completed id is marked.
                            for (Courseware cw : section.getCoursewares()) {
                                if (cw.getId() == completed.getId()) {
                                    cw.setComplete(true);
                                    return;
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    public void onEvent(PurchaseCourseDialog.PurchaseCourseCallback purchaseCourseCallback)
    {

        // Only a successful purchase of this same course counts. Marking it bought lets later
        // navigation open paid homework and coursewares without the buy dialog.
        if (course != null && course.getCourseId() == purchaseCourseCallback.getCourseId())
        {
            if (purchaseCourseCallback.onSuccess())
            {
                Util.startToast("购买课程成功");
                course.setBought(true);
            }
        }
    }
}
