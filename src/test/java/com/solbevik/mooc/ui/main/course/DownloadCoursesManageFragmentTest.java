/*
 * Robolectric tests for the screen that manages downloaded courses, which ActivityBridge shows
 * when an intent names its fragment. Downloads are reset both before and after each test. Tests
 * set up their courses with CourseDicFragmentTest.join and Downloads.downloadAll before opening
 * the manager, either from a course directory's header or straight from its intent. They check the
 * free-space title, each course's courseware count and size, deletion behind a confirmation
 * dialog, game courses, and a delete whose background work ends after the screen is gone.
 */
package com.solbevik.mooc.ui.main.course;

import static com.solbevik.mooc.ui.main.course.course.CourseDicFragmentTest.media;
import static com.solbevik.mooc.ui.main.course.course.CourseDicFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.download.ResDownloadManagerTest.Downloads;
import com.solbevik.mooc.support.download.data.UriCoursewareDataDb;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.solbevik.mooc.ui.main.course.course.CourseDicFragmentTest;
import com.solbevik.mooc.ui.main.course.course.CourseDicFragmentTest.Directory;
import com.solbevik.mooc.ui.main.course.course.CourseDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadCoursesManageFragmentTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        Downloads.reset();
        TestServer.signIn("13800138000", "123456");
    }

    @After
    public void tearDown() {
        Downloads.reset();
    }

    /** The manager opened from the directory header of the course. */
    private ActivityBridge openFromDirectory(long courseId) {
        // Reaches the manager the way a user would: tapping the free-space label of a course
        // directory must start ActivityBridge naming this fragment.
        Directory d = Directory.open(courseId);
        d.find(R.id.download_manager_free_size_tv).performClick();
        Intent intent = shadowOf(d.activity()).getNextStartedActivity();
        assertEquals("DownloadCoursesManageFragment", intent.getStringExtra("fragment_name"));
        // Robolectric only records started activities, so the captured intent is built into a new
        // activity by hand.
        ActivityBridge manager = Robolectric.buildActivity(ActivityBridge.class, intent).setup().get();
        // Returns only after the list has laid out at least one row.
        TestServer.await(() -> ((RecyclerView) manager.findViewById(R.id.list_view)).getChildCount() > 0);
        return manager;
    }

    @Test
    public void theManagerListsDownloadedCoursesAndDeletesOneAfterConfirmation() throws Exception {
        // Storage is mounted and given fixed stats, so the free-space title has a known text.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 1000000, 1000000);
        CourseDicFragmentTest.join(1);
        server.credit("13800138000", 1000);
        CourseDicFragmentTest.join(2);
        Downloads.downloadAll(1);
        Downloads.downloadAll(2);
        // The expected size of course 1 is the sum of its six media files' byte lengths, formatted
        // by Util.byteToMB just as the row shows it.
        long size = 0;
        for (String name : new String[]{"video.mp4", "comic1.png", "comic2.png", "comic3.png", "article.html", "comic4.png"}) {
            size += media(name).length;
        }
        ActivityBridge manager = openFromDirectory(1);

        assertEquals("Free space:  3.8GB", text(manager.findViewById(R.id.title)));
        RecyclerView list = manager.findViewById(R.id.list_view);
        TestServer.await(() -> list.getChildCount() == 2);
        // The two rows may come in either order, so the Java course's row is picked by its title.
        View row = text(list.getChildAt(0).findViewById(R.id.title)).equals("Java 入门") ? list.getChildAt(0) : list.getChildAt(1);
        assertEquals("4", text(row.findViewById(R.id.content_count)));
        assertEquals(Util.byteToMB(size), text(row.findViewById(R.id.content_size)));

        row.findViewById(R.id.delete_button).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete the downloaded coursewares of \"Java 入门\"?", String.valueOf(shadowOf(ask).getTitle()));
        // The negative button cancels, and both courses must still be listed.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestServer.await(() -> true);
        assertEquals(2, list.getAdapter().getItemCount());

        row.findViewById(R.id.delete_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Adapter count and child count are awaited separately, since the laid-out rows follow the
        // adapter only after layout.
        TestServer.await(() -> list.getAdapter().getItemCount() == 1);
        TestServer.await(() -> list.getChildCount() == 1);

        assertEquals("Android 界面开发", text(list.getChildAt(0).findViewById(R.id.title)));
        assertEquals(1, CourseDownloadManager.getInstance().getDownloadedCourses().size());
        // Each courseware of course 1 is downloadable again and has no stored record left.
        for (long id : new long[]{1001, 1002, 1003, 1004}) {
            assertEquals(CourseDownloadManager.STATUS_CAN_LOAD, CourseDownloadManager.getInstance().loadProgress(id));
            assertTrue(UriCoursewareDataDb.getInstance().queryByCoursewareId(id).isEmpty());
        }
        // The deleted course's video has no download record left.
        assertNull(Downloads.record(server.getUrl() + "/media/video.mp4"));
        // Course 2's coursewares and its video are untouched by the delete.
        for (long id : new long[]{2001, 2002, 2003, 2004}) {
            assertTrue(CourseDownloadManager.getInstance().isCoursewareDonwloaded(id));
        }
        assertTrue(Downloads.record(server.getUrl() + "/media/video3.mp4").completed());
    }

    @Test
    public void aDownloadedGameCourseHasNoCoursewareList() {
        server.credit("13800138000", 300);
        CourseDicFragmentTest.join(3);
        Downloads.downloadAll(3);
        Downloads.downloadAll(1);
        ActivityBridge manager = openFromDirectory(1);
        RecyclerView list = manager.findViewById(R.id.list_view);
        TestServer.await(() -> list.getChildCount() == 2);

        // No storage state or stats are set in this test, and the title reads Unknown.
        assertEquals("Unknown", text(manager.findViewById(R.id.title)));
        View game = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i).findViewById(R.id.title)).equals("算法闯关")) {
                game = list.getChildAt(i);
            }
        }
        // A game course's row hides the courseware count.
        assertEquals(View.INVISIBLE, game.findViewById(R.id.content_count).getVisibility());
        game.performClick();
        TestServer.await(() -> true);
        // Tapping a game course shows this toast and starts no courseware screen.
        assertEquals(manager.getString(R.string.delete_game_course_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(manager).getNextStartedActivity());
    }

    @Test
    public void aCourseDeletedAsTheUserLeavesIsDeletedWithoutACrash() {
        Downloads.downloadAll(1);
        // Opened straight from its intent, without the directory, since only the delete matters
        // here.
        ActivityController<ActivityBridge> manager = Robolectric.buildActivity(ActivityBridge.class,
                ActivityBridge.getIntent(RuntimeEnvironment.getApplication(), "DownloadCoursesManageFragment")).setup();
        RecyclerView list = manager.get().findViewById(R.id.list_view);
        TestServer.await(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.delete_button).performClick();

        // the delete's work is held until the confirmation has returned, and it ends after the
        // user has left the page
        List<Runnable> held = new ArrayList<>();
        // Background tasks are added to the held list instead of being run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming must post exactly one task.
        TestServer.await(() -> held.size() == 1);
        // The default executor is restored before the held task runs.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The task runs by hand, then the screen is destroyed before anything it posts back is
        // handled.
        held.get(0).run();
        manager.pause().stop().destroy();
        TestServer.await(() -> true);

        assertTrue(CourseDownloadManager.getInstance().getDownloadedCourses().isEmpty());
    }
}
