/*
 * Robolectric tests for the exercise screen reached at the end of a comic courseware. In each test
 * a signed-in user who has bought course 1 opens its directory, taps courseware 1004, finishes the
 * comic and lands on ExerciseActivity. The first test answers both questions page by page,
 * checking the button labels, the explanation panel and the right/wrong icons. It then checks that
 * the last answer marks the courseware complete on the server and starts the chapter's homework.
 * The second test recreates the activity and answers on a page the fragment manager restored.
 */
package com.solbevik.mooc.ui.main.level.work;

import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.buy;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.delivered;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.fetchCourse;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.launch;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.openDirectory;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.bean.Homework;
import com.solbevik.mooc.ui.main.level.LearningBaseActivity;
import com.solbevik.mooc.ui.main.level.LearningBaseActivityTest;
import com.solbevik.mooc.ui.main.level.commic.CommicActivity;
import com.solbevik.mooc.ui.main.level.homework.HomeworkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {

    /**
     * Every test starts signed in as the same account, which owns course 1 through buy(1), so
     * course 1's directory can be opened.
     */
    @Before
    public void setUp() {
        LearningBaseActivityTest.freshProcess();
        TestServer.get();
        TestServer.signIn("13800138000", "123456");
        buy(1);
    }

    @Test
    public void theExercisesAfterAComicAreAnsweredAndTheLastOneSavesProgressThenOpensTheChapterHomework() {
        // the courseware with exercises is read first; its end leads to the exercises
        Intent intent = tap(openDirectory(1), 1004);
        CommicActivity comic = launch(intent);
        comic.findViewById(R.id.commic_finish_btn).performClick();
        Intent exercise = shadowOf(comic).getNextStartedActivity();
        assertEquals(ExerciseActivity.class.getName(), exercise.getComponent().getClassName());
        assertEquals(1004, ((Courseware) exercise.getSerializableExtra(LearningBaseActivity.COURSEWARE_KEY)).getId());
        // nothing is saved before the exercises are done
        assertFalse(fetchCourse(1).getChapters().get(0).getSections().get(2).getCoursewares().get(0).isComplete());

        ExerciseActivity activity = launch(exercise);
        // The page indicator reads "current/total", so "1/2" means the first of two questions.
        assertEquals("1/2", shadowOf(activity).getOptionsMenu().findItem(R.id.page_no).getTitle().toString());
        View page = page(activity, 0);
        assertEquals("Java 程序从哪个方法开始执行？", text(page, R.id.excrice_title_tv));
        assertEquals(4, ((ViewGroup) page.findViewById(R.id.excrise_option_lv)).getChildCount());

        // Next with nothing picked is ignored
        page.findViewById(R.id.excrise_next_btn).performClick();
        assertEquals(0, activity.mViewPager.getCurrentItem());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.excrice_explain_ll).getVisibility());

        // a wrong pick, submitted: the explanation shows, the pick is wrong and the right one is marked
        option(page, 2).performClick();
        assertEquals("提 交", text(page, R.id.excrise_next_btn));
        page.findViewById(R.id.excrise_next_btn).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.excrice_explain_ll).getVisibility());
        assertEquals("程序入口是 public static void main(String[] args)。", text(page, R.id.excrice_explain_tv));
        assertEquals(R.drawable.icon_select_wrong, icon(option(page, 2)));
        assertEquals(R.drawable.icon_select_right, icon(option(page, 0)));
        assertEquals("下一题", text(page, R.id.excrise_next_btn));
        // Once the answer is shown, the same button moves the pager to the next page instead of
        // submitting again.
        page.findViewById(R.id.excrise_next_btn).performClick();
        assertEquals(1, activity.mViewPager.getCurrentItem());
        // An always-true await only lets queued main-thread work run, so the menu title has caught
        // up with the page change before it is read.
        TestServer.await(() -> true);
        assertEquals("2/2", shadowOf(activity).getOptionsMenu().findItem(R.id.page_no).getTitle().toString());

        // back and forth
        View second = page(activity, 1);
        // The previous button moves the pager back one page; setCurrentItem(1) then returns
        // straight to the last page, so `second` is still the page under test.
        second.findViewById(R.id.excrise_pre_btn).performClick();
        assertEquals(0, activity.mViewPager.getCurrentItem());
        activity.mViewPager.setCurrentItem(1);

        // the right pick on the last page
        option(second, 1).performClick();
        second.findViewById(R.id.excrise_next_btn).performClick();
        assertEquals(R.drawable.icon_select_right, icon(option(second, 1)));
        // On the last page the label after submitting is the next-level label rather than the
        // next-question label; clicking it ends the exercises.
        assertEquals("下一关", text(second, R.id.excrise_next_btn));
        second.findViewById(R.id.excrise_next_btn).performClick();

        // The activity finishing is the signal that the save and the next start have happened, so
        // completion is checked only after it.
        TestServer.await(activity::isFinishing);
        assertTrue(fetchCourse(1).getChapters().get(0).getSections().get(2).getCoursewares().get(0).isComplete());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeworkActivity.class.getName(), next.getComponent().getClassName());
        // 1901 is the homework id expected for this chapter.
        assertEquals(1901, ((Homework) next.getSerializableExtra(LearningBaseActivity.HOMEWORK)).getId());
    }

    @Test
    public void anAnswerSubmittedAfterTheScreenIsRecreatedIsShown() {
        CommicActivity comic = launch(tap(openDirectory(1), 1004));
        comic.findViewById(R.id.commic_finish_btn).performClick();
        // setup() takes the activity through create, start and resume, so recreate() has a running
        // screen to tear down and rebuild.
        ActivityController<ExerciseActivity> exercise = Robolectric.buildActivity(ExerciseActivity.class,
                delivered(shadowOf(comic).getNextStartedActivity())).setup();

        // e.g. the device turns: the pages come back from the fragment manager, not from getItem
        ExerciseActivity activity = exercise.recreate().get();
        View page = null;
        // The first page is found by its IS_FIRST argument being 1 rather than through the
        // adapter. If no fragment matches, page stays null and option() fails the test with a
        // NullPointerException.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt(ExcriseAdapter.ExcireseVh.IS_FIRST) == 1) {
                page = f.getView();
            }
        }
        option(page, 0).performClick();
        page.findViewById(R.id.excrise_next_btn).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.excrice_explain_ll).getVisibility());
        assertEquals(R.drawable.icon_select_right, icon(option(page, 0)));
    }

    /**
     * Waits until the adapter holds a fragment for this position and that fragment has inflated
     * its view, then returns the view. Pages may not exist yet right after launch or a page
     * change.
     */
    private static View page(ExerciseActivity activity, int position) {
        TestServer.await(() -> activity.adapter.mViews.get(position) != null
                && activity.adapter.mViews.get(position).getView() != null);
        return activity.adapter.mViews.get(position).getView();
    }

    private static View option(View page, int i) {
        // The i-th child of the option list, in layout order, so index 0 is the first option
        // shown.
        return ((ViewGroup) page.findViewById(R.id.excrise_option_lv)).getChildAt(i);
    }

    private static int icon(View option) {
        // Returns the drawable resource id the option's icon was created from, read through
        // Robolectric's shadow, so it can be compared with R.drawable ids.
        return shadowOf(((android.widget.ImageView) option.findViewById(R.id.option_img)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
