/*
 * Tests the post detail screen for post 2, reached by clicking the only row of course 1's
 * discussion list through DiscussFragmentTest.openCourse. Comments are added through Forum before
 * opening, to check paging and the numbering of comment rows. The stub server's maintenance switch
 * makes requests fail, which shows the failure toasts and the like and bookmark icons flipping
 * back. Holding the server's lock delays an answer until after the screen is destroyed. Server
 * state after a tap is read back through Forum.post and Forum.comments.
 */
package com.solbevik.mooc.ui.main.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.ui.main.ActivityBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PostDetailFragmentTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        TestServer.signIn("13800138000", "123456");
    }

    @After
    public void tearDown() {
        // Runs even after a failed assertion, so a test that switched maintenance on leaves the
        // server answering for the tests that follow.
        server.setMaintenance(false);
    }

    /** Post 2 ("Java 环境怎么配置？"), opened from its course's discussion list. */
    static ActivityBridge openPost2() {
        ActivityBridge course = DiscussFragmentTest.openCourse(1, "Java 入门").get();
        RecyclerView posts = (RecyclerView) course.findViewById(R.id.recycle_view);
        // Course 1's list must hold its single post before row 0 is clicked.
        TestServer.await(() -> posts.getAdapter().getItemCount() == 1);
        Forum.row(posts, 0).performClick();
        Intent detail = shadowOf(course).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityBridge.class, detail).setup().visible().get();
    }

    static RecyclerView rowsOf(ActivityBridge detail) {
        return (RecyclerView) detail.findViewById(R.id.post_detail);
    }

    static String text(View row, int id) {
        // Trimmed, because the compared texts carry no surrounding whitespace.
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    /** Lets the holder's one-second guard against double taps (on the wall clock) pass. */
    private static void waitASecond() {
        // 1001 ms is just past the one-second guard, measured on the same wall clock that the
        // holder uses.
        long until = System.currentTimeMillis() + 1001;
        TestServer.await(() -> System.currentTimeMillis() >= until);
    }

    @Test
    public void aPostShowsWithItsCommentsPageByPageNumberedFromTwo() {
        // With the post's one existing comment, 21 more make 22: page 1 holds 20 and page 2 holds
        // 2.
        for (int i = 1; i <= 21; i++) {
            Forum.addComment(2, "回复 " + i, Collections.<String>emptyList());
        }
        ActivityBridge detail = openPost2();
        RecyclerView rows = rowsOf(detail);
        // One header row for the post plus 20 comment rows.
        TestServer.await(() -> rows.getAdapter().getItemCount() == 1 + 20);

        View header = Forum.row(rows, 0);
        assertEquals("Java 环境怎么配置？", text(header, R.id.title));
        assertEquals("安装 JDK 之后还要做什么？", text(header, R.id.content_tv));
        assertEquals("小红", text(header, R.id.user_name_tv));
        // 22 = the existing comment + the 21 added.
        assertEquals("22", text(header, R.id.comment_count));
        View first = Forum.row(rows, 1);
        assertEquals("2", text(first, R.id.comment_position));
        assertEquals("王老师", text(first, R.id.user_name_tv));
        assertEquals("按第一章的步骤配置 PATH 即可。", text(first, R.id.content_tv));
        // The existing comment has no image, so its image view is gone.
        assertEquals(View.GONE, first.findViewById(R.id.image_img).getVisibility());

        // the end of the list brings page 2; an empty page 3 ends the paging
        Forum.row(rows, 20);
        // Row 20 is the end of page 1; page 2 adds 2 rows: 1 + 20 + 2 = 23.
        TestServer.await(() -> rows.getAdapter().getItemCount() == 1 + 22);
        View last = Forum.row(rows, 22);
        // Adapter position 22 holds the 22nd comment, numbered 23 because numbering starts at 2.
        assertEquals("23", text(last, R.id.comment_position));
        assertEquals("回复 21", text(last, R.id.content_tv));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) detail.findViewById(R.id.swipe_refresh_layout);
        TestServer.await(() -> !swipe.isRefreshing());
        // Once the empty page 3 has come back and the spinner has stopped, the count stays at 23.
        assertEquals(1 + 22, rows.getAdapter().getItemCount());

        // pull-to-refresh (at the top of the list) starts the comments again from page 1
        Forum.row(rows, 0);
        Forum.pullToRefresh(swipe);
        TestServer.await(() -> rows.getAdapter().getItemCount() == 1 + 20 && !swipe.isRefreshing());
    }

    @Test
    public void failuresToLoadThePostOrItsCommentsAreShown() {
        ActivityBridge course = DiscussFragmentTest.openCourse(1, "Java 入门").get();
        // The test expects post 999 to fail to load.
        PostDetailFragment.startPostDetail(course, 999);
        ActivityBridge missing = Robolectric.buildActivity(ActivityBridge.class, shadowOf(course).getNextStartedActivity()).setup().visible().get();
        TestServer.await(() -> "获取帖子详情失败".equals(ShadowToast.getTextOfLatestToast()));
        // the spinner stops, so the list can be pulled to try again
        assertFalse(((SwipeRefreshLayout) missing.findViewById(R.id.swipe_refresh_layout)).isRefreshing());

        ActivityBridge detail = openPost2();
        // Two rows: the header and the one existing comment.
        TestServer.await(() -> rowsOf(detail).getAdapter().getItemCount() == 2);
        // Maintenance goes on only after the post has loaded, so the refreshed comments request is
        // the one that fails.
        server.setMaintenance(true);
        Forum.pullToRefresh((SwipeRefreshLayout) detail.findViewById(R.id.swipe_refresh_layout));
        TestServer.await(() -> "获取回帖列表失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingBeforeThePostFailsToLoadEndsQuietly() {
        ActivityBridge course = DiscussFragmentTest.openCourse(1, "Java 入门").get();
        PostDetailFragment.startPostDetail(course, 999);
        Intent detail = shadowOf(course).getNextStartedActivity();
        SwipeRefreshLayout swipe;
        // the stub server answers under its own lock: held here, the failure arrives after the screen is gone
        synchronized (server) {
            ActivityController<ActivityBridge> gone = Robolectric.buildActivity(ActivityBridge.class, detail).setup();
            swipe = (SwipeRefreshLayout) gone.get().findViewById(R.id.swipe_refresh_layout);
            gone.pause().stop().destroy();
        }
        // The failure that reaches the destroyed screen must still stop its spinner.
        TestServer.await(() -> !swipe.isRefreshing());
    }

    @Test
    public void likingAndBookmarkingAPostAndLikingACommentReachTheServer() {
        ActivityBridge detail = openPost2();
        RecyclerView rows = rowsOf(detail);
        TestServer.await(() -> rows.getAdapter().getItemCount() == 2);
        View header = Forum.row(rows, 0);
        TextView favour = (TextView) header.findViewById(R.id.icon_favour);
        TextView favorite = (TextView) header.findViewById(R.id.icon_favorite);
        assertEquals(detail.getString(R.string.icon_favour_normal), favour.getText().toString());
        assertEquals(detail.getString(R.string.icon_favorite_normal), favorite.getText().toString());

        // The icon flips at once, before the server answers; the await then checks that the server
        // recorded the like.
        favour.performClick();
        assertEquals(detail.getString(R.string.icon_favour), favour.getText().toString());
        TestServer.await(() -> Forum.post(2).isFavour());
        // The same holder ignores a second tap within a second, so each repeat tap waits.
        waitASecond();
        favour.performClick();
        assertEquals(detail.getString(R.string.icon_favour_normal), favour.getText().toString());
        TestServer.await(() -> !Forum.post(2).isFavour());

        waitASecond();
        favorite.performClick();
        assertEquals(detail.getString(R.string.icon_favorite), favorite.getText().toString());
        TestServer.await(() -> Forum.post(2).isFavorite());
        waitASecond();
        favorite.performClick();
        assertEquals(detail.getString(R.string.icon_favorite_normal), favorite.getText().toString());
        TestServer.await(() -> !Forum.post(2).isFavorite());

        // Row 1 holds the existing comment, which is the first comment of page 1 read back below.
        TextView commentFavour = (TextView) Forum.row(rows, 1).findViewById(R.id.icon_favour_comment);
        commentFavour.performClick();
        assertEquals(detail.getString(R.string.icon_favour), commentFavour.getText().toString());
        TestServer.await(() -> Forum.comments(2, 1).get(0).isFavour());
        waitASecond();
        commentFavour.performClick();
        assertEquals(detail.getString(R.string.icon_favour_normal), commentFavour.getText().toString());
        TestServer.await(() -> !Forum.comments(2, 1).get(0).isFavour());
    }

    @Test
    public void aRefusedLikeOrBookmarkFlipsTheIconBack() {
        ActivityBridge detail = openPost2();
        RecyclerView rows = rowsOf(detail);
        TestServer.await(() -> rows.getAdapter().getItemCount() == 2);
        View header = Forum.row(rows, 0);
        TextView favour = (TextView) header.findViewById(R.id.icon_favour);
        TextView favorite = (TextView) header.findViewById(R.id.icon_favorite);
        TextView commentFavour = (TextView) Forum.row(rows, 1).findViewById(R.id.icon_favour_comment);
        // From here every like and bookmark request is refused.
        server.setMaintenance(true);

        favour.performClick();
        assertEquals(detail.getString(R.string.icon_favour), favour.getText().toString());
        TestServer.await(() -> favour.getText().toString().equals(detail.getString(R.string.icon_favour_normal)));
        waitASecond();
        favorite.performClick();
        assertEquals(detail.getString(R.string.icon_favorite), favorite.getText().toString());
        TestServer.await(() -> favorite.getText().toString().equals(detail.getString(R.string.icon_favorite_normal)));
        // The comment row is a different holder, so no wait is needed before this tap.
        commentFavour.performClick();
        assertEquals(detail.getString(R.string.icon_favour), commentFavour.getText().toString());
        TestServer.await(() -> commentFavour.getText().toString().equals(detail.getString(R.string.icon_favour_normal)));

        server.setMaintenance(false);
        // With maintenance off again, the server shows that neither the refused like nor the
        // refused bookmark was kept.
        assertEquals(false, Forum.post(2).isFavour());
        assertEquals(false, Forum.post(2).isFavorite());
    }
}
