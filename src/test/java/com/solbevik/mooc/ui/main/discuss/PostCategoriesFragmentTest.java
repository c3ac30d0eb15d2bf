/*
 * Tests the forum screen as the main screen's drawer opens it. Posts are written through Forum,
 * the drawer's forum entry is clicked on a real MainActivity, and the intent that click starts
 * then builds the ActivityBridge screen whose tabs and per-board lists are checked. One test
 * follows a board's list through paging, pull-to-refresh, a row click and the write menu. The
 * other holds the stub server's lock so that the boards answer arrives only after the screen is
 * destroyed.
 */
package com.solbevik.mooc.ui.main.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestCallback;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.solbevik.mooc.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit.client.Response;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PostCategoriesFragmentTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        // Every request below, including those Forum sends, runs as this signed-in user, so the
        // posts it submits show this user as author.
        TestServer.signIn("13800138000", "123456");
    }

    /** The forum screen as the drawer of the main screen opens it. */
    private ActivityBridge openFromDrawer() {
        // The screen is made visible so that its lists lay out rows that Forum.row can find.
        return Robolectric.buildActivity(ActivityBridge.class, forumIntent()).setup().visible().get();
    }

    /** What the drawer of the main screen starts for the forum. */
    private Intent forumIntent() {
        // The callback does nothing on success; only its done flag is polled, so the setDest
        // request finishes before the main screen is built.
        TestCallback<String> apply = new TestCallback<String>() {
            @Override
            public void onSuccess(String s, Response response) {
            }
        };
        NeolionServiceSupport.getInstance().getCourseAction().setDest(1, apply);
        TestServer.await(() -> apply.done);
        TestServer.signIn("13800138000", "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView drawer = (ListView) main.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        // Position 2 of the drawer list is the forum entry, clicked with no row view, and the
        // activity it starts is read back instead of run.
        drawer.performItemClick(null, 2, 2);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Finds the page fragment whose category_id argument equals the board and whose view has been
     * created; a tab whose page has no view yet fails with an AssertionError.
     */
    private static RecyclerView listOf(ActivityBridge activity, int board) {
        Fragment categories = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment f : categories.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("category_id") == board && f.getView() != null) {
                return (RecyclerView) f.getView().findViewById(R.id.recycle_view);
            }
        }
        throw new AssertionError("no list for board " + board);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theDrawerOpensOneTabPerBoardAndEachTabPagesItsPostsByTwenty() {
        // 25 posts on board 2 are more than one page of 20, so a second page of 5 can be checked.
        for (int i = 1; i <= 25; i++) {
            Forum.submitPost("学习交流帖子第" + i + "篇", 2);
        }
        ActivityBridge activity = openFromDrawer();
        assertEquals(activity.getString(R.string.discuss), activity.getSupportActionBar().getTitle());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        // The tabs come from the server after the screen opens, so the test waits for all three.
        TestServer.await(() -> tabs.getTabCount() == 3);
        assertEquals("公告", tabs.getTabAt(0).getText());
        assertEquals("学习交流", tabs.getTabAt(1).getText());
        assertEquals("课程答疑", tabs.getTabAt(2).getText());

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        // An await whose condition already holds gives the tab click one pass before the list for
        // board 2, the second tab, is looked up.
        TestServer.await(() -> true);
        RecyclerView list = listOf(activity, 2);
        TestServer.await(() -> list.getAdapter().getItemCount() == 20);
        View first = Forum.row(list, 0);
        // Row 0 is the newest post: number 25, written last.
        assertEquals("学习交流帖子第25篇", text(first, R.id.title));
        assertEquals("小明", text(first, R.id.nickname));
        assertEquals("学习交流", text(first, R.id.category));
        assertEquals("0", text(first, R.id.comment_count));

        // reaching the end of the list loads page 2 (the last 5)
        Forum.row(list, 19);
        TestServer.await(() -> list.getAdapter().getItemCount() == 25);
        assertEquals("学习交流帖子第1篇", text(Forum.row(list, 24), R.id.title));

        // pull-to-refresh starts again from page 1
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        Forum.pullToRefresh(swipe);
        // Both conditions are needed: the list is back to one page of 20 and the spinner has
        // stopped.
        TestServer.await(() -> list.getAdapter().getItemCount() == 20 && !swipe.isRefreshing());

        // a row opens the post; the menu opens the editor (no course)
        Forum.row(list, 0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("PostDetailFragment", detail.getStringExtra("fragment_name"));
        // The first post of board 2, as read back from page 1 with size 100, must be the one row 0
        // opened.
        assertEquals(Forum.boardPosts(2).get(0).getId(),
                detail.getBundleExtra("fragment_args").getLong(PostDetailFragment.POSTID));
        shadowOf(activity).clickMenuItem(R.id.write_post);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals("EditPostFragment", editor.getStringExtra("fragment_name"));
        // The editor started from the board list gets no arguments, since there is no course.
        assertFalse(editor.hasExtra("fragment_args"));
    }

    @Test
    public void leavingBeforeTheBoardsArriveEndsQuietly() throws InterruptedException {
        Intent forum = forumIntent();
        // the stub server answers under its own lock: held here, the boards arrive after the screen is gone
        synchronized (server) {
            Robolectric.buildActivity(ActivityBridge.class, forum).setup().pause().stop().destroy();
        }
        // Polls every 20 ms, for at most 15 s, until the delayed answer has been posted to the
        // main looper.
        for (long end = System.currentTimeMillis() + 15000; shadowOf(Looper.getMainLooper()).isIdle()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // The answer must have been queued; idling then delivers it to the destroyed screen, and
        // the test passes if that throws nothing.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
