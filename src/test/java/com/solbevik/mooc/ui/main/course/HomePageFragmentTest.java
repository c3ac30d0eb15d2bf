/*
 * Tests the course home page shown on the main screen's second page against the stub server. The
 * test opens the main screen and switches pages through the title bar. It then waits on
 * TestServer.await until the loaded banner, linear and grid sections appear. Finally it checks
 * which screen and extras each kind of click starts. Each test signs in first, and every activity
 * opened through open is recorded so that tearDown can close it after the test.
 */
package com.solbevik.mooc.ui.main.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.bean.banner.TopicItem;
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.solbevik.mooc.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

    /**
     * Holds a controller for each activity started through open, so that tearDown can take every
     * one of them down.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // The shared stub server is obtained before signing in, the same order the other tests in
        // this package keep.
        TestServer.get();
        TestServer.signIn("13800138000", "123456");
    }

    /** Screens left resumed stay subscribed to the app's event bus: close them. */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // Each controller was taken up to resumed by setup, so it is brought down in reverse
            // lifecycle order: pause, then stop, then destroy.
            controller.pause().stop().destroy();
        }
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, so its views exist when it is
        // returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @Test
    public void theHomePageShowsBannerLinearAndGridSectionsThatOpenTopicsAndCourses() {
        MainActivity main = open(MainActivity.class, null);
        ViewGroup titleBar = (ViewGroup) main.findViewById(R.id.title_bar);
        // Child 1 of the title bar selects pager page 1, and the await below confirms the pager
        // has moved there before the fragment is looked up.
        titleBar.getChildAt(1).performClick();
        ViewPager pages = (ViewPager) main.findViewById(R.id.view_pager);
        TestServer.await(() -> pages.getCurrentItem() == 1);

        HomePageFragment home = CourseFirstFragmentTest.page(main, HomePageFragment.class);
        ViewGroup content = (ViewGroup) home.getView().findViewById(R.id.content);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) home.getView().findViewById(R.id.swipe_refresh_layout);
        // banner, linear and grid sections, each followed by a spacer
        TestServer.await(() -> !refresh.isRefreshing() && content.getChildCount() == 6);
        // pulling to refresh rebuilds the same sections
        home.onRefresh();
        // onRefresh marks the layout as refreshing at once, before the reload finishes, so this
        // check can run before the await.
        assertTrue(refresh.isRefreshing());
        TestServer.await(() -> !refresh.isRefreshing());
        assertEquals(6, content.getChildCount());

        // Sections and spacers alternate, so index 0 is the banner, index 2 the linear section and
        // index 4 the grid.
        View linear = content.getChildAt(2);
        assertEquals("精品课程", ((TextView) linear.findViewById(R.id.title)).getText().toString());
        View best = linear.findViewById(R.id.course);
        assertEquals("Android 界面开发", ((TextView) best.findViewById(R.id.title)).getText().toString());
        best.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The id is read with default 0, so a missing extra fails as 0 rather than passing.
        assertEquals(2, details.getLongExtra("course_id", 0));

        View grid = content.getChildAt(4);
        assertEquals("猜你喜欢", ((TextView) grid.findViewById(R.id.title)).getText().toString());
        GridView cells = (GridView) grid.findViewById(R.id.course_item);
        // The grid adds its cells only after layout, hence the wait for all three before the third
        // cell is read.
        TestServer.await(() -> cells.getChildCount() == 3);
        assertEquals("算法闯关", ((TextView) cells.getChildAt(2).findViewById(R.id.title)).getText().toString());
        // Position 2 is the third cell, the same one whose title was just checked.
        cells.performItemClick(cells.getChildAt(2), 2, 2);
        details = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(3, details.getLongExtra("course_id", 0));

        ViewPager banner = (ViewPager) content.getChildAt(0).findViewById(R.id.view_pager);
        assertEquals(2, banner.getAdapter().getCount());
        // Both banner pages must be attached and laid out before getLeft below can tell which one
        // sits on screen.
        TestServer.await(() -> banner.getChildCount() == 2 && banner.getChildAt(0).getWidth() > 0);
        // the banner turns itself every 3 s: the first page is chosen and clicked with no idling
        // in between, so no turn can come between them
        banner.setCurrentItem(0, false);
        // A ViewPager's child order need not follow item order, so the page shown for item 0 is
        // picked by its left edge being 0.
        View shown = banner.getChildAt(0).getLeft() == 0 ? banner.getChildAt(0) : banner.getChildAt(1);
        shown.performClick();
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityBridge.class.getName(), topic.getComponent().getClassName());
        assertEquals("TopicFragment", topic.getStringExtra("fragment_name"));
        // The topic travels as a Serializable inside the fragment_args bundle, under the key
        // TopicFragment.TOPIC.
        TopicItem item = (TopicItem) topic.getBundleExtra("fragment_args").getSerializable(TopicFragment.TOPIC);
        assertEquals(1, item.getId());
        assertEquals("零基础学编程", item.getTitle());
    }
}
