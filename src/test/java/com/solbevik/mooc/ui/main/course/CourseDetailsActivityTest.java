/*
 * Opens the course details screen against the stub server and checks what it shows for several
 * courses and conditions. The cases are a normal course with header, summary and directory pages,
 * a game course with only a summary, a server in maintenance, and two offline cases that rely on a
 * locally stored course or on downloaded content. setUp signs in and resets the shared download
 * state. Each test opens the screen through CourseDetailsActivity.start, then waits for the pager
 * or a fragment to appear. tearDown pauses, stops and destroys each opened controller.
 */
package com.solbevik.mooc.ui.main.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestCallback;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.module.dao.CourseDao;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.download.ResDownloadManagerTest.Downloads;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.ui.main.course.course.CourseDicFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailsActivityTest {

    private final List<ActivityController<?>> opened = new ArrayList<>();
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        TestServer.signIn("13800138000", "123456");
        // the download area's state lives in process-wide singletons: start it fresh
        Downloads.reset();
    }

    /** Screens left resumed stay subscribed to the app's event bus: close them. */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // There is no isDestroyed check here, so a test in this class must not destroy a
            // controller itself.
            controller.pause().stop().destroy();
        }
    }

    /** The details screen as CourseDetailsActivity.start opens it. */
    CourseDetailsActivity open(long courseId) {
        android.app.Activity from = Robolectric.setupActivity(android.app.Activity.class);
        // Builds the screen from the intent start fires, keeping its extras exactly as start sets
        // them.
        CourseDetailsActivity.start(courseId, from, false);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<CourseDetailsActivity> controller =
                Robolectric.buildActivity(CourseDetailsActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    static Course fetch(long id) {
        // A single-element array carries the course out of the anonymous callback.
        Course[] course = new Course[1];
        TestCallback<Course> callback = new TestCallback<Course>() {
            @Override
            public void onSuccess(Course c, Response response) {
                course[0] = c;
            }
        };
        NeolionServiceSupport.getInstance().getCourseAction().getCourseById(String.valueOf(id), callback);
        TestServer.await(() -> callback.done);
        return course[0];
    }

    static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectivityManager report no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static <T extends Fragment> T fragment(CourseDetailsActivity activity, Class<T> type) {
        // Fragments appear after the course loads, so this waits until one of the requested type
        // is attached, then returns the first.
        TestServer.await(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance)
                .findFirst().get());
    }

    @Test
    public void aCourseShowsItsHeaderSummaryAndDirectoryPages() {
        CourseDetailsActivity activity = open(2);
        ViewPager pages = (ViewPager) activity.findViewById(R.id.view_pager);
        TestServer.await(() -> pages.getAdapter() != null);
        // A regular course gets two pages, summary and directory.
        assertEquals(2, pages.getAdapter().getCount());
        View header = activity.findViewById(R.id.header);
        assertEquals("Android 界面开发", text(header, R.id.title));
        // The 56 learners are followed by the learned label.
        assertEquals("56" + activity.getString(R.string.learned), text(header, R.id.rating_text));

        View summary = fragment(activity, CourseSummaryFragment.class).getView();
        assertEquals("王老师", text(summary, R.id.name));
        assertEquals("十年 Java 开发经验", text(summary, R.id.profile));
        assertEquals("布局、控件与列表。", text(summary, R.id.summary));

        // the promo price shows on the study button
        assertEquals(activity.getString(R.string.brought_and_study), text(activity.getWindow().getDecorView(), R.id.inner_btn));
        // Course 2 shows its old price of 10 gold next to the promo price of 6 gold.
        assertEquals("10 gold", text(activity.getWindow().getDecorView(), R.id.old_price_tv));
        assertEquals("6 gold", text(activity.getWindow().getDecorView(), R.id.now_price_tv));

        // The directory tab is the title bar's second child; clicking it moves the pager to page
        // 1.
        View directoryTab = ((ViewGroup) activity.findViewById(R.id.title_bar)).getChildAt(1);
        assertEquals(View.VISIBLE, directoryTab.getVisibility());
        directoryTab.performClick();
        TestServer.await(() -> pages.getCurrentItem() == 1);
        assertNotNull(fragment(activity, CourseDicFragment.class).getView());
    }

    @Test
    public void aGameCourseHasNoDirectoryPage() {
        CourseDetailsActivity activity = open(3);
        ViewPager pages = (ViewPager) activity.findViewById(R.id.view_pager);
        TestServer.await(() -> pages.getAdapter() != null);
        // A game course has only the summary page and hides the directory tab.
        assertEquals(1, pages.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.mulu_tv).getVisibility());
        assertEquals("算法闯关", text(activity.findViewById(R.id.header), R.id.title));
    }

    @Test
    public void theStudyButtonDoesNothingWhileTheCourseIsNotLoaded() {
        // In maintenance the course never loads.
        server.setMaintenance(true);
        CourseDetailsActivity activity = open(2);
        activity.findViewById(R.id.bottom_layout).performClick();
        // A study click before loading must neither throw nor bring up the pages, so the adapter
        // is still null.
        assertNull(((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter());
    }

    @Test
    public void offlineACachedCourseShowsOnlyItsHeaderAndSaysTheNetworkIsNeeded() throws Exception {
        // Stores course 2 locally before cutting the network, so the header can come from the
        // local store.
        new CourseDao().insertOrUpdateCourses(List.of(fetch(2)));
        goOffline();

        CourseDetailsActivity activity = open(2);
        TestServer.await(() -> activity.getString(R.string.network_required).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Android 界面开发", text(activity.findViewById(R.id.header), R.id.title));
        // Without a connection the study area is hidden and no pages are built.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_layout).getVisibility());
        assertNull(((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter());
    }

    @Test
    public void offlineADownloadedCourseOpensOnItsDirectory() {
        // Buys course 1 through the order service and downloads all its content before going
        // offline.
        CourseFirstFragmentTest.call(c -> NeolionServiceSupport.getInstance().getOrderAction().purchase(1, c));
        Downloads.downloadAll(1);
        goOffline();

        CourseDetailsActivity activity = open(1);
        ViewPager pages = (ViewPager) activity.findViewById(R.id.view_pager);
        // Offline with downloaded content, the screen builds its pages and opens on the directory
        // page.
        TestServer.await(() -> pages.getAdapter() != null && pages.getCurrentItem() == 1);
        assertEquals("Java 入门", text(activity.findViewById(R.id.header), R.id.title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(activity.getString(R.string.study_now), text(activity.getWindow().getDecorView(), R.id.inner_btn));
        assertNotNull(fragment(activity, CourseDicFragment.class).getView());
    }
}
