/*
 * Robolectric tests for the course filter fragment. Each test hosts the fragment in a bare
 * AppCompatActivity, and the stub server feeds it after the sign-in in setUp. A test builds the
 * host, adds the fragment with commitNow, then polls with TestServer.await until the list and the
 * refresh state settle before it asserts. The helpers read the list's header row through
 * CourseFirstFragmentTest.row, then collect its tag buttons and read cell titles. tearDown closes
 * whatever host the test assigned, so every test must set it.
 */
package com.solbevik.mooc.ui.main.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Nothing in the app opens this screen yet: the test hosts the fragment in a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class CourseFilterFragmentTest {

    /**
     * Set by each test, not by setUp; tearDown dereferences it, so a test that never sets it fails
     * there.
     */
    private ActivityController<AppCompatActivity> host;
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        TestServer.signIn("13800138000", "123456");
    }

    @After
    public void tearDown() {
        // Takes the host out of the resumed state so the fragment does not carry over into the
        // next test.
        host.pause().stop().destroy();
    }

    /** The tag buttons of the list's header, in order. */
    private static List<TextView> tagButtons(RecyclerView list) {
        // Adapter position 0 is the tag header; row waits for it, scrolls to it and returns its
        // item view.
        View header = CourseFirstFragmentTest.row(list, 0);
        List<TextView> buttons = new ArrayList<>();
        // Searched recursively, so buttons are found at any depth under the grid and kept in
        // layout order.
        collect(header.findViewById(R.id.course_type_gv), buttons);
        return buttons;
    }

    private static void collect(View view, List<TextView> buttons) {
        // A view with the button id is taken without looking inside it; any other group is walked
        // child by child, depth first.
        if (view.getId() == R.id.course_filter_type) {
            buttons.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    private static String title(View row, int cell) {
        // Each row holds a left and a right cell, each with its own title view; the cell id picks
        // which one is read.
        return ((TextView) row.findViewById(cell).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void coursesAreFilteredByTheChosenTagAndOpenTheirDetails() {
        // setup drives the activity through create, start and resume before the fragment is added.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        CourseFilterFragment fragment = new CourseFilterFragment();
        // commitNow runs the transaction synchronously, so getView is non-null on the next line.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.course_filter_lv);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipe_refresh_layout);

        // all courses, two a row under the tag header
        TestServer.await(() -> list.getAdapter().getItemCount() == 3 && tagButtons(list).size() == 4);
        List<TextView> tags = tagButtons(list);
        assertEquals("全部", tags.get(0).getText().toString());
        // At start the first tag is selected, matching the unfiltered list.
        assertTrue(tags.get(0).isSelected());
        assertEquals("游戏", tags.get(3).getText().toString());
        assertEquals("Java 入门", title(CourseFirstFragmentTest.row(list, 1), R.id.left));
        assertEquals("Android 界面开发", title(CourseFirstFragmentTest.row(list, 1), R.id.right));
        assertEquals("算法闯关", title(CourseFirstFragmentTest.row(list, 2), R.id.left));

        // Selection moves at once on the click, before any search reply arrives.
        tags.get(3).performClick();
        assertTrue(tags.get(3).isSelected());
        assertFalse(tags.get(0).isSelected());
        // Waiting for refreshing to end as well as for the count avoids reading rows of the older
        // result; 2 items means the header plus one row.
        TestServer.await(() -> !refresh.isRefreshing() && list.getAdapter().getItemCount() == 2);
        View row = CourseFirstFragmentTest.row(list, 1);
        assertEquals("算法闯关", title(row, R.id.left));
        // A single course in its row leaves the right cell invisible rather than gone.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.right).getVisibility());

        // the chosen tag again: no new search
        tagButtons(list).get(3).performClick();
        // Checked straight after the click with no wait: a repeated tag must never start
        // refreshing.
        assertFalse(refresh.isRefreshing());

        // The whole-cell view takes the click, and it starts the details screen with the course
        // id.
        row.findViewById(R.id.left).findViewById(R.id.course_whole_v).performClick();
        Intent details = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
        // A missing extra would read as the default 0, so 3 proves the id was passed.
        assertEquals(3, details.getLongExtra("course_id", 0));
    }

    /** On a short screen the list scrolls; a next page that fails is asked for again, not skipped. */
    @Test
    @Config(qualifiers = "h160dp")
    public void aFailedNextPageIsAskedForAgainOnTheNextScroll() {
        // The h160dp qualifier makes the screen short enough that the loaded items overflow it, so
        // scrolling can reach the end.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        CourseFilterFragment fragment = new CourseFilterFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.course_filter_lv);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipe_refresh_layout);
        TestServer.await(() -> list.getAdapter().getItemCount() == 3 && !refresh.isRefreshing());
        // Only the first page is loaded before any scroll.
        assertEquals(1, fragment.currentPage);

        // In maintenance the server fails requests, so the next-page load started by the scroll
        // below fails.
        server.setMaintenance(true);
        list.scrollBy(0, 10000);
        TestServer.await(() -> !refresh.isRefreshing());
        server.setMaintenance(false);
        // Scrolling away from the end and back is what asks for the page again once the server is
        // back.
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        TestServer.await(() -> !refresh.isRefreshing());
        // 2 rather than 3 shows the failed load did not advance currentPage, so the retry asked
        // for the same page.
        assertEquals(2, fragment.currentPage);
    }
}
