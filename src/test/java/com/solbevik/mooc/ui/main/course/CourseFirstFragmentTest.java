/*
 * Robolectric tests for the main screen's first course page, with static helpers that the other
 * course tests reuse. call runs one service request and blocks until its callback is done, page
 * waits for a fragment of a type among the main screen's fragments, and row scrolls a list
 * position into view and returns its item view. setUp signs in and resets the download state.
 * Activities started through open are recorded, so tearDown can wait for the download queue and
 * then destroy them in order. Tests that set a goal through call sign in again before opening the
 * main screen.
 */
package com.solbevik.mooc.ui.main.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestCallback;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.download.ResDownloadManagerTest.Downloads;
import com.solbevik.mooc.support.download.res.ResDownloadManager;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.client.Response;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CourseFirstFragmentTest {

    private StubServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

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
        // no download of this test runs on into the next one
        Downloads.awaitQueueDone();
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup brings the activity to resumed before it is recorded and returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * The callback ignores the result; the wait ends only once its done flag is set, so
     * consecutive calls run strictly in order.
     */
    static void call(java.util.function.Consumer<TestCallback<String>> request) {
        TestCallback<String> callback = new TestCallback<String>() {
            @Override
            public void onSuccess(String s, Response response) {
            }
        };
        request.accept(callback);
        TestServer.await(() -> callback.done);
    }

    /** The fragment of this class among the main screen's pages, once it is there. */
    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        // Polls until a fragment of the type is among the manager's fragments, then the second
        // stream returns the first such match.
        TestServer.await(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance)
                .findFirst().get());
    }

    /** The view holder at this position of the list, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // The adapter must hold the position first, since scrolling past its end leaves nothing to
        // find.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        // A holder exists only after layout has placed the scrolled-to item, so it is awaited
        // rather than read at once.
        TestServer.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The goal's tree images, as the seed's goal 1 names them. */
    private List<String> treeUrls() {
        // Three URLs under the stub server's media path; getPaths reports how many of them are on
        // disk.
        return Arrays.asList(server.getUrl() + "/media/tree.png", server.getUrl() + "/media/leaf_left.png",
                server.getUrl() + "/media/leaf_right.png");
    }

    @Test
    public void goalCoursesShowTheHeaderWithItsTreeAndBoughtAndUnboughtRowsInGroups() {
        // Nothing is on disk yet, because setUp reset the downloads.
        assertEquals(0, ResDownloadManager.getPaths(treeUrls()).size());
        // Setting the goal and buying course 1 both happen before the main screen opens, so its
        // first load already reflects them.
        call(c -> NeolionServiceSupport.getInstance().getCourseAction().setDest(1, c));
        call(c -> NeolionServiceSupport.getInstance().getOrderAction().purchase(1, c));
        TestServer.signIn("13800138000", "123456");
        MainActivity main = open(MainActivity.class, null);

        // The 7 awaited below is 1 header plus 3 groups of 2 rows each: a group title row and its
        // course row.
        RecyclerView list = (RecyclerView) page(main, CourseFirstFragment.class).getView()
                .findViewById(R.id.recycle_view);
        // header, then 3 groups of one course each
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7);

        // the tree, with the goal's counts under it, shows once its three images are downloaded
        // (they download on another thread after the list is there)
        TestServer.await(() -> row(list, 0).findViewById(R.id.tree_error_gone_v).getVisibility() == View.VISIBLE);
        // The header's wait above ended only after the images were fetched, so all three now have
        // paths.
        assertEquals(3, ResDownloadManager.getPaths(treeUrls()).size());
        View header = row(list, 0);
        // Both counts read 0 out of 3 for this account.
        assertEquals("0/3", ((TextView) header.findViewById(R.id.skill_v)).getText().toString());
        assertEquals("0/3", ((TextView) header.findViewById(R.id.course_v)).getText().toString());
        assertNotNull(((ImageView) header.findViewById(R.id.tree_v)).getDrawable());
        assertEquals("Android 工程师", ((TextView) header.findViewById(R.id.dest_name_tv)).getText().toString());

        View group1 = row(list, 1);
        assertEquals("Java 基础", ((TextView) group1.findViewById(R.id.dest_name_tv)).getText().toString());
        // The index text is the skill_index string followed by the group number with space padding
        // around it.
        assertEquals(main.getString(R.string.skill_index) + "   1  ",
                ((TextView) group1.findViewById(R.id.index_tv)).getText().toString());
        View bought = row(list, 2);
        assertEquals("Java 入门", ((TextView) bought.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, bought.findViewById(R.id.progress_bar).getVisibility());
        // A bought course's row shows a progress bar and has no price view at all, so the lookup
        // returns null.
        assertEquals(null, bought.findViewById(R.id.price));

        assertEquals("界面开发", ((TextView) row(list, 3).findViewById(R.id.dest_name_tv)).getText().toString());
        View promo = row(list, 4);
        assertEquals("Android 界面开发", ((TextView) promo.findViewById(R.id.title)).getText().toString());
        // A discounted course shows its price, its old price and the promo corner.
        assertEquals("6 gold", ((TextView) promo.findViewById(R.id.price)).getText().toString());
        assertEquals("10 gold", ((TextView) promo.findViewById(R.id.old_price)).getText().toString());
        assertEquals(View.VISIBLE, promo.findViewById(R.id.promo_v).getVisibility());
        // its label is drawn centred on the corner's triangle
        View label = promo.findViewById(R.id.promo_v);
        // Under Robolectric the canvas records draw calls, so its shadow reports the text the
        // label drew and where it started.
        Canvas canvas = new Canvas();
        label.draw(canvas);
        ShadowCanvas.TextHistoryEvent drawn = shadowOf(canvas).getDrawnTextEvent(0);
        // The drawn text's centre, its start x plus half its measured width, must lie within 1
        // pixel of the label's middle.
        assertEquals(label.getWidth() / 2f, drawn.x + drawn.paint.measureText(drawn.text) / 2, 1f);
        View paid = row(list, 6);
        assertEquals("3 gold", ((TextView) paid.findViewById(R.id.price)).getText().toString());
        // An undiscounted course hides its old price as INVISIBLE, so the view still takes up its
        // space.
        assertEquals(View.INVISIBLE, paid.findViewById(R.id.old_price).getVisibility());

        // an unbought course opens its details on the directory page
        paid.performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own intent.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(3, details.getLongExtra("course_id", 0));
        assertTrue(details.getBooleanExtra("showCourseDic", false));
        // a bought one too
        row(list, 2).performClick();
        details = shadowOf(main).getNextStartedActivity();
        // The bought course at position 2 opens course 1; only its id is checked.
        assertEquals(1, details.getLongExtra("course_id", 0));
    }

    /** The fragment stays while its view is dropped and made again, as on a return from the back stack. */
    @Test
    public void theListIsShownAgainInAViewMadeAgain() {
        call(c -> NeolionServiceSupport.getInstance().getCourseAction().setDest(1, c));
        TestServer.signIn("13800138000", "123456");
        MainActivity main = open(MainActivity.class, null);
        CourseFirstFragment fragment = page(main, CourseFirstFragment.class);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycle_view);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7);

        // Detaching drops the fragment's view but keeps the instance, and attaching builds a new
        // view that the list must be filled into again.
        main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        RecyclerView again = (RecyclerView) fragment.getView().findViewById(R.id.recycle_view);
        // A different RecyclerView instance proves the view really was made again.
        assertNotSame(list, again);
        TestServer.await(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 7);
    }

    @Test
    public void withoutAGoalThereIsNoHeaderAndAFailedLoadSaysSo() {
        // This test sets no goal before opening the main screen.
        MainActivity main = open(MainActivity.class, null);
        CourseFirstFragment fragment = page(main, CourseFirstFragment.class);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycle_view);
        TestServer.await(() -> list.getAdapter() != null);
        // An empty list: without a goal, not even the header is shown.
        assertEquals(0, list.getAdapter().getItemCount());

        server.setMaintenance(true);
        // onRefresh is called directly to reload while the server refuses requests.
        fragment.onRefresh();
        TestServer.await(() -> main.getString(R.string.data_error_msg).equals(ShadowToast.getTextOfLatestToast()));
    }
}
