/*
 * Robolectric tests for the screen that lists one downloaded course's coursewares, reached by
 * tapping the course's row in the downloads manager. The tall w360dp-h1000dp screen lets every row
 * lay out at once, so the helpers find rows by title among the list's children and read a row's
 * check state from the drawable on its size text. Downloads are reset around each test. Each test
 * downloads course 1, opens the screen, checks rows and deletes, then waits on
 * CourseDownloadManager until the deletes have taken effect.
 */
package com.solbevik.mooc.ui.main.course;

import static com.solbevik.mooc.ui.main.course.course.CourseDicFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.download.ResDownloadManagerTest.Downloads;
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.solbevik.mooc.ui.main.course.course.CourseDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class DownloadedCoursewareManageFragmentTest {
    /**
     * Kept so a test can destroy the screen while its delete is still running.
     */
    private ActivityController<ActivityBridge> controller;
    private ActivityBridge screen;
    private ListView list;

    @Before
    public void setUp() {
        TestServer.get();
        Downloads.reset();
        TestServer.signIn("13800138000", "123456");
    }

    @After
    public void tearDown() {
        Downloads.reset();
    }

    /** The course's coursewares, opened from its row in the download manager. */
    private void openFromManager() {
        ActivityBridge manager = Robolectric.buildActivity(ActivityBridge.class,
                ActivityBridge.getIntent(RuntimeEnvironment.getApplication(), "DownloadCoursesManageFragment")).setup().get();
        RecyclerView courses = manager.findViewById(R.id.list_view);
        TestServer.await(() -> courses.getChildCount() == 1);
        // Tapping the course must start ActivityBridge naming the courseware fragment; that intent
        // is then built into a second activity.
        courses.getChildAt(0).performClick();
        Intent intent = shadowOf(manager).getNextStartedActivity();
        assertEquals("DownloadedCoursewareManageFragment", intent.getStringExtra("fragment_name"));
        controller = Robolectric.buildActivity(ActivityBridge.class, intent).setup();
        screen = controller.get();
        list = screen.findViewById(R.id.list_view);
        // Every adapter item has a child view only once layout is complete, which the tall screen
        // allows.
        TestServer.await(() -> list.getChildCount() == list.getAdapter().getCount());
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i).findViewById(R.id.title)));
        }
        return names;
    }

    private View row(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i).findViewById(R.id.title)).equals(name)) {
                return list.getChildAt(i);
            }
        }
        // Fails the test at once when no row has that title.
        throw new AssertionError("no row " + name);
    }

    private boolean checked(String name) {
        TestServer.await(() -> true);
        // Index 2 of the compound drawables is the right-hand one, and the resource it was made
        // from tells checked from unchecked.
        Drawable right = ((TextView) row(name).findViewById(R.id.size)).getCompoundDrawables()[2];
        return shadowOf(right).getCreatedFromResId() == R.drawable.icon_radio_checked;
    }

    @Test
    public void checkedCoursewaresAreDeletedAndTheScreenClosesWhenNoneIsLeft() {
        Downloads.downloadAll(1);
        openFromManager();

        assertEquals("Java 入门", text(screen.findViewById(R.id.course_name)));
        assertEquals(Arrays.asList("第一章 开始", "认识 Java", "　Java 是什么", "　图解 JVM", "阅读材料", "　Java 发展史",
                "小测验", "　基础练习"), names());

        // a section checks its coursewares; a courseware unchecked unchecks its section
        row("认识 Java").performClick();
        assertTrue(checked("　Java 是什么"));
        assertTrue(checked("　图解 JVM"));
        row("　图解 JVM").performClick();
        assertFalse(checked("认识 Java"));
        assertTrue(checked("　Java 是什么"));
        assertFalse(checked("　图解 JVM"));
        // One courseware is left checked, so the button counts 1.
        assertEquals("Delete(1)", text(screen.findViewById(R.id.btn_delete)));

        screen.findViewById(R.id.btn_delete).performClick();
        // 7 rows: the deleted courseware's row is gone from the 8, and 1001 is downloadable again.
        TestServer.await(() -> list.getAdapter().getCount() == 7
                && CourseDownloadManager.getInstance().loadProgress(1001) == CourseDownloadManager.STATUS_CAN_LOAD);
        assertTrue(CourseDownloadManager.getInstance().isCoursewareDonwloaded(1002));
        // The screen stays open while rows remain.
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.btn_select_all).performClick();
        assertEquals("CancelSelect all", text(screen.findViewById(R.id.btn_select_all)));
        assertTrue(checked("第一章 开始"));
        screen.findViewById(R.id.btn_delete).performClick();
        // Deleting every row closes the screen.
        TestServer.await(() -> screen.isFinishing());
        // each courseware's delete runs on its own in the background: once all have ended, the
        // course is no longer among the downloaded ones
        TestServer.await(() -> Arrays.stream(new long[]{1002, 1003, 1004}).allMatch(id ->
                CourseDownloadManager.getInstance().loadProgress(id) == CourseDownloadManager.STATUS_CAN_LOAD));
        assertTrue(CourseDownloadManager.getInstance().getDownloadedCourses().isEmpty());
    }

    @Test
    public void coursewaresDeletedAsTheUserLeavesAreDeletedWithoutACrash() {
        Downloads.downloadAll(1);
        openFromManager();
        // Checking the section marks both of its coursewares, 1001 and 1002.
        row("认识 Java").performClick();

        // the delete's work runs once the tap has returned, and it ends after the user has left
        List<Runnable> held = new ArrayList<>();
        // Here the task is queued during the tap itself, so the executor is restored right after
        // it and the held task runs before the screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        screen.findViewById(R.id.btn_delete).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.get(0).run();
        controller.pause().stop().destroy();

        TestServer.await(() -> Arrays.stream(new long[]{1001, 1002}).allMatch(id ->
                CourseDownloadManager.getInstance().loadProgress(id) == CourseDownloadManager.STATUS_CAN_LOAD));
        // 1003 lies outside the checked section and stays downloaded.
        assertTrue(CourseDownloadManager.getInstance().isCoursewareDonwloaded(1003));
    }
}
