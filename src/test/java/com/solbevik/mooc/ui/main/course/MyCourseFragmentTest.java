/*
 * Tests the "my courses" page, the main screen's third page. It checks that bought courses are
 * listed newest first and written to the local course cache. It also checks that they come back
 * from that cache offline, but only for the user who bought them. Two more checks cover a failure
 * arriving after the fragment's view is gone and the empty state with its buttons. Each test signs
 * in and clears the course cache first. Activities started through open are closed in tearDown,
 * and the page, row and call helpers are shared with CourseFirstFragmentTest.
 */
package com.solbevik.mooc.ui.main.course;

import static com.solbevik.mooc.ui.main.course.CourseFirstFragmentTest.call;
import static com.solbevik.mooc.ui.main.course.CourseFirstFragmentTest.page;
import static com.solbevik.mooc.ui.main.course.CourseFirstFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestCallback;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.module.dao.CourseDao;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.solbevik.mooc.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import retrofit.client.Response;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyCourseFragmentTest {

    /**
     * The stub server, used here to credit an account and to switch maintenance mode on.
     */
    private StubServer server;
    /**
     * Controllers of the activities started through open, taken down in tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        TestServer.signIn("13800138000", "123456");
        // the course cache outlives a test (static database helper): start with none
        new CourseDao().deleteCourse();
    }

    /** Screens left resumed stay subscribed to the app's event bus: close them. */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The main screen switched to its third page, "my courses", by its title. */
    static RecyclerView myCourses(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.title_bar)).getChildAt(2).performClick();
        // Waits for the pager to reach page 2 before the fragment is looked up, so its view and
        // list exist.
        ViewPager pages = (ViewPager) main.findViewById(R.id.view_pager);
        TestServer.await(() -> pages.getCurrentItem() == 2);
        return (RecyclerView) page(main, MyCourseFragment.class).getView().findViewById(R.id.list_view);
    }

    private static String title(View row) {
        // Reads the title text of one list row.
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void myCoursesListNewestFirstAreCachedAndShowOffline() throws Exception {
        // Course 1 is bought before course 3, and the account is credited 300 between the two
        // purchases. The expected order, course 3 then course 1, is therefore newest first.
        call(c -> NeolionServiceSupport.getInstance().getOrderAction().purchase(1, c));
        server.credit("13800138000", 300);
        call(c -> NeolionServiceSupport.getInstance().getOrderAction().purchase(3, c));

        MainActivity main = open(MainActivity.class, null);
        RecyclerView list = myCourses(main);
        // The list fills from a background load, so the test waits until both courses are in the
        // adapter.
        TestServer.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("算法闯关", title(row(list, 0)));
        assertEquals("Java 入门", title(row(list, 1)));
        // When there are courses, the empty view is GONE.
        assertEquals(View.GONE, page(main, MyCourseFragment.class).getView().findViewById(R.id.empty_view).getVisibility());

        row(list, 1).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Row 1 is the older purchase, course 1, and its details open with the directory flag
        // showCourseDic set.
        assertEquals(1, details.getLongExtra("course_id", 0));
        assertTrue(details.getBooleanExtra("showCourseDic", false));

        // Reads the cache directly, which the list load above must have filled with both course
        // ids.
        List<Long> cached = new CourseDao().loadCourse().stream().map(Course::getCourseId).collect(Collectors.toList());
        assertEquals(2, cached.size());
        assertTrue(cached.contains(1L) && cached.contains(3L));

        // without network the same courses come from the cache
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, and the stub server is also put in
        // maintenance. The rows this second screen shows must therefore come from the cache.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.setMaintenance(true);
        MainActivity offline = open(MainActivity.class, null);
        RecyclerView offlineList = myCourses(offline);
        TestServer.await(() -> offlineList.getAdapter().getItemCount() == 2);
        // Only membership is asserted offline, not order.
        assertTrue(List.of(title(row(offlineList, 0)), title(row(offlineList, 1))).containsAll(List.of("算法闯关", "Java 入门")));
    }

    @Test
    public void offlineAnotherUserSeesNoneOfTheCachedCourses() {
        // Loading this user's list fills the cache with course 1 before the second account signs
        // in.
        call(c -> NeolionServiceSupport.getInstance().getOrderAction().purchase(1, c));
        RecyclerView list = myCourses(open(MainActivity.class, null));
        TestServer.await(() -> list.getAdapter().getItemCount() == 1);

        // A different account signs in while the cache still holds the first user's course. Its
        // offline list must still be empty, so cached courses must not be shared between users.
        TestServer.signIn("13800000003", "123456");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity offline = open(MainActivity.class, null);
        RecyclerView offlineList = myCourses(offline);
        View empty = page(offline, MyCourseFragment.class).getView().findViewById(R.id.empty_view);
        // The test waits for the empty view rather than the count, since the count is already 0
        // before the load ends.
        TestServer.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, offlineList.getAdapter().getItemCount());
    }

    /** A load that fails after the fragment's view is gone changes nothing. */
    @Test
    public void aLoadFailingAfterTheViewIsGoneIsIgnored() {
        // Maintenance mode makes the fragment's first load fail.
        server.setMaintenance(true);
        AppCompatActivity host = open(AppCompatActivity.class, null);
        MyCourseFragment fragment = new MyCourseFragment();
        // The fragment is added and removed at once with commitNow, so its view is gone before the
        // failing response can arrive.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // the failure reaches the fragment after the error handler has opened the maintenance screen
        TestServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // A second call to the same request, page 1 of 20, is awaited to completion. This keeps
        // the run going while the removed fragment's failure is delivered, and the test passes if
        // that delivery throws nothing.
        TestCallback<List<Course>> after = new TestCallback<List<Course>>() {
            @Override
            public void onSuccess(List<Course> courses, Response response) {
            }
        };
        NeolionServiceSupport.getInstance().getCourseAction().mine(1, 20, after);
        TestServer.await(() -> after.done);
    }

    @Test
    public void noCoursesShowTheEmptyStateWhoseButtonGoesHomeAndTheMenuOpensTheDownloads() {
        MainActivity main = open(MainActivity.class, null);
        RecyclerView list = myCourses(main);
        View fragmentView = page(main, MyCourseFragment.class).getView();
        // No purchase is made in this test and the cache was cleared, so the page settles on its
        // empty state.
        TestServer.await(() -> fragmentView.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());

        // The course_download menu item opens the downloads manager through ActivityBridge, named
        // by its fragment_name extra.
        shadowOf(main).clickMenuItem(R.id.course_download);
        Intent downloads = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityBridge.class.getName(), downloads.getComponent().getClassName());
        assertEquals("DownloadCoursesManageFragment", downloads.getStringExtra("fragment_name"));

        View gotoAdd = fragmentView.findViewById(R.id.goto_add_course);
        assertEquals(View.VISIBLE, gotoAdd.getVisibility());
        // The empty state's goto_add_course button moves the pager back to page 1, the home page.
        gotoAdd.performClick();
        ViewPager pages = (ViewPager) main.findViewById(R.id.view_pager);
        TestServer.await(() -> pages.getCurrentItem() == 1);
    }
}
